/*
 * Shows one order's details and lets the merchant pay for it or confirm it finished. onCreate
 * takes the "id" extra and posts an "order.detail" request, and the response is assembled into a
 * MainOrder with its comment and vice orders. initView then fills the views, picks the status text
 * and shows or hides the pay, finish, comment and end-time blocks by status. The order field stays
 * null until a successful response, and the pay and finish listeners are attached only in
 * initView, so those actions depend on it. Pay opens PayDemoActivity for a result, and a
 * successful result reloads the order.
 */
package com.belrenex.merchant.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.ioc.AbIocView;
import com.belrenex.merchant.BaseActivity;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.common.PayDemoActivity;
import com.belrenex.merchant.adapter.OrderViceAdapter;
import com.belrenex.merchant.config.DConfig;
import com.belrenex.merchant.config.Macro;
import com.belrenex.merchant.entity.Comment;
import com.belrenex.merchant.entity.MainOrder;
import com.belrenex.merchant.entity.ViceOrder;
import com.belrenex.merchant.utils.CommonUtil;
import com.belrenex.merchant.utils.DialogUtil;
import com.belrenex.merchant.utils.StringUtils;
import com.belrenex.merchant.widget.CustomListView;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener{
	private final static int VICE_SUBMIT_CODE = 1001;   //跳转副单提交界面的 requestCode
	
	@AbIocView(id = R.id.title)
	private TextView titleTv;
	@AbIocView(id = R.id.right_btn)
	private Button right_btn;
	public DialogUtil dialogUtil;

	@AbIocView(id = R.id.status_tv)
	private TextView status_tv;//订单状态
	@AbIocView(id = R.id.order_num_tv)
	private TextView order_num_tv;//订单号
	@AbIocView(id = R.id.amount_tv)
	private TextView amount_tv;//代驾费用
	@AbIocView(id = R.id.driver_tv)
	private TextView driver_tv;//司机信息
	@AbIocView(id = R.id.qu_connect_tv)
	private TextView qu_connect_tv;//取车人信息
	@AbIocView(id = R.id.qu_phone_tv)
	private TextView qu_phone_tv;//取车电话
	@AbIocView(id = R.id.qu_address_tv)
	private TextView qu_address_tv;//取车点
	@AbIocView(id = R.id.usertime_tv)
	private TextView usertime_tv;//用车时间
	@AbIocView(id = R.id.endtime_tv)
	private TextView endtime_tv;//完成时间
	@AbIocView(id = R.id.comment_tv)
	private TextView comment_tv ;//评语
	@AbIocView(id = R.id.score_iv)
	private ImageView score_iv;//评分
	
	@AbIocView(id = R.id.pay_btn)
	private Button pay_btn;//代付款
	@AbIocView(id = R.id.finish_btn)
	private Button finish_btn;//确认完成
	
	@AbIocView(id = R.id.mscrollview)
	private ScrollView mscrollview;
	@AbIocView(id = R.id.endtime_ll)
	private LinearLayout endtime_ll;
	@AbIocView(id = R.id.comment_ll)
	private LinearLayout comment_ll;
	@AbIocView(id = R.id.call_qu_ll)
	private LinearLayout call_qu_ll;
	@AbIocView(id = R.id.platform_fee_ll)
	private LinearLayout platform_fee_ll;
	@AbIocView(id = R.id.driver_info_ll)
	private LinearLayout driver_info_ll;
	@AbIocView(id = R.id.btn_ll)
	private LinearLayout btn_ll;
	@AbIocView(id = R.id.vice_lv)
	private CustomListView listView;
	
	@AbIocView(id = R.id.platform_fee_tv)
	private TextView platform_fee_tv;//返还平台费用
	@AbIocView(id = R.id.real_gain_tv)
	private TextView real_gain_tv;//实际收益
	
	
	/**
	 * orderId comes from the launching intent and is reused for reloads; order is replaced by
	 * every successful detail response.
	 */
	private OrderViceAdapter adapter;
	private MainOrder order;
	private String orderId;
	
	/**
	 * Request code passed by pay(); onActivityResult turns its RESULT_OK, RESULT_CANCELED or any
	 * other result into a toast, and reloads only on RESULT_OK.
	 */
	private static final  int PAY=1002;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_activity);
		dialogUtil= new DialogUtil(this);
		titleTv.setText("订单详情");
		// The intent must carry extras with "id"; the value is kept in orderId so the vice-submit
		// result can reload the same order.
		orderId = getIntent().getExtras().getString("id");
		sendRequestGetOrder(orderId);
	}
	
	private void initView(){
		// parseInt throws NumberFormatException on a non-numeric status; because initView runs
		// inside onSuccess's try, that becomes a toast and the remaining fields stay unfilled.
		// Status values with no case here, such as 1, keep the existing status text.
		switch (Integer.parseInt(order.getStatus())) {
		case 0:
			status_tv.setText("订单取消");
			break;
		case 2:
			status_tv.setText("待付款");
			// For order type "3" the driver block is hidden only in statuses 2, 3 and 4; in other
			// statuses it keeps the visibility the layout gives it.
			if(order.getOrderType().equals("3")){
				driver_info_ll.setVisibility(View.GONE);
			}
			break;
		case 3:	
			status_tv.setText("待分配司机");
			if(order.getOrderType().equals("3")){
				driver_info_ll.setVisibility(View.GONE);
			}
			break;
		case 4:
			status_tv.setText("待接单");
			if(order.getOrderType().equals("3")){
				driver_info_ll.setVisibility(View.GONE);
			}
			break;
		case 5:
			status_tv.setText("已接单");
			break;
		case 6:
			status_tv.setText("正在服务");
			break;
		case 7:
			status_tv.setText("待确认");
			break;
		case 8:
			status_tv.setText("等待审核");
			break;
		case 9:
			status_tv.setText("订单结束");
			break;
		default:
			break;
		}
		
		mscrollview.smoothScrollTo(0, 20);
		order_num_tv.setText(order.getOrderNum());
		amount_tv.setText(order.getAmount()+"元");
		qu_connect_tv.setText(order.getQuConnect());
		qu_phone_tv.setText(order.getQuPhone());
		qu_address_tv.setText(order.getQuTitle()+"（"+order.getQuAddress()+"）");
		usertime_tv.setText(order.getUseTime());
		driver_tv.setText(order.getDriverName()+"("+order.getDriverPhone()+")");
		
		// The comment block is filled only for status "9" with a comment; a finished order not yet
		// reviewed has none, and the block stays hidden.
		if("9".equals(order.getStatus()) && order.getComment() != null){
			comment_ll.setVisibility(View.VISIBLE);
			comment_tv.setText(order.getComment().getComment());
			String avgScore = order.getComment().getScore();
			// Only the exact strings "0" to "5" pick a star image; any other value, such as "4.5",
			// leaves score_iv's background unchanged.
			if(avgScore.equals("0")){
				score_iv.setBackgroundResource(R.drawable.star0);
			}
			if(avgScore.equals("1")){
				score_iv.setBackgroundResource(R.drawable.star1);
			}
			if(avgScore.equals("2")){
				score_iv.setBackgroundResource(R.drawable.star2);
			}
			if(avgScore.equals("3")){
				score_iv.setBackgroundResource(R.drawable.star3);
			}
			if(avgScore.equals("4")){
				score_iv.setBackgroundResource(R.drawable.star4);
			}
			if(avgScore.equals("5")){
				score_iv.setBackgroundResource(R.drawable.star5);
			}
			
		}else{
			comment_ll.setVisibility(View.GONE);
		}
		
		// The listener is attached only while the status is "2", so pay() can run only for an
		// unpaid order.
		if("2".equals(order.getStatus())){//待付款
			pay_btn.setVisibility(View.VISIBLE);
			pay_btn.setOnClickListener(this);
		}else{
			pay_btn.setVisibility(View.GONE);
		}
		// An empty vice list keeps flag true.
		boolean flag = true;//副单中是否没有状态为0的
		// Example: vice statuses "1" and "0" set flag to false, so a status-7 order with any vice
		// in status "0" gets no finish button.
		for (ViceOrder vice : order.getViceList()) {
			if("0".equals(vice.getStatus()))
				flag = false;
		}
		if(flag&&"7".equals(order.getStatus())){
			finish_btn.setVisibility(View.VISIBLE);
			finish_btn.setOnClickListener(this);
		}else{
			finish_btn.setVisibility(View.GONE);
		}
		// The block is only ever made visible here; for other statuses it keeps the layout's
		// visibility.
		if("7".equals(order.getStatus())||"9".equals(order.getStatus())){
			endtime_ll.setVisibility(View.VISIBLE);
			endtime_tv.setText(order.getEndTime());
		}

		// The adapter is rebuilt on every reload, and setListViewHeight has to run after
		// setAdapter because it measures the adapter's rows.
		adapter = new OrderViceAdapter(this, order.getViceList(), order.getStatus());
		listView.setAdapter(adapter);
		setListViewHeight(listView);
		call_qu_ll.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back_btn://返回
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.call_qu_ll://拨打取车电话
			// Dials whatever initView last wrote into qu_phone_tv.
			this.dialogUtil.callPhone(String.valueOf(qu_phone_tv.getText()));
			break;
		case R.id.pay_btn://代付款
			pay();
			break;
		case R.id.finish_btn://确认完成
			// Started without a request code, so returning from that screen never reaches
			// onActivityResult and this detail is not reloaded there.
			intent= new Intent(this,OrderFinishActivity.class);
			intent.putExtra("id", order.getId()+"");
			startActivity(intent);
			break;

		default:
			break;
		}
	}


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case VICE_SUBMIT_CODE:// 副单提交界面
            	// Reloads with the id from the launching intent.
            	sendRequestGetOrder(orderId);
                break;
            case PAY:// 支付界面
            	if(resultCode==RESULT_OK){
            		showToast("支付订单成功");
            		// Reloads with the id of the order already loaded.
            		sendRequestGetOrder(order.getId()+"");
            	}else if(resultCode==RESULT_CANCELED){
            		showToast("支付取消");
            	}else{
            		showToast("支付失败");
            	}
                break;
            default:
                break;
        }
    }
	
	public void sendRequestGetOrder(String id) {
		// The progress dialog shown in onStart is removed in onFinish.
		AbRequestParams aq = DConfig.getAbRequestParams("order.detail");
		aq.put("id", id);
		AbHttpUtil.getInstance(this).post(DConfig.getUrl(), aq, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					Log.i("Get 请求返回成功JSON值: ", content);
					// An empty body returns early, leaving the previous order and views as they
					// were.
					if (StringUtils.isEmpty(content)) {
						return;
					}
					JSONObject jsonObj = new JSONObject(content);
					int code = jsonObj.optInt("code");
					if (code == 100) {//请求成功
						JSONObject orderObj = jsonObj.getJSONObject("result");
						// The value is discarded, but getJSONObject throws when "merchant" is
						// missing or not an object, which lands in the catch and shows the
						// exception message.
						orderObj.getJSONObject("merchant");
						
						//viceList和comment
						JSONArray viceArray = orderObj.getJSONArray("viceList");
						JSONObject commentObj = null;
						// opt() gives null when the "comment" key is missing.
						Log.i("json", orderObj.opt("comment")+"");
						 if(!orderObj.isNull("comment")){
							 commentObj = orderObj.getJSONObject("comment");
						 }
						
						// The comment is mapped separately and attached only when present, so
						// order.getComment() is null for an order without one.
						order = CommonUtil.fromJsonToJava(orderObj, MainOrder.class);
						if(commentObj != null){
							Comment comment = CommonUtil.fromJsonToJava(commentObj, Comment.class);
							order.setComment(comment);
						}
						
						// Each vice's "category" array is joined with "、" after every entry, e.g.
						// ["A","B"] becomes "A、B、", and an empty array gives "".
						for (int j = 0; j < viceArray.length(); j++) {
							JSONObject viceObj = viceArray.getJSONObject(j);
							ViceOrder viceOrder = CommonUtil.fromJsonToJava(viceObj, ViceOrder.class);
							JSONArray cArray = viceObj.getJSONArray("category");
							String category = "";
							for (int k = 0; k < cArray.length(); k++) {
								category += cArray.getString(k)+"、";
							}
							viceOrder.setCategory(category);
							// Appends to the list that MainOrder returns, so that list must be
							// non-null after fromJsonToJava.
							order.getViceList().add(viceOrder);
						}
						// initView runs only once order, its comment and all vice orders are in
						// place.
						initView();
					} else {//请求失败
						// A non-100 code shows the server's "solution" text; if that key is
						// missing, getString throws and the catch shows the exception message.
						showToast(jsonObj.getString("solution"));
					}
				} catch (Exception e) {
					showToast(e.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				showToast(error.getMessage());
			}

			@Override
			public void onFinish() {
				super.onFinish();
				removeProgressDialog();
			}
		});
	}
	
	/**
	 * Posts "order.comfirmFinish" with the order under "id". The server's "solution" text is shown
	 * whatever the code, and the order is reloaded only on code 100.
	 */
	public void sendRequestOrderFinish(String id) {
		AbRequestParams aq = DConfig.getAbRequestParams("order.comfirmFinish");
		aq.put("id", id);
		AbHttpUtil.getInstance(this).post(DConfig.getUrl(), aq, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					Log.i("Get 请求返回成功JSON值: ", content);
					if (StringUtils.isEmpty(content)) {
						return;
					}
					JSONObject jsonObj = new JSONObject(content);
					int code = jsonObj.optInt("code");
				    showToast(jsonObj.getString("solution"));
					if (code == 100) {//请求成功
						sendRequestGetOrder(id);
					}
				} catch (Exception e) {
					showToast(e.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				showToast(error.getMessage());
			}

			@Override
			public void onFinish() {
				super.onFinish();
				removeProgressDialog();
			}
		});
	}
    /**
     * Sets the list height to all rows plus dividers, e.g. 3 rows of 100px with a 2px divider give
     * 300 + 2*2 = 304. With zero rows the height is 0.
     */
    public void setListViewHeight(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			int len = listAdapter.getCount();
			for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				// Both specs being 0 means UNSPECIFIED, so each row reports its natural height
				// regardless of the list's width.
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight +  (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
			listView.setLayoutParams(params);
		}
	}
	/**支付**/
	public void pay(){
		// Example: an amount of 120.5 and a paid amount of 20 give 100.50 after HALF_UP rounding
		// to two places, sent as the string "100.5". The float is widened before the BigDecimal is
		// built, and the rounding trims the extra binary digits that widening brings.
		BigDecimal amount = new BigDecimal(order.getAmount().floatValue());
		BigDecimal paidAmount = new BigDecimal(order.getPaidAmount());
    	Intent intent = new Intent(this, PayDemoActivity.class);
    	intent.putExtra("pay_type", Macro.PAY_TYPE_ORDER);
    	intent.putExtra("price", amount.subtract(paidAmount).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()+"");
    	intent.putExtra("num", order.getOrderNum());
    	intent.putExtra("name", "绿斑马订单支付");
    	intent.putExtra("des", "绿斑马订单支付");
    	// The outcome comes back to onActivityResult under PAY.
    	this.startActivityForResult(intent, PAY);
	}
}
