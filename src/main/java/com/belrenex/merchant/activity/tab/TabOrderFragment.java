/*
 * Shows the merchant's order list, filtered by six status tabs and paged with pull-to-refresh.
 * Choosing a tab sets the server status code in flag, resets page to 1, clears orderlist and calls
 * sendRequestGetOrder. That method posts an order.list request, parses each result into an Order
 * with its ViceOrder children, appends them to orderlist and refreshes the adapter. The same
 * orderlist instance is handed to the adapter. The position-based methods open detail, payment or
 * finish screens for result, and onActivityResult reloads from page 1.
 */
package com.belrenex.merchant.activity.tab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.belrenex.merchant.BaseApplication;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.common.PayDemoActivity;
import com.belrenex.merchant.activity.order.OrderDetailActivity;
import com.belrenex.merchant.activity.order.OrderFinishActivity;
import com.belrenex.merchant.adapter.OrderListItemAdapter;
import com.belrenex.merchant.config.DConfig;
import com.belrenex.merchant.config.Macro;
import com.belrenex.merchant.entity.Order;
import com.belrenex.merchant.entity.ViceOrder;
import com.belrenex.merchant.utils.CommonUtil;
import com.belrenex.merchant.utils.DialogUtil;
import com.belrenex.merchant.utils.LodingWaitUtil;
import com.belrenex.merchant.utils.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabOrderFragment extends Fragment implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult, matched in onActivityResult; the three values
     * (1001, 1, 1004) must stay distinct or results would be routed to the wrong branch.
     */
    private final static int PAY = 1001;// 订单支付
    private final static int SEND_DETAIL_CODE = 1;
    private final static int send_request_comfirm_Finish = 1004;// 订单完成
    private RadioButton left0_rb;
    private RadioButton left1_rb;
    private RadioButton left2_rb;
    private RadioButton right2_rb;
    private RadioButton right3_rb;
    private RadioButton right4_rb;
    private LayoutInflater inflate;
    private AbPullToRefreshView mAbPullToRefreshView;// 下拉刷新
    private OrderListItemAdapter adapter;
    private ListView currentList;
    private Button RightButton;
    private View moreView;
    private TextView totalnum_tv;
    private TextView totalmoney_tv;
    private TextView emptyTv;// 空列表显示
    private LodingWaitUtil lodingUtil;
    /**
     * Accumulates orders across pages; every reset clears it before page 1 is requested, and each
     * successful response appends to it.
     */
    public List<Order> orderlist = new ArrayList<Order>();
    /**
     * One-based page number sent as pageNo; footer refresh increments it before the request and
     * onFailure rolls it back.
     */
    public int page = 1;
    /**
     * Server status code picked by setBtnStatus; 0 means the all-orders tab and is sent as an
     * empty status.
     */
    private int flag = 0;
    /**
     * Reset on every successful response, so it only totals the amounts of the latest page, not
     * the whole list.
     */
    private double sum = 0;
    int count;
    double amount;
    DialogUtil dialogUtil;
    /**
     * Indexes in this list are the tab indexes used by setBtnStatus, so the add order below
     * (right4_rb last) fixes which button index 5 checks.
     */
    List<RadioButton> btns = new ArrayList<RadioButton>();

    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogUtil = new DialogUtil(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        this.inflate = inflater;
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
        moreView = inflate.inflate(R.layout.order_list_activity, container,
                false);
        lodingUtil = new LodingWaitUtil(getActivity());
        initView();
        return moreView;
    }

    private void initView() {
        moreView.findViewById(R.id.back_btn).setVisibility(View.GONE);// 隐藏回退按钮
        ((TextView) moreView.findViewById(R.id.title)).setText("订单");

        left0_rb = (RadioButton) moreView.findViewById(R.id.left0_rb);
        left0_rb.setOnClickListener(this);

        left1_rb = (RadioButton) moreView.findViewById(R.id.left1_rb);
        left1_rb.setOnClickListener(this);

        right4_rb = (RadioButton) moreView.findViewById(R.id.right4_rb);
        right4_rb.setOnClickListener(this);

        left2_rb = (RadioButton) moreView.findViewById(R.id.left2_rb);
        left2_rb.setOnClickListener(this);

        right2_rb = (RadioButton) moreView.findViewById(R.id.right2_rb);
        right2_rb.setOnClickListener(this);

        right3_rb = (RadioButton) moreView.findViewById(R.id.right3_rb);
        right3_rb.setOnClickListener(this);

        btns.add(left0_rb);
        btns.add(left1_rb);
        btns.add(left2_rb);
        btns.add(right2_rb);
        btns.add(right3_rb);
        btns.add(right4_rb);
        totalnum_tv = (TextView) moreView.findViewById(R.id.total_num_tv);
        totalmoney_tv = (TextView) moreView.findViewById(R.id.total_money_tv);
        RightButton = (Button) moreView.findViewById(R.id.right_btn);
        currentList = (ListView) moreView.findViewById(R.id.orderListView);
        emptyTv = (TextView) moreView.findViewById(R.id.empty_tv);// 空白显示提示
        // Built only once, with the shared orderlist and zero count and amount until the first
        // response arrives.
        if (adapter == null) {
            adapter = new OrderListItemAdapter(this, orderlist, 0, 0);
            currentList.setAdapter(adapter);
        }
        // 下拉刷新
        mAbPullToRefreshView = (AbPullToRefreshView) moreView
                .findViewById(R.id.mPullRefreshView);

        // Pull-down restarts at page 1 and clears the list first, so the response replaces the
        // rows instead of being appended after them.
        mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                page = 1;
                orderlist.clear();
                adapter.refreshAdapter(orderlist, 0, 0);
                sendRequestGetOrder();
            }
        });

        // Pull-up loads the next page and appends it; page is bumped before the request and
        // decremented again if the request fails.
        mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh(AbPullToRefreshView view) {
                page++;
                sendRequestGetOrder();
            }
        });
        // Checking the first tab also performs the initial load with flag 0.
        setBtnStatus(0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Maps each button id to its index in btns, matching the order the buttons were added.
        switch (id) {
            case R.id.left0_rb:
                setBtnStatus(0);
                break;
            case R.id.left1_rb:
                setBtnStatus(1);
                break;
            case R.id.left2_rb:
                setBtnStatus(2);
                break;
            case R.id.right2_rb:
                setBtnStatus(3);
                break;
            case R.id.right3_rb:
                setBtnStatus(4);
                break;
            case R.id.right4_rb:
                setBtnStatus(5);
                break;
            default:
                break;
        }
    }

    /**
     * 选中第k个标签，按对应的订单状态重新加载列表（状态0表示全部订单）
     */
    private void setBtnStatus(int k) {
        // Exactly one button ends up checked: index k is checked and every other one is cleared.
        for (int i = 0; i < btns.size(); i++) {
            if (i == k)
                btns.get(i).setChecked(true);
            else
                btns.get(i).setChecked(false);
        }
        // Tab index to status code, e.g. k = 2 (left2_rb) gives flag 4, sent as status "4"; an
        // index outside 0–5 keeps the previous flag but still reloads.
        switch (k) {
            case 0:
                flag = 0;
                break;
            case 1:
                flag = 2;
                break;
            case 2:
                flag = 4;
                break;
            case 3:
                flag = 6;
                break;
            case 4:
                flag = 7;
                break;
            case 5:
                flag = 9;
                break;
            default:
                break;
        }
        // Stale rows are removed and totals zeroed before the request, so the list is empty while
        // the new filter loads.
        page = 1;
        orderlist.clear();
        adapter.refreshAdapter(orderlist, 0, 0);
        sendRequestGetOrder();
    }

    // item的监听事件
    public void onItemClick(int position) {
        Intent it = new Intent(getActivity(), OrderDetailActivity.class);
        it.putExtra("id", "" + orderlist.get(position).getId());
        startActivityForResult(it, SEND_DETAIL_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The detail and finish screens reload whatever result they return; payment only reloads
        // when the result is RESULT_OK.
        switch (requestCode) {
            case SEND_DETAIL_CODE:
                page = 1;
                orderlist.clear();
                adapter.refreshAdapter(orderlist, 0, 0);
                sendRequestGetOrder();
                break;
            // The detail and finish screens reload whatever the result; payment reloads only on
            // RESULT_OK.
            case PAY:// 支付返回
                if (resultCode == Activity.RESULT_OK) {
                    showToast("支付订单成功");
                    page = 1;
                    orderlist.clear();
                    adapter.refreshAdapter(orderlist, 0, 0);
                    sendRequestGetOrder();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    showToast("支付取消");
                } else {
                    showToast("支付失败");
                }
                break;
            case send_request_comfirm_Finish: // 订单完成
                page = 1;
                orderlist.clear();
                adapter.refreshAdapter(orderlist, 0, 0);
                sendRequestGetOrder();
                break;
            default:
                break;
        }
    }

    /**
     * @Title: showToast
     * @Description: 消息提示
     */
    public void showToast(String text) {
        // 离开页面后才到的回复不再提示
        if (getActivity() == null) return;
        // Concatenating with "" turns a null message into the text "null" rather than failing.
        Toast.makeText(getActivity(), "" + text, Toast.LENGTH_SHORT).show();
    }

    /**
     * @Title: sendRequestGetOrder
     * @Description: 获取订单列表
     */
    public void sendRequestGetOrder() {
        String SERVER_CODE = "order.list";
        AbRequestParams aq = DConfig.getAbRequestParams(SERVER_CODE);
        aq.put("merchantId", BaseApplication.getMerchant().getId().toString());
        // The all-orders tab sends an empty status instead of omitting the parameter.
        if (flag == 0) {
            aq.put("status", "");
        } else {
            aq.put("status", flag + "");
        }
        Log.i("status", flag + "");
        aq.put("pageNo", page + "");
        Log.i("--order_--_params---", aq.toString());
        AbHttpUtil.getInstance(getActivity()).post(DConfig.getUrl(), aq,
                new AbStringHttpResponseListener() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The loading dialog shown here is cancelled in onFinish.
                        lodingUtil.showAlertDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        try {
                            Log.i("Get 请求返回成功JSON值: ", content);
                            // An empty body is ignored: no rows change and no message is shown.
                            if (!StringUtils.isEmpty(content)) {
                                JSONObject jsonObj = new JSONObject(content);
                                // optInt gives 0 when code is missing, so such a reply goes to the
                                // error branch; optDouble gives NaN for a missing amount.
                                int code = jsonObj.optInt("code");
                                int count = jsonObj.optInt("count");
                                double amount = jsonObj.optDouble("amount");
                                if (code == 100) {
                                    // getJSONArray throws if results or viceList is absent; the
                                    // catch below turns that into a toast, keeping any orders
                                    // already appended.
                                    JSONArray array = jsonObj.getJSONArray("results");
                                    sum = 0;
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject orderObj = array.getJSONObject(i);
                                        JSONArray viceArray = orderObj.getJSONArray("viceList");
                                        Order order = CommonUtil.fromJsonToJava(orderObj, Order.class);
                                        // The amount string is parsed as a float, e.g. "12.50"
                                        // adds 12.5; a non-numeric amount throws and stops the
                                        // loop at this order.
                                        sum += Float.parseFloat(order.getAmount());
                                        for (int j = 0; j < viceArray.length(); j++) {
                                            JSONObject viceObj = viceArray.getJSONObject(j);
                                            ViceOrder viceOrder = CommonUtil.fromJsonToJava(viceObj, ViceOrder.class);

                                            // Categories are joined with a trailing space, e.g.
                                            // ["A","B"] becomes "A B "; an empty array leaves
                                            // category null.
                                            JSONArray cArray = viceObj.getJSONArray("category");
                                            String category = null;
                                            for (int k = 0; k < cArray.length(); k++) {
                                                if (category == null) {
                                                    category = cArray.getString(k) + " ";
                                                } else {
                                                    category += cArray.getString(k) + " ";
                                                }
                                            }
                                            viceOrder.setCategory(category);
                                            // Relies on the parsed Order already holding a list
                                            // here; a null list throws and is reported by the
                                            // catch below.
                                            order.getViceList().add(viceOrder);
                                        }
                                        orderlist.add(order);
                                    }
                                    Log.i("------oslist-------", orderlist.toString());
                                    // The adapter receives the whole accumulated list together
                                    // with the count and amount from this response.
                                    adapter.refreshAdapter(orderlist, count, amount);
                                    // The empty hint appears only when the first page brings no
                                    // orders; an empty later page leaves the existing rows
                                    // visible.
                                    if (page == 1 && orderlist.size() == 0) {
                                        emptyTv.setVisibility(View.VISIBLE);
                                        currentList.setVisibility(View.GONE);
                                    } else {
                                        emptyTv.setVisibility(View.GONE);
                                        currentList.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    showToast(jsonObj.getString("solution"));
                                }
                            }
                        } catch (Exception e) {
                            // Any parsing error is shown to the user only through the exception
                            // message.
                            showToast(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content,
                                          Throwable error) {
                        super.onFailure(statusCode, content, error);
                        showToast(error.getMessage());
                        // Undoing the increment lets the next pull-up retry the same page; page
                        // never drops below 1.
                        if (page > 1) page--;
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        lodingUtil.cancelAlertDialog();
                        // Both completions are signalled because either the header or the footer
                        // may have started this request.
                        mAbPullToRefreshView.onHeaderRefreshComplete();
                        mAbPullToRefreshView.onFooterRefreshComplete();
                    }
                });
    }

    /**
     * 订单支付
     */
    public void pay(int location) {
        Order o = orderlist.get(location);
        // Amounts are read as BigDecimal strings, so the outstanding price is exact before
        // rounding: e.g. "100.00" minus "30.5" gives 69.50, then floatValue makes the extra
        // "69.5".
        BigDecimal amount = new BigDecimal(o.getAmount());
        BigDecimal paidAmount = new BigDecimal(o.getPaidAmount());
        Intent intent = new Intent(getActivity(), PayDemoActivity.class);
        intent.putExtra("pay_type", Macro.PAY_TYPE_ORDER);
        intent.putExtra("price", "" + amount.subtract(paidAmount).setScale(2,
                BigDecimal.ROUND_HALF_UP).floatValue());
        intent.putExtra("num", o.getOrderNum());
        intent.putExtra("name", "示例商城订单支付");
        intent.putExtra("des", "示例商城订单支付");
        startActivityForResult(intent, PAY);
    }

    /**
     * 订单完成
     */
    public void comfirmFinish(int location) {
        Order o = orderlist.get(location);
        Intent intent = new Intent(getActivity(), OrderFinishActivity.class);
        intent.putExtra("id", "" + o.getId());
        startActivityForResult(intent, send_request_comfirm_Finish);
    }
}
