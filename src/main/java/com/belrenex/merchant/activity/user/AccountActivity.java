/*
 * Shows the merchant's recharge records as a paged list with pull-to-refresh. initView wires two
 * pulls: the header pull resets page to 1 and clears accountList, and the footer pull advances
 * page. It then fires the first request. sendRequestGetAccount posts the current page with the
 * merchant id and appends the parsed Account rows to accountList, which the adapter shares. The
 * page counter is the only paging state. It is raised before a footer request and lowered again
 * when that request fails, so the next pull asks for the same page.
 */
package com.belrenex.merchant.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.ioc.AbIocView;
import com.ab.view.pullview.AbPullToRefreshView;
import com.belrenex.merchant.BaseActivity;
import com.belrenex.merchant.BaseApplication;
import com.belrenex.merchant.R;
import com.belrenex.merchant.adapter.AccountAdapter;
import com.belrenex.merchant.config.DConfig;
import com.belrenex.merchant.entity.Account;
import com.belrenex.merchant.utils.CommonUtil;
import com.belrenex.merchant.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountActivity extends BaseActivity implements View.OnClickListener{
	@AbIocView(id = R.id.message_lv)
	private ListView mListView;
	@AbIocView(id = R.id.title)
	private TextView title;//标题
	@AbIocView(id = R.id.empty_tv)
	private TextView empty_tv;
	/**
	 * Page number sent as pageNo; it starts at 1 and the failure paths never lower it below 1.
	 */
	private int page=1;//分页页数
	@AbIocView(id = R.id.back_btn)
	private Button back_btn;
	@AbIocView(id = R.id.right_btn)
	private Button right_btn;
	private AbPullToRefreshView mAbPullToRefreshView; 
	private AccountAdapter adapter;
	/**
	 * Backing list shared with AccountAdapter; rows from each page are appended here, so it holds
	 * every page loaded since the last header refresh.
	 */
	private List<Account> accountList=new ArrayList<Account>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_activity);
        initView();
	}
	
	/**
	 * 初始化UI
	 */
	private void initView() {
		right_btn.setOnClickListener(this);
		title.setText("充值记录");
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		// Looked up by hand rather than through AbIocView, so it must be assigned before the
		// listeners below are attached.
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		adapter = new AccountAdapter(this, accountList);
		mListView.setAdapter(adapter);
		//顶部刷新监听
		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				//刷新的时候将页面变为1，将List清空
				page=1;
				accountList.clear();
				adapter.refreshAdapter(accountList);
				sendRequestGetAccount();
			}
		});
		//底部刷新监听
		mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(AbPullToRefreshView view) {
				// Raised before the request so pageNo names the next page; e.g. after pages 1 and
				// 2 are loaded, this asks for page 3.
				page++;
				sendRequestGetAccount();
			}
		});
		
		// Initial load of page 1 into the empty list, without any pull gesture.
		sendRequestGetAccount();
	}

	/**
	 * 请求网络
	 */
	private void sendRequestGetAccount() {
		AbRequestParams aq=DConfig.getAbRequestParams("chongzhi.list");
		aq.put("id", BaseApplication.getMerchant().getId()+"");
		aq.put("pageNo", page+"");
		Log.i("page",page+"");
		AbHttpUtil.getInstance(AccountActivity.this).post(DConfig.getUrl(), aq,  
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
                	//获取Json内数据，判断code值查询结果
                    Log.i("Get 请求返回成功JSON值: ", content);  
                    // An empty body leaves the list and page unchanged; only onFinish then runs.
                    if (StringUtils.isEmpty(content)) {
                    }else{
                        JSONObject jsonObj = new JSONObject(content);
                        int code = jsonObj.optInt("code");
                        // Only code 100 is treated as success; results is read with getJSONArray,
                        // so a missing key throws and is shown through the catch below.
                        if(code==100){
                        	JSONArray array=jsonObj.getJSONArray("results");
                            for (int i = 0; i < array.length(); i++) {
                            	JSONObject accountObj=array.getJSONObject(i);
                            	Account account=CommonUtil.fromJsonToJava(accountObj, Account.class);
                            	// Rows are appended, not replaced, so a footer load puts page N
                            	// after the rows of pages 1 to N-1.
                            	accountList.add(account);
                            }
                            adapter.refreshAdapter(accountList);
                            // The empty message only shows when the first page returns no rows; an
                            // empty later page keeps the earlier rows visible.
                            if(page==1&&accountList.size()==0){
                            	empty_tv.setVisibility(View.VISIBLE);
                            	mListView.setVisibility(View.GONE);
                            }else{
                            	empty_tv.setVisibility(View.GONE);
                            	mListView.setVisibility(View.VISIBLE);
                            }
                        }else{
                        	// 加载失败的页下次重新加载
                        	if (page > 1) page--;
                        	showToast(jsonObj.getString("solution"));
                        }
                    } 
                } catch (Exception e) { 
                	// Parse errors, including a missing results or solution key, end here without
                	// lowering page.
                	showToast(e.getMessage());
                } 
            }  
          @Override  
            public void onFailure(int statusCode, String content,  
                    Throwable error) {                           
                super.onFailure(statusCode, content, error);  
               showToast(error.getMessage());  
               // Undoes the footer's page++ so the failed page is asked for again; page 1 stays 1,
               // as after a failed header refresh.
               if (page > 1) page--;
            }  
          @Override  
            public void onFinish() {
                // 完成后调用，失败，成功  
                super.onFinish(); 
                removeProgressDialog(); 
                //刷新完毕消失刷新条
                mAbPullToRefreshView.onHeaderRefreshComplete();
                // Both indicators are closed whichever gesture started the request, and also after
                // the initial load.
                mAbPullToRefreshView.onFooterRefreshComplete();
            }  
        }); 
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back_btn:
			this.finish();
			break;
		case R.id.right_btn:
			// Starts a fresh AccountActivity and finishes this one, which reloads from page 1.
			Intent intent=new Intent(this,AccountActivity.class);
			startActivity(intent);
			this.finish();
			break;
		default:
			break;
		}
	}
}
