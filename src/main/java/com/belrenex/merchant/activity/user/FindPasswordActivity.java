/*
 * Resets a merchant's password by checking a code tied to a mobile number. Sending a code
 * remembers the number it was sent to and, once the server reports success, starts a 60-second
 * countdown that locks the send button. Submit checks the number's format, that a code was sent
 * and entered, that the number is unchanged and that the password is at least 6 characters, then
 * posts "user.modpwd". On success the countdown is cancelled and the screen closes. Pressing back
 * twice within 3 seconds leaves the screen.
 */
package com.belrenex.merchant.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.ioc.AbIocView;
import com.belrenex.merchant.BaseActivity;
import com.belrenex.merchant.R;
import com.belrenex.merchant.config.DConfig;
import com.belrenex.merchant.config.Macro;
import com.belrenex.merchant.utils.CommonUtil;
import com.belrenex.merchant.utils.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 找回密码
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Log tag used when the code request parameters are logged.
	 */
	private static final String tag = "----RegisterActivity-----";
	
	
	@AbIocView(id = R.id.title)         private	TextView titleTv;
	@AbIocView(id = R.id.mobile_et)     private EditText mobileEt;
	@AbIocView(id = R.id.password_et)     private EditText passwordEt;
	@AbIocView(id = R.id.checkcode_et)     private EditText checkcodeEt;
	@AbIocView(id = R.id.send_code_btn)     private Button sendCodeBtn;	
	@AbIocView(id = R.id.submit_btn)     private Button submit_btn;	
	
	private String mobile = "";
	private String password = "";
	private String checkCode = null;   //验证码发送成功后不为 null，验证码由服务器校验
	private String checkCodeMobile = null;	//发送验证码时将当时的手机号保存下来
	
	private boolean isWaitingExit = false;//是否等待再按一次退出
	/**
	 * Started by a successful code request and cancelled by a successful reset.
	 */
	private TimeCount time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password_activity);
		initView();
	}
	
	private void initView(){
		
		  titleTv.setText("找回密码");
	  
          submit_btn.setOnClickListener(this);
          sendCodeBtn.setOnClickListener(this);
          

          // 60,000 ms in 1,000 ms steps; each tick shows whole seconds left by integer division,
          // e.g. 42,500 ms shows "42".
          time = new TimeCount(60000, 1000);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back_btn: // 返回
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.submit_btn:
			sendRequestModPwd();
			break;
		case R.id.send_code_btn:
			sendRequestGetCheckCode();
			break;

		default:
			break;
		}
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {    
        super.onActivityResult(requestCode, resultCode, data);    
    }
	
	/**
	 * 修改密码
	 */
	private void sendRequestModPwd() {
		mobile = String.valueOf(mobileEt.getText()).trim();
		password = String.valueOf(passwordEt.getText()).trim();
		String input_checkcode = String.valueOf(checkcodeEt.getText()).trim();
		// Checks run in order and only the first failure is shown, e.g. a valid number with no
		// code sent yet gets the second message.
		if(!CommonUtil.isMobile(mobile)){
			showToast("请输入正确的手机号");
		}else if((checkCode == null || StringUtils.isEmpty(input_checkcode))){
			showToast("输入的验证码不正确");
		}
		else if(checkCodeMobile == null ||!checkCodeMobile.equals(mobile)){
			showToast("手机号与发送验证码时的手机不一致");
		}
		else if (password.trim().length() <= 5) {
			showToast("密码不能为空，且长度大于5");
		}else {
			
			AbRequestParams aq =DConfig.getAbRequestParams("user.modpwd");
	        aq.put("loginName", mobile);
	        aq.put("password", password);
	        aq.put("userType", Macro.MERCHANT_USER_TYPE);
	        aq.put("code", input_checkcode);
	        AbHttpUtil.getInstance(this).post(DConfig.getUrl(),aq, new AbStringHttpResponseListener() {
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
				        	// Cancelling stops further countdown callbacks on the send button
				        	// before the activity finishes.
				        	if (jsonObj.optInt("code") == 100) {				        		
				        		showToast(jsonObj.optString("solution"));
				        		time.cancel();
				        		finish();
				        	} else {
				        		// Errors here come under "solution", while the code request reads
				        		// "message".
				        		showToast(jsonObj.optString("solution"));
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
				}

			});
		}
	}

	
	/**
	 * 获取验证码
	 */
	private void sendRequestGetCheckCode(){
		mobile = String.valueOf(mobileEt.getText()).trim();
		if(!CommonUtil.isMobile(mobile)){
			showToast("请输入正确的手机号");
		}
		else{
			// Saved before the reply arrives, so the later comparison uses the last number a code
			// was requested for, even if that request fails.
			checkCodeMobile = mobile;
			
			AbRequestParams aq =DConfig.getAbRequestParams("common.sendCheckCode");
			aq.put("phone", mobile);
	        Log.i(tag, aq.toString());
	        AbHttpUtil.getInstance(this).post(DConfig.getUrl(),aq, new AbStringHttpResponseListener() {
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
				        		// The value itself is never compared; being non-null (optString
				        		// gives "" when the key is absent) marks that a code was sent.
				        		checkCode = jsonObj.optString("solution");
				        		showToast("验证码发送成功");
				        		// The button turns unclickable from the first tick until onFinish.
				        		time.start();
				        	} else {
				        		showToast(jsonObj.optString("message"));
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
				}

			});
		}
	}
	
	/**
	 * 返回键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key so the default back handling does not run.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键
			if (isWaitingExit) { // 判断标记变量，若为true 再次按下返回键，退出当前页面
				isWaitingExit = false;
				finish();
			} else {
				// 3秒之内再次按下返回键，退出当前页面
				Toast.makeText(this, "查看手机验证码不要离开当前页面,可按HOME键查看,再按一次退出当前页面", Toast.LENGTH_SHORT).show();
				isWaitingExit = true;
				// The Timer clears the flag after 3,000 ms on its own thread and cancels itself so
				// that thread ends; each first press creates a new Timer.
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
			// Other keys keep their default handling.
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}
	
	/*********************************获取验证码相关**********************************************/
	
	
	
	class TimeCount extends CountDownTimer {  
		  
        public TimeCount(long millisInFuture, long countDownInterval) {  
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔  
        }  
      
        @Override  
        public void onFinish() {//计时完毕时触发  
        	// Makes the button clickable again with a new label so another code can be requested.
        	sendCodeBtn.setText("重新验证");
        	sendCodeBtn.setClickable(true);
        }  
      
        @Override  
        public void onTick(long millisUntilFinished){//计时过程显示  
        	// Set on every tick so the button stays locked for the whole countdown.
        	sendCodeBtn.setClickable(false);
        	sendCodeBtn.setText(millisUntilFinished / 1000+"秒");  
        }  
    } 
	
}
