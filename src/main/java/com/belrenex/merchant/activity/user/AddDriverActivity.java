/*
 * Lists drivers page by page, filtered by an optional name keyword, and lets the merchant add a
 * tapped driver after a confirm dialog. The header pull and the search button reset page to 1 and
 * clear mList before calling sendRequestGetDriver, while the footer pull raises page and appends.
 * mList is shared with DriverListAdapter, and sendAddDriverRequest uses the tapped position as an
 * index into it. The list must therefore still hold that row when the confirm button is pressed.
 * Both requests show the same progress dialog and close both pull indicators when they finish.
 */
package com.belrenex.merchant.activity.user;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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

public class AddDriverActivity extends BaseActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener{

	private DriverListAdapter adapter;
	@AbIocView(id = R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;
	@AbIocView(id = R.id.back_btn)
	private Button back;
	@AbIocView(id = R.id.search_tv)
	private TextView search_tv;
	@AbIocView(id = R.id.keyword_et)
	private EditText keyword_et;
	@AbIocView(id = R.id.driverListView)
	private ListView driverListView;
	@AbIocView(id = R.id.left_rb)
	private RadioButton left_rb;
	@AbIocView(id = R.id.right_rb)
	private RadioButton right_rb;
	@AbIocView(id = R.id.empty_tv)
	private TextView empty_tv;
	DialogUtil dialogUtil;

	/**
	 * Backing list for DriverListAdapter; each page's drivers are appended, so positions from
	 * onItemClick index into it.
	 */
	private List<Driver> mList =new ArrayList<Driver>();
	int current = 0;
	/**
	 * Page number sent as pageNo; it starts at 1 and is lowered back only after a failed footer
	 * request.
	 */
	public int page = 1;
	private int flag = 5;

	List<RadioButton> btns = new ArrayList<RadioButton>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_driver_activity);
		initview();
	}

	private void initview() {
		dialogUtil=new DialogUtil(this);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		search_tv.setOnClickListener(this);
		adapter=new DriverListAdapter(this,mList);
		driverListView.setAdapter(adapter);
		driverListView.setOnItemClickListener(this);
		// 刷新监听
		mAbPullToRefreshView
				.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(AbPullToRefreshView view) {
						// 刷新的时候将页面变为1，将List清空
						page = 1;
						// The adapter is told at once, so the list shows no rows until the response.
						mList.clear();
						adapter.refreshAdapter(mList);
						sendRequestGetDriver();
					}
				});
		// 加载监听
		mAbPullToRefreshView
				.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(AbPullToRefreshView view) {
						// Raised before the request; if it fails, onFailure lowers it back so the
						// same page is asked for again.
						page++;
						sendRequestGetDriver();
					}
				});
		sendRequestGetDriver();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			break;
		case R.id.search_tv:
			// A new search starts over at page 1 with an empty list, so rows from the old keyword
			// do not mix with the new ones.
			page = 1;
			mList.clear();
			adapter.refreshAdapter(mList);
			sendRequestGetDriver();
			break;
		default:
			break;
		}
	}

	public void sendRequestGetDriver() {
		// The keyword is read from the field on every request, so footer loads use whatever text
		// is in the box at that moment.
		String key_word = keyword_et.getText().toString().trim();
		AbRequestParams aq = DConfig.getAbRequestParams("merchant.drivers");
		Log.i("key", key_word);
		aq.put("pageNo", page + "");//分页部分
		// Blank or whitespace-only input adds no name parameter, so no name filter is sent.
		if (StringUtils.isNotBlank(key_word)) {
			aq.put("name", key_word);
		}
		AbHttpUtil.getInstance(AddDriverActivity.this).post(DConfig.getUrl(), aq,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						// 开始执行前
						super.onStart();
						showProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						// 获取数据成功会调用这里
						super.onSuccess(statusCode, content);
						try {
							// 获取Json内数据，判断code值查询结果
							Log.i("Get 请求返回成功JSON值: ", content);
							if (StringUtils.isEmpty(content)) {
							} else {
								JSONObject jsonObj = new JSONObject(content);
								int code = jsonObj.optInt("code");
								// Only code 100 appends rows; other codes show the server's
								// solution text.
								if (code == 100) {
									JSONArray array = jsonObj.getJSONArray("results");
									for(int i=0; i<array.length(); i++){
										JSONObject driverObj = array.getJSONObject(i);
										Driver driver = CommonUtil.fromJsonToJava(driverObj, Driver.class);
										// Appended, so page N lands after the rows of earlier
										// pages.
										mList.add(driver);
									}
									adapter.refreshAdapter(mList);
								} else {
									showToast(jsonObj.getString("solution"));
								}
							}
						} catch (Exception e) {
							// JSON errors, such as a missing results key, are shown as a toast;
							// rows appended before the error stay in mList.
							showToast(e.getMessage());	
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						showToast(error.getMessage());
						// 加载失败的页下次重新加载
						if (page > 1) page--;
					}

					@Override
					public void onFinish() {
						// 完成后调用，失败，成功
						super.onFinish();
						removeProgressDialog();
						// 刷新完毕消失刷新条
						mAbPullToRefreshView.onHeaderRefreshComplete();
						// Both indicators are closed whichever gesture started the load.
						mAbPullToRefreshView.onFooterRefreshComplete();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int poi, long id) {
		//进行二次确认提示
		dialogUtil.comfirmDialog("是否添加该司机为您的司机？", new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// The request is posted asynchronously, so the dialog is cancelled without waiting
				// for the server's answer.
				sendAddDriverRequest(poi);
				dialogUtil.cancel();				
			}
		});		
	}

	/**
	 * Posts merchantId with the id of the driver at mList[position]; position comes from the list
	 * click and must still be in range when this runs.
	 */
	protected void sendAddDriverRequest(int position) {
		AbRequestParams aq = DConfig
				.getAbRequestParams("merchant.addDriver");
		aq.put("pageNo", page + "");
		aq.put("merchantId", BaseApplication.getMerchant().getId()+"");
		aq.put("driverId", mList.get(position).getId()+"");
		AbHttpUtil.getInstance(AddDriverActivity.this).post(DConfig.getUrl(), aq,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						// 开始执行前
						super.onStart();
						showProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						// 获取数据成功会调用这里
						super.onSuccess(statusCode, content);
						try {
							// 获取Json内数据，判断code值查询结果
							Log.i("Get 请求返回成功JSON值: ", content);
							if (StringUtils.isEmpty(content)) {
							} else {
								JSONObject jsonObj = new JSONObject(content);
								int code = jsonObj.optInt("code");
								// On 100 the server's "solution" text is shown as the result.
								// Every other code shows the server's "solution" text too, which
								// says why the driver was not added.
								if (code == 100) {
									showToast(jsonObj.getString("solution"));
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
						// 完成后调用，失败，成功
						super.onFinish();
						removeProgressDialog();
						// 刷新完毕消失刷新条
						mAbPullToRefreshView.onHeaderRefreshComplete();
						// The driver list is not reloaded after adding, so the rows stay as they
						// were.
						mAbPullToRefreshView.onFooterRefreshComplete();
					}
				});		
	}
}
