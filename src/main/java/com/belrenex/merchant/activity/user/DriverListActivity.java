/*
 * Shows a merchant's drivers under two tabs: tab 0 is the merchant's own drivers and tab 1 is the
 * general driver list. Both tabs load from the server into one list, mList, which also backs the
 * adapter. A tab click or a header pull resets the page to 1, clears the list and then posts the
 * request for the active tab. A footer pull fetches further pages only on tab 1. Each response
 * handler checks `current` so that a late reply cannot fill the other tab, and onFinish closes the
 * progress dialog and both pull indicators.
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
import com.belrenex.merchant.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DriverListActivity  extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	
	
	@AbIocView(id = R.id.title)  private TextView title; //标题
	@AbIocView(id = R.id.driverListView)  private ListView driverListView;
	
	
	@AbIocView(id = R.id.back_btn)  private Button back;	
	@AbIocView(id = R.id.left_rb) private RadioButton left_rb;
	@AbIocView(id = R.id.right_rb) private RadioButton right_rb;
	
	private DriverListAdapter adapter;
	/**
	 * The same list instance is handed to the adapter, so add and clear calls here show up after
	 * refreshAdapter; both tabs reuse it.
	 */
	private List<Driver> mList=new ArrayList<Driver>();
	/**
	 * Response handlers read this value to drop replies that belong to the tab just left.
	 */
	int current=0;    //当前选中的标签：0为我的司机，1为司机列表
	
	@AbIocView(id = R.id.mPullRefreshView) private AbPullToRefreshView mAbPullToRefreshView;
	@AbIocView(id = R.id.empty_tv) private TextView empty_tv;
	
	/**
	 * One-based page number sent as "pageNo". Only a tab 1 footer pull increments it, and a failed
	 * tab 1 request steps it back.
	 */
	public int page = 1;
	
	private int flag=5;
	
	/**
	 * The index of each button equals its tab value, which setBtnStatus relies on.
	 */
	List<RadioButton> btns=new ArrayList<RadioButton>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_select_activity);
		initview();
	}
	private void initview(){
		title.setText("司机选择");
		left_rb.setOnClickListener(this);

		back.setVisibility(View.VISIBLE);
	
		right_rb.setOnClickListener(this);
		
		back.setOnClickListener(this);
	
		btns.add(left_rb);
		btns.add(right_rb);
		
		// Built once over mList, so later reloads only refill the list instead of creating a new
		// adapter.
		adapter=new DriverListAdapter(this,mList);
		
		driverListView.setAdapter(adapter);
		driverListView.setOnItemClickListener(this);
		
		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				// Reset before the request so that "pageNo" goes out as "1".
				page = 1;
				mList.clear();
				// Empties the visible rows before the reply arrives, so old rows are not shown
				// with the new ones.
				adapter.refreshAdapter(mList);
				
				if(current == 1){
					sendRequestGetDriver();
				}
				if(current == 0){					
					sendRequestGetMyDriver();
				}
			}
		});
		
		mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(AbPullToRefreshView view) {
				// Paged tab, e.g. page 2 becomes 3 and "3" is sent; the reply is appended to the
				// rows already shown.
				if(current == 1){
					page++;
					sendRequestGetDriver();
				}
				// Tab 0 never asks for more pages, so the footer indicator is simply closed.
				if(current == 0){
					// 加载完毕
					mAbPullToRefreshView.onFooterRefreshComplete();
				}
			}
		});
		
		// First load for the tab that `current` starts on, tab 0.
		sendRequestGetMyDriver();
	
	}
	
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn: // 返回
            {
                finish();
            }
            break;
        case R.id.left_rb: //我的司机
			setBtnStatus(0);
		break;
        case R.id.right_rb: //司机列表
			setBtnStatus(1);
            break;
        default:
            break;
        }
    }
    
    /**
     * Sets `current` before anything else so that in-flight replies for the old tab are discarded.
     * A k other than 0 or 1 changes no button and sends no request.
     */
    private void setBtnStatus(int k){
    	current=k;
		if(k==0){
			btns.get(0).setChecked(true);
			btns.get(1).setChecked(false);			
		}else if(k==1){
			btns.get(0).setChecked(false);
			btns.get(1).setChecked(true);			
		}
		
		flag=5+k;
		if(k==3)
			flag=9;
		// Same reset as a header pull: page 1 and an empty list before the new request.
		page=1;
		mList.clear();
		adapter.refreshAdapter(mList);
		
		if( k == 1 ){
			sendRequestGetDriver();
		}
		if( k == 0 ){			
			sendRequestGetMyDriver();
		}
	}
	


	/**
	 * 获取司机列表
	 */
    public void sendRequestGetDriver(){
		// "merchant.drivers" names the server method, and the page number is sent as a string.
		AbRequestParams aq =DConfig.getAbRequestParams("merchant.drivers");
		aq.put("pageNo", page + "");
		AbHttpUtil.getInstance(this).post(DConfig.getUrl(),aq, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog();
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Driver driver;
				JSONObject driverObj;
				// 已切换到另一个标签时丢弃这个回复
				if (current != 1) return;
				try {
					Log.i("Get 请求返回成功JSON值: ", content);
					if (!StringUtils.isEmpty(content)) {
						JSONObject jsonObj = new JSONObject(content);
			        	// Code 100 means success; any other code shows the server's "solution"
			        	// text.
			        	if (jsonObj.optInt("code") == 100) {
			        		JSONArray array = jsonObj.getJSONArray("results");
			        		
							// Appends rather than replaces, so the rows of page 2 follow those of
							// page 1.
							for (int i = 0; i < array.length(); i++) {
								driverObj = array.getJSONObject(i);
								driver = CommonUtil.fromJsonToJava(driverObj, Driver.class);
								mList.add(driver);
							}
							
							adapter.refreshAdapter(mList);
			        	} else {      		
			        		showToast(jsonObj.getString("solution"));
			        	}
					}
				

				} catch (Exception e) {
					// Any parse error, e.g. a missing "results" array, is shown as a toast.
					showToast(e.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				super.onFailure(statusCode, content, error);
				showToast(error.getMessage());
				// Rolls back so that the next footer pull retries the same page, e.g. a failed
				// page 3 sets 2 and the next pull asks for 3 again; page never drops below 1 here.
				if (page > 1) page--;
			}

			@Override
			public void onFinish() {
				super.onFinish();
				removeProgressDialog();
				// The same request serves header and footer pulls, so both indicators are closed.
				mAbPullToRefreshView.onHeaderRefreshComplete();
				mAbPullToRefreshView.onFooterRefreshComplete();
			}

		});
	}	
    
    public void sendRequestGetMyDriver(){
		Log.i("page",page + "");
		AbRequestParams aq =DConfig.getAbRequestParams("merchant.myDrivers");	
		// The merchant id from BaseApplication restricts the result to this merchant's drivers.
		aq.put("id", BaseApplication.getMerchant().getId()+"");
		aq.put("pageNo", page + "");
		AbHttpUtil.getInstance(this).post(DConfig.getUrl(),aq, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog();
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Driver driver;
				JSONObject driverObj;
				// Drops the reply if tab 1 became active while it was in flight.
				if (current != 0) return;
				try {
					Log.i("Get 请求返回成功JSON值: ", content);
					if (!StringUtils.isEmpty(content)) {
						JSONObject jsonObj = new JSONObject(content);
			        	if (jsonObj.optInt("code") == 100) {
			        		JSONArray array = jsonObj.getJSONArray("results");
			        		
							for (int i = 0; i < array.length(); i++) {
								driverObj = array.getJSONObject(i);
								driver = CommonUtil.fromJsonToJava(driverObj, Driver.class);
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

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				super.onFailure(statusCode, content, error);
				// Unlike the paged list, this handler changes no page number.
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
    
    
    
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
