/*
 * Fetches one order by the "id" extra and rebuilds it as an Order with its merchant and delivery
 * stops. The request is posted asynchronously through AbHttpUtil. A progress dialog is shown in
 * onStart and removed in onFinish. The order field is set only when the response carries code 100,
 * so the view-info button has an order id to pass on only after that.
 */
package com.belrenex.merchant.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.ioc.AbIocView;
import com.belrenex.merchant.BaseActivity;
import com.belrenex.merchant.R;
import com.belrenex.merchant.config.DConfig;
import com.belrenex.merchant.entity.Merchant;
import com.belrenex.merchant.entity.Order;
import com.belrenex.merchant.entity.ViceOrder;
import com.belrenex.merchant.utils.CommonUtil;
import com.belrenex.merchant.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderResultActivity extends BaseActivity implements View.OnClickListener {

    private static final int PAY = 1001;

    // 通过注解绑定控件
    @AbIocView(id = R.id.title)
    private TextView title;
    Order order;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_confirm);

        initView();
    }

    private void initView() {
        title.setText("支付订单");
        // The id is sent unchanged as the request's "id" parameter.
        String id = getIntent().getStringExtra("id");

        sendRequestGetOrder(id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.viewinfo_btn:
                Intent intent2 = new Intent(this, OrderDetailActivity.class);
                // order is null until a successful response has been parsed.
                intent2.putExtra("id", order.getId());
                startActivity(intent2);
                break;

            default:
                break;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void sendRequestGetOrder(String id) {
        // The request names the "order.detail" action and is posted to the URL from
        // DConfig.getUrl().
        AbRequestParams aq = DConfig.getAbRequestParams("order.detail");
        aq.put("id", id);

        AbHttpUtil abHttpUtil = AbHttpUtil.getInstance(this);
        abHttpUtil.post(DConfig.getUrl(), aq, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog();
            }

            // 获取数据成功会调用这里
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    Log.i("Get 请求返回成功JSON值: ", content);

                    if (!StringUtils.isEmpty(content)) {
                        JSONObject jsonObj = new JSONObject(content);

                        // Only code 100 counts as success; any other code shows the server's
                        // "solution" text instead.
                        if (jsonObj.optInt("code") == 100) {
                            JSONObject orderObj = jsonObj.getJSONObject("result");
                            JSONObject merchantObj = orderObj.getJSONObject("merchant");
                            JSONArray viceArray = orderObj.getJSONArray("viceList");

                            // The order, its merchant and its stops are each mapped separately,
                            // and the merchant is then attached to the order.
                            order = CommonUtil.fromJsonToJava(orderObj, Order.class);
                            Merchant m = CommonUtil.fromJsonToJava(merchantObj, Merchant.class);
                            order.setMerchant(m);

                            for (int i = 0; i < viceArray.length(); i++) {
                                JSONObject viceObj = viceArray.getJSONObject(i);
                                ViceOrder vices = CommonUtil.fromJsonToJava(viceObj, ViceOrder.class);
                                // Categories arrive as a JSON array and are joined with a trailing
                                // space: ["A","B"] gives "A B ", and an empty array leaves
                                // category null.
                                JSONArray cArray = viceObj.getJSONArray("category");
                                String category = null;
                                for (int j = 0; j < cArray.length(); j++) {
                                    category = (category == null ? "" : category) + cArray.getString(j) + " ";
                                }
                                vices.setCategory(category);
                                order.getViceList().add(vices);
                            }
                        }
                        else {
                            showToast(jsonObj.getString("solution"));
                        }
                    }
                } catch (Exception e) {
                    // A parse error, such as a missing "result", "merchant", "viceList" or
                    // "category" key thrown by getJSONObject or getJSONArray, ends up here; the
                    // loop stops and stops already added stay in the list.
                    showToast(e.getMessage());
                }
            }

            // 失败，调用
            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                super.onFailure(statusCode, content, error);

                // Shows the transport error; order stays as it was before the request.
                showToast(error.getMessage());
            }

            // 完成后调用，失败，成功
            @Override
            public void onFinish() {
                super.onFinish();
                removeProgressDialog();
            }

        });

    }
}
