/*
 * Shows the home screen: a sliding image banner filled from a server request and four buttons that
 * open other screens or offer a phone call. onCreate sets the layout, sizes the banner to the
 * screen and sends a "link.list" request. On a reply with code 100, each result becomes a Link
 * appended to linkList, and initScrollData then turns each link into one banner page and starts
 * playback. The Back key must be pressed twice within 3 seconds to exit, using the isWaitingExit
 * flag shared between onKeyDown and a timer task.
 */
package com.belrenex.merchant.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.ioc.AbIocView;
import com.ab.view.sliding.AbSlidingPlayView;
import com.belrenex.merchant.ActivityTack;
import com.belrenex.merchant.BaseActivity;
import com.belrenex.merchant.BaseApplication;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.common.PayDemoActivity;
import com.belrenex.merchant.config.DConfig;
import com.belrenex.merchant.config.Macro;
import com.belrenex.merchant.entity.Link;
import com.belrenex.merchant.entity.SearchEntity;
import com.belrenex.merchant.utils.CommonUtil;
import com.belrenex.merchant.utils.DialogUtil;
import com.belrenex.merchant.utils.StringUtils;
import com.belrenex.merchant.widget.FingerprintButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主界面Activity
 * 
 */
public class IndexActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Request code matched in onActivityResult; a result with this code and RESULT_OK is read as a
	 * SearchEntity.
	 */
	private static final int REQUEST_GETADDRESS_CODE = 1001;
	private LayoutInflater inflate;
	
	/** 图片滚动组件*/
	private AbSlidingPlayView mSlidingPlayView;
	
	/**绑定布局中某个组件ID*/
	@AbIocView(id = R.id.home_goods_btn)
	private FingerprintButton goodsBtn;
	
	@AbIocView(id = R.id.home_order_btn)
	private FingerprintButton orderBtn;
	
	@AbIocView(id = R.id.home_btn_me)
	private FingerprintButton  homeBtnMe;	
	
	@AbIocView(id = R.id.kefu_fbtn)
	private FingerprintButton  kefuBtn;	
	
	/**
	 * Filled only by the banner request's success handler and read by initScrollData, so it holds
	 * the banner entries in server order.
	 */
	private List<Link> linkList = new ArrayList<Link>();
	

	private DialogUtil dialogUtil;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//布局加载
		setContentView(R.layout.home);
		
		inflate = this.getLayoutInflater();		
		
		dialogUtil = new DialogUtil(this);
		//幻灯片
		initGallaryView();
		
		//视图处理
		initView();
	}
	

	private void initView() {
		homeBtnMe.setOnClickListener(this);
		orderBtn.setOnClickListener(this);
		goodsBtn.setOnClickListener(this);
		kefuBtn.setOnClickListener(this);
		
	}
	
	/**
	 * 功能：主界面上方滚动图片
	 */
	private void initGallaryView() {
		// Integer arithmetic multiplies before dividing, so a 1920-pixel screen height gives
		// 1920*2/5 = 768 pixels of banner height and full screen width.
		int disHeight = screenHeight * 2/5;
		
		//轮播图片组件
		mSlidingPlayView = (AbSlidingPlayView) findViewById(R.id.mAbSlidingPlayView);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth,disHeight);
		mSlidingPlayView.setLayoutParams(params);
		//设置指示条的位置
		mSlidingPlayView.setNavHorizontalGravity(Gravity.CENTER);
		
		//发送请求获取滚动图片信息
		sendRequestGetScrollData();
	}
	
	private void initScrollData(){
		// Adds one page per link; with an empty result list no page is added, but playback is
		// still started.
		for(Link link : linkList){
			View mPlayView = inflate.inflate(R.layout.play_view_item, null);
			ImageView mPlayImage = (ImageView) mPlayView.findViewById(R.id.mPlayImage);
			TextView mTextView = (TextView) mPlayView.findViewById(R.id.mPlayText);
			BaseApplication.mInstance.display(link.getImage(), mPlayImage, R.drawable.img_404);
			mTextView.setText(link.getTitle());
			mSlidingPlayView.addView(mPlayView);
		}
		mSlidingPlayView.startPlay();
	}
	
	private boolean isWaitingExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press only shows a toast and arms isWaitingExit; a second press while it
		// is still set exits through ActivityTack. Returning true consumes the key, so the
		// activity is not closed by the default Back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isWaitingExit) {
				isWaitingExit = false;
				ActivityTack.getInstanse().exit();
			} else {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				isWaitingExit = true;

				// A new Timer is made on each arming press; after 3000 ms its task clears the flag
				// and cancels its own timer so the timer thread ends.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						isWaitingExit = false;
						timer.cancel();
					}
				}, 3000);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// The order and "me" buttons both open MainActivity and differ only in the "flag" extra
		// ("0" vs "2"); the goods button opens PayDemoActivity with "1".
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.home_order_btn://订单
			intent.setClass(this, MainActivity.class);
			intent.putExtra("flag", "0");
			startActivity(intent);
			break;
		case R.id.home_goods_btn:
			intent.setClass(this, PayDemoActivity.class);
			intent.putExtra("flag", "1");
			startActivity(intent);
			break;
		case R.id.home_btn_me:
			intent.setClass(this, MainActivity.class);
			intent.putExtra("flag", "2");
			startActivity(intent);
			break;
		case R.id.kefu_fbtn:{
			// Shows a confirm dialog first; only the confirm button builds the intent, and it
			// closes the dialog after starting the dialer.
			dialogUtil.comfirmDialog("确定拨打电话" + Macro.KEFU_PHONE, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_DIAL with a "tel:" URI opens the dialer with the number filled in; it
					// does not place the call itself.
					Intent dialIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + Macro.KEFU_PHONE));
					dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(dialIntent);
					dialogUtil.cancel();
				}
			});
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * 发送请求获取滚动图片信息
	 */
	private void sendRequestGetScrollData() {
		
		//绑定参数
		AbRequestParams aq = DConfig.getAbRequestParams("link.list");
		// Adds "id" = "19" to the "link.list" request built by DConfig.
		aq.put("id", "19");
		
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.post(DConfig.getUrl(), aq, new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {
				super.onStart();
				// The progress dialog shown here is removed in onFinish.
				showProgressDialog();
			}
		
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					Log.i("Get 请求返回成功JSON值: ", content);
					// An empty reply returns without touching linkList, so the banner stays
					// without pages.
					if(StringUtils.isEmpty(content)){
						return;
					}
					JSONObject jsonObj = new JSONObject(content);
					
					// Only code 100 fills the banner; any other code shows the reply's "solution"
					// text. A missing "results" array or a bad entry throws, and the exception
					// message is shown instead.
					if(jsonObj.optInt("code") == 100){
						
						JSONArray array = jsonObj.getJSONArray("results");
						for(int i = 0;i<array.length();i++){		
							
							JSONObject linkJson = array.getJSONObject(i);							
							Link link = CommonUtil.fromJsonToJava(linkJson, Link.class);
							
							linkList.add(link);
						}						
						/***
						 * 注入图片滚动快照
						 */
						initScrollData();
						
					}else{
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
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Other request codes, and this one with a result other than RESULT_OK, are ignored.
		switch (requestCode) {
			case REQUEST_GETADDRESS_CODE: {
				if (resultCode == RESULT_OK) {
					Bundle b = data.getExtras();
					SearchEntity entity = (SearchEntity) b.getSerializable("searchEntity");
					showToast(entity.toString());
				}
				break;
			}
			default:
				break;
		}
	}
}
