/*
 * Shows the signed-in merchant's drivers in a pull-to-refresh list and deletes one after a long
 * press. The rows live in mList, which is shared with the adapter. Each fetch appends the returned
 * drivers and refreshes the adapter, so every reload first clears mList and resets page to 1.
 * Pulling the header reloads from the first page, while pulling the footer only ends its
 * animation. Both requests read the merchant id from BaseApplication, so a login must have stored
 * the merchant.
 */
package com.belrenex.merchant.activity.user;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.ioc.AbIocView;
import com.ab.view.pullview.AbPullToRefreshView;
import com.belrenex.merchant.BaseActivity;
import com.belrenex.merchant.BaseApplication;
import com.belrenex.merchant.R;
import com.belrenex.merchant.adapter.DriverListAdapter;
import com.belrenex.merchant.config.DConfig;
import com.belrenex.merchant.entity.Driver;
import com.belrenex.merchant.utils.CommonUtil;
import com.belrenex.merchant.utils.DialogUtil;
import com.belrenex.merchant.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * driver
 * 
 */
public class MDriverListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemLongClickListener {

	@AbIocView(id = R.id.driverListView)
	private ListView driverListView;
	private DriverListAdapter adapter;
	@AbIocView(id = R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;
	/**
	 * Backing list handed to the adapter; fetches append to it and reloads empty it with clear.
	 */
	private List<Driver> mList = new ArrayList<Driver>();
	@AbIocView(id = R.id.left_rb)
	private RadioButton left_rb;
	@AbIocView(id = R.id.right_rb)
	private RadioButton right_rb;
	@AbIocView(id = R.id.back_btn)
	private Button back;
	DialogUtil dialogUtil;
	@AbIocView(id = R.id.title)
	private TextView title;
	@AbIocView(id = R.id.empty_tv)
	private TextView empty_tv;
	int current = 0;
	/**
	 * Sent as pageNo with each request; every reload shown here sets it back to 1.
	 */
	public int page = 1;
	private int flag = 5;
	private String tel;
	private String name;
	List<RadioButton> btns = new ArrayList<RadioButton>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mdriver_activity);
		initview();
	}

	private void initview() {
		title.setText("我的司机");
		dialogUtil = new DialogUtil(this);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		adapter = new DriverListAdapter(this, mList);
		driverListView.setAdapter(adapter);
		driverListView.setOnItemLongClickListener(this);
		mAbPullToRefreshView
				.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(AbPullToRefreshView view) {
						// Reset and clear before fetching, because the success handler appends
						// rather than replaces; without this, rows would repeat after each pull.
						page = 1;
						mList.clear();
						adapter.refreshAdapter(mList);
						sendRequestGetMyDriver();
					}
				});
		mAbPullToRefreshView
				.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(AbPullToRefreshView view) {
						// No further page is requested, so the footer pull just stops its spinner.
						mAbPullToRefreshView.onFooterRefreshComplete();
					}
				});
		sendRequestGetMyDriver();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	public void sendRequestGetMyDriver() {
		Log.i("page", page + "");
		AbRequestParams aq = DConfig
				.getAbRequestParams("merchant.myDrivers");
		// Uses the merchant stored at login, dereferenced directly, as the owner whose drivers are
		// listed.
		aq.put("id", BaseApplication.getMerchant().getId() + "");
		aq.put("pageNo", page + "");
		AbHttpUtil.getInstance(this).post(DConfig.getUrl(), aq,
				new AbStringHttpResponseListener() {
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
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);

								// With code 100, "results" holds one JSON object per driver; each
								// is mapped to a Driver and appended in server order.
								if (jsonObj.optInt("code") == 100) {
									JSONArray array = jsonObj
											.getJSONArray("results");
									for (int i = 0; i < array.length(); i++) {
										JSONObject driverObj = array
												.getJSONObject(i);
										Driver driver = CommonUtil
												.fromJsonToJava(driverObj,
														Driver.class);
										mList.add(driver);
									}
									// The adapter is refreshed once after the loop rather than
									// once per row.
									adapter.refreshAdapter(mList);
								} else {
									// A non-100 code shows the server's "solution" text, and
									// nothing is added to the list.
									showToast(jsonObj.getString("solution"));
								}
							}
						} catch (Exception e) {
							showToast(e.getMessage());
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						showToast(error.getMessage());
					}

					@Override
					public void onFinish() {
						super.onFinish();
						removeProgressDialog();
						// Both refresh indicators are completed because a header pull, a delete
						// reload or the initial load may each have started this request.
						mAbPullToRefreshView.onHeaderRefreshComplete();
						mAbPullToRefreshView.onFooterRefreshComplete();
					}

				});
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Copied into a final local so the confirm callback can use the pressed row's index later.
		final int poi = position;
		dialogUtil.comfirmDialog("是否删除该司机？", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendDelDriver(poi);
				dialogUtil.cancel();
			}
		});
		// Returns false, so the long press is not marked as consumed.
		return false;
	}

	protected void sendDelDriver(int position) {
		AbRequestParams aq = DConfig
				.getAbRequestParams("merchant.delDriver");
		aq.put("pageNo", page + "");
		aq.put("merchantId", BaseApplication.getMerchant().getId() + "");
		// Looks up the driver by the row position captured at the long press, reading mList as it
		// stands when the confirm button is tapped.
		aq.put("driverId", mList.get(position).getId() + "");
		AbHttpUtil.getInstance(this).post(DConfig.getUrl(), aq,
				new AbStringHttpResponseListener() {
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
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								if (jsonObj.optInt("code") == 100) {
									// On success the server's message is shown too, and then the
									// list is reloaded from page 1 so the removed driver
									// disappears.
									showToast(jsonObj.getString("solution"));
									// reload from the first page
									page = 1;
									mList.clear();
									adapter.refreshAdapter(mList);
									sendRequestGetMyDriver();
								} else {
									showToast(jsonObj.getString("solution"));
								}
							}
						} catch (Exception e) {
							showToast(e.getMessage());
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						showToast(error.getMessage());
					}

					@Override
					public void onFinish() {
						super.onFinish();
						removeProgressDialog();
						mAbPullToRefreshView.onHeaderRefreshComplete();
						mAbPullToRefreshView.onFooterRefreshComplete();
					}

				});
	}


}
