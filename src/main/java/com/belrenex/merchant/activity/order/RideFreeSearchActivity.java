/*
 * Lets the merchant pick a pickup place, an optional delivery place and a use date, then asks the
 * server how many ride-free vehicles match and shows that count. Tapping the result row or the
 * search button opens RideFreeAddActivity with the same choices. Places are chosen in
 * SearchPoiActivity through startActivityForResult; onActivityResult stores the returned
 * SearchEntity in start or end and queries again. sendRequestRideSearch reads start's coordinates,
 * so each call site first checks that start is set or has just set it.
 */
package com.belrenex.merchant.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.ioc.AbIocView;
import com.belrenex.merchant.BaseActivity;
import com.belrenex.merchant.BaseApplication;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.common.SearchPoiActivity;
import com.belrenex.merchant.config.DConfig;
import com.belrenex.merchant.entity.Merchant;
import com.belrenex.merchant.entity.Order;
import com.belrenex.merchant.entity.SearchEntity;
import com.belrenex.merchant.utils.DatetimeDialogUtil;
import com.belrenex.merchant.utils.StringUtils;
import com.belrenex.merchant.utils.date.DateStyle;
import com.belrenex.merchant.utils.date.DateUtil;

import java.util.Date;

import org.json.JSONObject;

/**
 * 顺风单
 * 
 */
public class RideFreeSearchActivity extends BaseActivity implements
	    View.OnClickListener {
	private static final String tag = "----RideFreeSearchActivity-----";
		@AbIocView(id = R.id.back_btn)
	private Button backBtn;
		@AbIocView(id = R.id.title)
	private TextView titleTv;
	@AbIocView(id = R.id.start_ll)
	private LinearLayout start_ll;
	@AbIocView(id = R.id.start_tv)
	private TextView start_tv;// 取货位置
	@AbIocView(id = R.id.end_ll)
	private LinearLayout end_ll;
	@AbIocView(id = R.id.clear_end_iv)
	private ImageView clear_end_iv;
	@AbIocView(id = R.id.end_tv)
	private TextView end_tv;// 送货位置
	@AbIocView(id = R.id.use_time_ll)
	private LinearLayout use_time_ll;
	@AbIocView(id = R.id.use_time_tv)
	private TextView use_time_tv;// 使用时间
	@AbIocView(id = R.id.search_btn)
	private Button search_btn;
	@AbIocView(id = R.id.show_result_ll)
	private RelativeLayout show_result_ll;
	@AbIocView(id = R.id.result_tip_tv)
	private TextView result_tip_tv;
	@AbIocView(id = R.id.count_tv)
	private TextView count_tv;
	/**
	 * Given use_time_tv to edit; the date then exists only as that view's text, which the request
	 * and the next screen read back.
	 */
	DatetimeDialogUtil datetimeDialogUtil;

	private Order order = new Order();
	/**
	 * Null until a pickup is known, either from the merchant's stored location or from a search
	 * result.
	 */
	private SearchEntity start = null;
	/**
	 * Optional delivery place; the clear icon sets it back to null.
	 */
	private SearchEntity end = null;

	/** Request code for the pickup search. */
	private static final int start_address_request = 1001;
	/** Request code for the delivery search. */
	private static final int end_address_request = 1002;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ride_search);
		initView();
	}

	private void initView() {
		datetimeDialogUtil = new DatetimeDialogUtil(RideFreeSearchActivity.this);
		titleTv.setText("顺风单");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		use_time_ll.setOnClickListener(this);
		start_ll.setOnClickListener(this);
		end_ll.setOnClickListener(this);
		search_btn.setOnClickListener(this);
		show_result_ll.setOnClickListener(this);
		clear_end_iv.setOnClickListener(this);

		// Defaults the use date to today, formatted by DateStyle.YYYY_MM_DD.
		String useDate =DateUtil.DateToString(new Date(), DateStyle.YYYY_MM_DD);
		use_time_tv.setText(useDate);
		// initData must run before the start check below so that a merchant with stored
		// coordinates gets a count at once.
		initData();
		// Hidden until a request begins; onStart makes it visible.
		show_result_ll.setVisibility(View.GONE);
		count_tv.setText("0");
		result_tip_tv.setText("输入信息匹配");
		if (start != null) {
			sendRequestRideSearch();
		}
	}
	private void initData(){
		Merchant m=BaseApplication.getMerchant();
		// Both coordinate strings must be non-blank before parsing; otherwise start stays null and
		// no request is sent until a pickup is chosen.
		if(StringUtils.isNotBlank(m.getPoiLat())&&StringUtils.isNotBlank(m.getPoiLng())){
			start = new SearchEntity("",m.getPoiTitle(),
					m.getPoiCity(),m.getPoiAddr(),
					Double.parseDouble(m.getPoiLat()), Double.parseDouble(m.getPoiLng()));
			// The label has the form name(address), the same form onActivityResult uses.
			start_tv.setText(start.getName()+"("+start.getAddress()+")");
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.use_time_ll:
			// 使用时间
			datetimeDialogUtil.dialogQuDate(use_time_tv);
			break;
		case R.id.start_ll:
			// 搜索取货地址
			Intent intent = new Intent(RideFreeSearchActivity.this,
					SearchPoiActivity.class);
			// The request code tells onActivityResult which field the chosen place fills.
			startActivityForResult(intent, start_address_request);
			break;
		case R.id.end_ll:
			// 搜索收货地址
			intent = new Intent(RideFreeSearchActivity.this,
					SearchPoiActivity.class);
			startActivityForResult(intent, end_address_request);
			break;
		case R.id.clear_end_iv:
			// After clearing, the query runs again with pickup coordinates only, so the count
			// reflects an open-ended destination.
			end = null;
			end_tv.setText("请输入收货位置");
			clear_end_iv.setVisibility(View.GONE);
			if (start != null) {
				sendRequestRideSearch();
			}
			break;
		case R.id.show_result_ll:
			//查看符合条件的车列表
			Intent detailIntent = new Intent();
			detailIntent.setClass(RideFreeSearchActivity.this, RideFreeAddActivity.class);
			// An extra is added only when its place is set, so the next screen receives no start
			// or end key for a missing place.
			if(start!=null){
				detailIntent.putExtra("start", start);
			}
			if(end !=null){
				detailIntent.putExtra("end", end);
			}
			// useTime is the displayed text, not a parsed date.
			detailIntent.putExtra("useTime", use_time_tv.getText().toString());
			startActivity(detailIntent);
			break;
		case R.id.search_btn:
			//查看符合条件的车列表
			detailIntent = new Intent();
			detailIntent.setClass(RideFreeSearchActivity.this, RideFreeAddActivity.class);
			// Same intent as the result-row case.
			if(start!=null){
				detailIntent.putExtra("start", start);
			}
			if(end !=null){
				detailIntent.putExtra("end", end);
			}
			detailIntent.putExtra("useTime", use_time_tv.getText().toString());
			startActivity(detailIntent);
			break;
		case R.id.back_btn:
			//结束activity
			setResult(RESULT_CANCELED);
			RideFreeSearchActivity.this.finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case start_address_request:
			if (resultCode == RESULT_OK) {
				// Only RESULT_OK replies are used; the place comes back as a Serializable under
				// "searchEntity", and the query runs right away because start is now set.
				start = (SearchEntity) data.getExtras().getSerializable(
						"searchEntity");
				start_tv.setText(start.getName()+"("+start.getAddress()+")");
				sendRequestRideSearch();
			}
			break;
		case end_address_request:
			if (resultCode == RESULT_OK) {
				end = (SearchEntity) data.getExtras().getSerializable(
						"searchEntity");
				end_tv.setText(end.getName()+"("+end.getAddress()+")");
				clear_end_iv.setVisibility(View.VISIBLE);
				// A delivery place alone does not query until a pickup exists.
				if (start != null) {
					sendRequestRideSearch();
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The last match count taken from the reply's "solution" field.
	 */
	int count = 0;
	/**
	 * 获取顺风单车辆信息
	 */
	private void sendRequestRideSearch() {

		// endLat and endLng are added only when a delivery place is set; coordinates are sent as
		// text through string concatenation.
		AbRequestParams aq = DConfig.getAbRequestParams("ride.search");

		String useDate = use_time_tv.getText().toString();
		
		aq.put("startLat", start.getLat() + "");
		aq.put("startLng", start.getLng() + "");
		if (end != null) {
			aq.put("endLat", end.getLat() + "");
			aq.put("endLng", end.getLng() + "");
		}
		aq.put("useDate", useDate);

		aq.put("merchantId", BaseApplication.getMerchant().getId() + "");
		AbHttpUtil.getInstance(RideFreeSearchActivity.this).post(
				DConfig.getUrl(), aq, new AbStringHttpResponseListener() {

					// 获取数据成功会调用这里
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							Log.i("Get 请求返回成功JSON值: ", content);
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								// With code 100, "solution" is the match count, for example
								// {"code":100,"solution":3} sets count_tv to 3 and the tip to
								// ">>点击下单", while 0 toasts and shows the no-match tip; any other
								// code puts a message in "solution", which is toasted.
								if (jsonObj.optInt("code") == 100) {
									count =jsonObj.getInt("solution");
									count_tv.setText(count+"");
									if(count==0){
										showToast("没有匹配到顺风车");
										result_tip_tv.setText("没有匹配到顺风车");
									}else{
										result_tip_tv.setText(">>点击下单");
									}
								} else {
									showToast(jsonObj.getString("solution"));
								}
							}
						} catch (Exception e) {
							// Parse errors or missing keys end here and show the exception
							// message.
							showToast(e.getMessage());
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						showProgressDialog();
						// The result row is revealed when the request starts, whatever the
						// outcome.
						show_result_ll.setVisibility(View.VISIBLE);
					}
					// 获取数据失败会调用这里

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						showToast(error.getMessage());
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// The progress dialog is removed whether the request succeeded or failed.
						removeProgressDialog();
					}
				});
	}
}
