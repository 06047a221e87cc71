/*
 * Lets the merchant pick a driver from one of two paged lists and returns the choice to the
 * caller. The tab index current selects the source: 0 loads the merchant's own drivers and 1 loads
 * all drivers. Each list is loaded by posting a named method to the server URL from DConfig. Both
 * requests append the parsed Driver objects to mList, which the adapter displays and onItemClick
 * reads by position. Switching tab or pulling down resets page to 1 and clears the list before
 * requesting again. Pulling up advances the page only on the all-drivers tab.
 */
package com.belrenex.merchant.activity.order;

import android.content.Intent;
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
import com.belrenex.merchant.utils.LodingWaitUtil;
import com.belrenex.merchant.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能:司机选择
 */


public class DriverSelectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	@AbIocView(id = R.id.right_rb)
	private RadioButton right_rb;
	@AbIocView(id = R.id.left_rb)
	private RadioButton left_rb;
	@AbIocView(id = R.id.driverListView)
	private ListView driverListView;
	private DriverListAdapter adapter;
	@AbIocView(id = R.id.title)
	private TextView title;
	@AbIocView(id = R.id.back_btn)
	private Button back;
	@AbIocView(id = R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;
	@AbIocView(id = R.id.empty_tv)
	private TextView empty_tv;

	private LodingWaitUtil lodingUtil;

	/**
	 * Shared by both tabs, so it is cleared whenever the tab changes or page 1 is reloaded.
	 * Otherwise rows from the other tab would remain.
	 */
	private List<Driver> mList = new ArrayList<Driver>();
	/**
	 * Tab index: 0 for my drivers, 1 for all drivers. It starts at 0 to match the first request
	 * made in initview.
	 */
	int current = 0;
	/**
	 * One-based page number sent as pageNo.
	 */
	public int page = 1;
	private int flag = 5;

	List<RadioButton> btns = new ArrayList<RadioButton>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_select_activity);
		initview();
	}

	private void initview() {
		lodingUtil = new LodingWaitUtil(this);
		title.setText("司机选择");
		left_rb.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		right_rb.setOnClickListener(this);
		back.setOnClickListener(this);
		// The order matters: setBtnStatus checks buttons by index, with left at 0 and right at 1.
		btns.add(left_rb);
		btns.add(right_rb);
		adapter = new DriverListAdapter(this, mList);
		driverListView.setAdapter(adapter);
		driverListView.setOnItemClickListener(this);
		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				page = 1;
				mList.clear();
				adapter.refreshAdapter(mList);
				if (current == 1) {
					sendRequestGetDriver();
				}
				if (current == 0) {
					sendRequestGetMyDriver();
				}
			}
		});
		mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(AbPullToRefreshView view) {
				if (current == 1) {
					page++;
					sendRequestGetDriver();
				}
				// The my-drivers tab is never paged forward, so the footer is just stopped. Every
				// reload resets page to 1 first, so this tab always requests page 1.
				if (current == 0) {
					mAbPullToRefreshView.onFooterRefreshComplete();
				}
			}
		});
		// The first load matches the default current of 0.
		sendRequestGetMyDriver();
	}

	/**
	 * 响应事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_rb:
			setBtnStatus(0);
			break;
		case R.id.right_rb:
			setBtnStatus(1);
			break;
		case R.id.back_btn:
			finish();
			break;
		}
	}

	/**
	 * 修改按钮状态
	 */
	private void setBtnStatus(int k) {
		// k comes from onClick as 0 or 1. current is set first, so later header and footer pulls
		// target the chosen tab.
		current = k;
		if (k == 0) {
			btns.get(0).setChecked(true);
			btns.get(1).setChecked(false);
		} else if (k == 1) {
			btns.get(0).setChecked(false);
			btns.get(1).setChecked(true);
		}
		flag = k + 5;
		if (k == 3) {
			flag = 9;
		}
		page = 1;
		mList.clear();
		adapter.refreshAdapter(mList);
		if (k == 1) {
			sendRequestGetDriver();
		}
		if (k == 0) {
			sendRequestGetMyDriver();
		}
	}

	/**
	 * 请求全部司机
	 */
	public void sendRequestGetDriver() {
		// The server method name selects which list is queried.
		AbRequestParams aq = DConfig.getAbRequestParams("merchant.drivers");
		aq.put("pageNo", page + "");
		AbHttpUtil.getInstance(this).post(DConfig.getUrl(), aq, new AbStringHttpResponseListener() {
			public void onStart() {
				super.onStart();
				// A wait dialog is shown for each request and closed in onFinish, which runs after
				// both success and failure.
				lodingUtil.showAlertDialog();
			}

			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					Log.i("Get 请求返回成功JSON值: ", content);
					if (!StringUtils.isEmpty(content)) {
						JSONObject jsonObj = new JSONObject(content);
						int code = jsonObj.optInt("code");
						// A code of 100 marks success, and results then holds this page's drivers.
						// Any other code shows the server's solution text. A JSON error, including
						// a missing field, lands in the catch and shows the exception message.
						if (code == 100) {
							JSONArray array = jsonObj.getJSONArray("results");
							for (int i = 0; i < array.length(); i++) {
								JSONObject driverObj = array.getJSONObject(i);
								Driver driver = CommonUtil.fromJsonToJava(driverObj, Driver.class);
								mList.add(driver);
							}
							// Rows are appended, so page 2 follows page 1's rows in the same list.
							adapter.refreshAdapter(mList);
						} else {
							showToast(jsonObj.getString("solution"));
						}
					}
				} catch (Exception e) {
					showToast(e.getMessage());
				}
			}

			public void onFailure(int statusCode, String content, Throwable error) {

				super.onFailure(statusCode, content, error);
				showToast(error.getMessage());
			}

			public void onFinish() {
				super.onFinish();
				lodingUtil.cancelAlertDialog();
				// Both indicators are completed because the same request serves both header and
				// footer pulls.
				mAbPullToRefreshView.onHeaderRefreshComplete();
				mAbPullToRefreshView.onFooterRefreshComplete();
			}
		});
	}

	/**
	 * 请求我的司机
	 */
	public void sendRequestGetMyDriver() {
		Log.i("page", page + "");
		AbRequestParams aq = DConfig.getAbRequestParams("merchant.myDrivers");
		// Restricts the query to the drivers of the merchant held by BaseApplication.
		aq.put("id", "" + BaseApplication.getMerchant().getId());
		aq.put("pageNo", page + "");
		AbHttpUtil.getInstance(this).post(DConfig.getUrl(), aq, new AbStringHttpResponseListener() {
			public void onStart() {
				super.onStart();
				lodingUtil.showAlertDialog();
			}

			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					Log.i("Get 请求返回成功JSON值: ", content);
					if (!StringUtils.isEmpty(content)) {
						JSONObject jsonObj = new JSONObject(content);
						int code = jsonObj.optInt("code");
						if (code == 100) {
							JSONArray array = jsonObj.getJSONArray("results");
							for (int i = 0; i < array.length(); i++) {
								JSONObject driverObj = array.getJSONObject(i);
								Driver driver = CommonUtil.fromJsonToJava(driverObj, Driver.class);
								mList.add(driver);
							}
							adapter.refreshAdapter(mList);
						} else {
							showToast(jsonObj.getString("solution"));
						}
					}
				} catch (Exception e) {
					showToast(e.getMessage());
				}
			}

			public void onFailure(int statusCode, String content, Throwable error) {

				super.onFailure(statusCode, content, error);
				showToast(error.getMessage());
			}

			public void onFinish() {
				super.onFinish();
				lodingUtil.cancelAlertDialog();
				mAbPullToRefreshView.onHeaderRefreshComplete();
				mAbPullToRefreshView.onFooterRefreshComplete();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// position matches mList, because the adapter is built on that same list. The Driver goes
		// back to the caller under the "driver" key with RESULT_OK.
		intent.putExtra("driver", mList.get(position));
		setResult(RESULT_OK, intent);
		finish();

	}
}
