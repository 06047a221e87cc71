/*
 * Shows the logged-in merchant's notices in a paged pull-to-refresh list loaded from the server
 * with the "notice.list" action. A header pull, a tab switch, a single delete, a clear-all or a
 * return with MESSAGE_DETAIL_CODE resets page to 1, empties messageList and requests again, while
 * a footer pull advances page and appends the next batch. The page counter, messageList and
 * adapter are shared between UI handlers and request callbacks. Tapping an item routes by its
 * type, and a long press deletes one notice.
 */
package com.belrenex.merchant.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.ioc.AbIocView;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.pullview.AbPullToRefreshView.OnFooterRefreshListener;
import com.ab.view.pullview.AbPullToRefreshView.OnHeaderRefreshListener;
import com.belrenex.merchant.BaseActivity;
import com.belrenex.merchant.BaseApplication;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.WelcomActivity;
import com.belrenex.merchant.activity.common.WebViewActivity;
import com.belrenex.merchant.activity.order.OrderDetailActivity;
import com.belrenex.merchant.adapter.MessageListAdapter;
import com.belrenex.merchant.config.DConfig;
import com.belrenex.merchant.entity.Message;
import com.belrenex.merchant.utils.CommonUtil;
import com.belrenex.merchant.utils.DialogUtil;
import com.belrenex.merchant.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements
		OnClickListener,OnItemClickListener,OnItemLongClickListener {
	@AbIocView(id = R.id.back_btn)
	Button back_btn;
	@AbIocView(id = R.id.back_btn)
	private Button back;
	@AbIocView(id = R.id.right_btn)
	private Button messageclear_btn;
	@AbIocView(id = R.id.message_left_rb)
	private RadioButton message_left;
	@AbIocView(id = R.id.message_right_rb)
	private RadioButton message_right;
	@AbIocView(id = R.id.title)
	private TextView title;
	@AbIocView(id = R.id.empty_message_tv)
	private TextView empty_tv;
	@AbIocView(id = R.id.message_lv)
	private ListView mListView;
	/**
	 * Holds the objId of the most recently tapped item, used to build that tap's intent extras.
	 */
	public String msgObjId;
	private MessageListAdapter adapter;
	private AbPullToRefreshView mAbPullToRefreshView;
	private DialogUtil dialogUtil;
	List<RadioButton> btns = new ArrayList<RadioButton>();
	/**
	 * 1-based page number sent as pageNo; each footer pull increments it and every full reload
	 * resets it to 1.
	 */
	private int page=1;
	/**
	 * 0 for the left tab and 1 for the right, written only by setBtnStatus.
	 */
	public int current=0;
    /**
     * Copied from the "count" field of the last successful list response and used to gate the
     * clear-all dialog; it stays 0 until the first response arrives.
     */
    private int mUnRead=0;
	/**
	 * The same list instance is handed to the adapter; pages are appended to it and reloads clear
	 * it in place.
	 */
	private List<Message> messageList=new ArrayList<Message>();
	
	private static final int MESSAGE_DETAIL_CODE = 1;// 通知消息列表
	/**
	 * Notice pages for type-5 items are addressed as baseUrlBegin + objId + baseUrlEnd.
	 */
	private String baseUrlBegin = "http://www.merchant-site.example/m/article-";
	private String baseUrlEnd = ".html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_list_activity);
		dialogUtil=new DialogUtil(this);
		initview();
	}
	private void initview(){
		// The screen is wired only when a merchant with a user id exists; otherwise WelcomActivity
		// is started and no listeners or requests are set up here.
		if (BaseApplication.getMerchant() != null && BaseApplication.getMerchant().getUserId()!= null) 
		{
		    back.setOnClickListener(this);
		    message_left.setOnClickListener(this);
		    message_right.setOnClickListener(this);
		    messageclear_btn.setOnClickListener(this);
		    btns.add(message_left);
		    btns.add(message_right);
			title.setText("通知中心");
			messageclear_btn .setVisibility(View.VISIBLE);
			messageclear_btn.setText("一键清空");
			adapter=new MessageListAdapter(this, messageList);
			mListView.setAdapter(adapter);
			mListView.setOnItemClickListener(this);
			mListView.setOnItemLongClickListener(this);
	        //下拉刷新控件
			mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
			mAbPullToRefreshView.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
				@Override
				public void onHeaderRefresh(AbPullToRefreshView view) {
					// Resetting the page and emptying the list before the request makes the
					// response replace the list instead of appending to it.
					page = 1;
					messageList.clear();
					adapter.refreshAdapter(messageList);
					sendRequestGetNotice();
				}
			});
			mAbPullToRefreshView.setOnFooterRefreshListener(new OnFooterRefreshListener() {
				@Override
				public void onFooterRefresh(AbPullToRefreshView view) {
					// The page is advanced before the request and stepped back if the request
					// fails.
					page++;
					sendRequestGetNotice();
				}
			});
			// Initial load of page 1.
			sendRequestGetNotice();
		}else {
				startActivity(new Intent(getApplicationContext(),WelcomActivity.class));
		}
	}
	/**
	 * Posts the merchant's userId and the current page. On code 100 each parsed result is appended
	 * to messageList and the adapter is refreshed. Any other code toasts the server's "solution"
	 * text, and a parse exception toasts its message.
	 */
	public void sendRequestGetNotice() {
		
        AbRequestParams params = DConfig.getAbRequestParams("notice.list");
        params.put("userId", ""+BaseApplication.getMerchant().getUserId());
        params.put("pageNo",page+"");
		AbHttpUtil.getInstance(MessageActivity.this).post(DConfig.getUrl(), params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog();
			}
			@Override
			public void onSuccess(int statusCode, String strResult) {
				super.onSuccess(statusCode, strResult);
				try {
					Log.i("Get 请求返回成功JSON值: ", strResult);
					if (!StringUtils.isEmpty(strResult)) {
						JSONObject jsonObj = new JSONObject(strResult);
						if (jsonObj.optInt("code") == 100) {
							mUnRead=jsonObj.getInt("count");
								JSONArray jsonArray = jsonObj.getJSONArray("results");
								//自定义的解析
								for(int i=0;i<jsonArray.length();i++){
									JSONObject jsonOBJ = jsonArray.getJSONObject(i);
									Message message = CommonUtil.fromJsonToJava(
											jsonOBJ, Message.class);
									Log.i("------message-------", message.getContent()
											.toString());
									messageList.add(message);
								}
								Log.i("------oslist-------", messageList.toString());
								adapter.refreshAdapter(messageList);
							// The empty view shows only when the first page is empty; for example,
							// page 3 returning no rows keeps the earlier rows visible.
							if (page==1&&messageList.size()==0){
								empty_tv.setVisibility(View.VISIBLE);
								mListView.setVisibility(View.GONE);
							}else {
								empty_tv.setVisibility(View.GONE);
								mListView.setVisibility(View.VISIBLE);
							}
						}else{
							showToast(jsonObj.getString("solution"));
						}
					}
				} catch (Exception e) {
					showToast(e.getMessage());
				}
			}
			@Override
			public void onFailure(int statusCode, String content, Throwable error){
				super.onFailure(statusCode, content, error);
				showToast(error.getMessage());
				// Undoes the footer increment so the next footer pull retries the same page; page
				// never drops below 1 here.
				if (page > 1) page--;
			}
			@Override
			public void onFinish() {
				super.onFinish();
				removeProgressDialog();
				// Both completion calls run whichever pull started the request, so neither refresh
				// indicator is left spinning.
				mAbPullToRefreshView.onHeaderRefreshComplete();
				mAbPullToRefreshView.onFooterRefreshComplete();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn:
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.right_btn:
	            // Clearing is offered only when the last list response reported a nonzero count.
	            if(mUnRead==0){
	            	showToast("您当前没有未读通知！");
	            }else{
			        dialogUtil.comfirmDialog("确定清空所有通知？", new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The list is emptied locally at once, before the server answers; a
							// successful clear then reloads page 1.
							sendclearrequest();
							dialogUtil.cancel();
							messageList.clear();
							adapter.refreshAdapter(messageList);
						}
			        });
	            }
				break;
			case R.id.message_left_rb:
				Log.i("currentid","0");
				// Switching tabs reloads from page 1 through setBtnStatus; the clear button is
				// shown only on the left tab.
				setBtnStatus(0);
				messageclear_btn .setVisibility(View.VISIBLE);
				break;
			case R.id.message_right_rb:
				setBtnStatus(1);
				messageclear_btn.setVisibility(View.INVISIBLE);
				Log.i("currentid","1");
				break;
            default:
				break;
			}
		}
	/**
	 * Posts "notice.delAll" with the merchant's user id as "id". Code 100 reloads page 1, code 101
	 * toasts a failure, and other codes show nothing.
	 */
	private void sendclearrequest(){
		AbRequestParams params = DConfig.getAbRequestParams("notice.delAll");
		params.put("id", ""+BaseApplication.getMerchant().getUserId());
		AbHttpUtil.getInstance(MessageActivity.this).post(DConfig.getUrl(), params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog();
			}
			@Override
			public void onSuccess(int statusCode, String strResult) {
				super.onSuccess(statusCode, strResult);
				try {
					Log.i("Get 请求返回成功JSON值: ", strResult);
					if (!StringUtils.isEmpty(strResult)) {
						JSONObject jsonObj = new JSONObject(strResult);
					    int	code=jsonObj.optInt("code");
						if (code == 100) {
							Log.i("结果", String.valueOf(jsonObj));
							showToast("已清空所有通知！");
							// The dialog handler has already cleared messageList, so this reload
							// starts from an empty list.
							page = 1;
							sendRequestGetNotice();
						}else if(code == 101){
							showToast("操作失败！");
						}
					}
				} catch (Exception e) {
					showToast(e.getMessage());
				}
			}
			@Override
			public void onFailure(int statusCode, String content, Throwable error){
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Type 3 opens the order detail, passing objId as the "id" extra; type 5 opens the notice's
		// page in WebViewActivity; unlisted types do nothing.
		int msgType=messageList.get(position).getType();
		// position indexes messageList directly because the adapter was built on that same list.
		msgObjId = messageList.get(position).getObjId();
		Intent intent = null;
		switch (msgType) {
            case 3:
                intent=new Intent(this,OrderDetailActivity.class);
                intent.putExtra("id", msgObjId);
                startActivity(intent);
                break;
            case 5:
                intent = new Intent(this, WebViewActivity.class);
                Log.i("url", baseUrlBegin + msgObjId + baseUrlEnd);
                intent.putExtra("url", baseUrlBegin + msgObjId + baseUrlEnd);
                intent.putExtra("title", "活动信息");
                startActivity(intent);
                break;
			default:
				break;
		}
	}
	/**
	 * Checks exactly one of the two radio buttons, then reloads the list from page 1.
	 */
	private void setBtnStatus(int status) {
		current = status;
		if (current == 0) {
			message_left.setChecked(true);
			message_right.setChecked(false);
		} else {
			message_left.setChecked(false);
			message_right.setChecked(true);
		}
		page=1;
		messageList.clear();
		adapter.refreshAdapter(messageList);
		sendRequestGetNotice();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
         // Only MESSAGE_DETAIL_CODE triggers a reload, and resultCode is not checked.
         switch (requestCode) {
            case MESSAGE_DETAIL_CODE:
            	page=1;
        		messageList.clear();
        		adapter.refreshAdapter(messageList);
        		sendRequestGetNotice();
               break;
         }
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
								   int position, long id) {
		// The notice's title is shown on a second line of the confirmation text.
		dialogUtil.comfirmDialog("是否要删除该条通知？\n"+messageList.get(position).getTitle(), new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogUtil.cancel();
				// The id is read from messageList at the moment of confirmation, using the
				// position captured at the long press.
				sendDelRequest("" + messageList.get(position).getId());
			}
		});
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}

	/**
	 * Asks the server to delete one notice by its id; code 100 reloads the list from page 1.
	 */
	private void sendDelRequest(String id){
		AbRequestParams params = DConfig.getAbRequestParams("notice.del");
		params.put("id", id);
		AbHttpUtil.getInstance(MessageActivity.this).post(DConfig.getUrl(), params, new JsonResponseListener() {
			@Override
			protected void onJson(JSONObject jsonObj) throws Exception {
				if (jsonObj.optInt("code") == 100) {
					showToast("已删除该通知！");
					page = 1;
					messageList.clear();
					adapter.refreshAdapter(messageList);
					sendRequestGetNotice();
				} else {
					// Any code other than 100 toasts the server's "solution" text and leaves the
					// list unchanged.
					showToast(jsonObj.getString("solution"));
				}
			}
		});
	}
}
