/*
 * Lets the logged-in merchant change the password. onClick runs isValid on the three fields and
 * only then calls sendchangepassrequest, which posts the merchant's mobile number as loginName
 * along with the old and new passwords. isValid stores the field text in mCurrentPass and
 * mNewPass, so it must run before the request reads them. On success, every activity is removed,
 * the saved-login flag is turned off through spUtil, and the login screen is started.
 */
package com.belrenex.merchant.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.ioc.AbIocView;
import com.belrenex.merchant.ActivityTack;
import com.belrenex.merchant.BaseActivity;
import com.belrenex.merchant.BaseApplication;
import com.belrenex.merchant.R;
import com.belrenex.merchant.config.DConfig;
import com.belrenex.merchant.utils.SharePreferenceUtil;
import com.belrenex.merchant.utils.StringUtils;

import org.json.JSONObject;

public class ChangePassActivity extends BaseActivity implements View.OnClickListener {

	@AbIocView(id=R.id.currentpass_et)
	private EditText currentpass_et;
	@AbIocView(id=R.id.newpass_et)
	private EditText newpass_et;
	@AbIocView(id=R.id.newpass_confirm_et)
	private EditText newpass_confirm_et;	
	@AbIocView(id=R.id.title)
	private TextView title;
	@AbIocView(id=R.id.back_btn)
	private Button back;
	@AbIocView(id = R.id.submit_btn)
	private Button submit_btn;
	
	/**
	 * Filled by isValid from the fields and read later by sendchangepassrequest; the values stay
	 * from the last submit until the next one.
	 */
	private String mCurrentPass;
	private String mNewPass;
	private String mNewPassConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepass);
		// Must be set here, before a success response in sendchangepassrequest uses it.
		spUtil=new SharePreferenceUtil(this, "DATA_YIXING");
		initview();
	}
	
	private void initview() {
		title.setText("修改密码");
		submit_btn.setOnClickListener(this);
		back.setOnClickListener(this);		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			break;
		case R.id.submit_btn:
			if (isValid()) {
				sendchangepassrequest();
			}
			break;

		default:
			break;
		}
	}
	public boolean isValid() {
		// Checks run in order and only the first failing one shows a toast; the result stays false
		// unless all of them pass.
		boolean isValid=false;
		mCurrentPass = currentpass_et.getText().toString();
		mNewPass = newpass_et.getText().toString();
		mNewPassConfirm = newpass_confirm_et.getText().toString();
		// The current password is not trimmed, so a field holding only spaces passes this check.
		if (mCurrentPass.equals("")) {
			showToast("请输入当前密码！");
		} else if (mNewPass.equals("")) {
			showToast("请输入新密码！");
		} else if (mNewPass.length() <= 5) {
			showToast("密码不能为空，且长度大于5");
		} else if (mNewPass.equals(mCurrentPass)) {
			showToast("新旧密码一样，请输入新密码！");
		}else if (!mNewPass.equals(mNewPassConfirm)) {
			showToast("新密码两次输入不一致，请重新输入！");
		}else{
			isValid=true;
		}
		return isValid;
		
	}
	private void sendchangepassrequest() {
		AbRequestParams aq=DConfig.getAbRequestParams("user.setNewPwd");
		// The login name sent is the merchant's mobile number.
		aq.put("loginName", BaseApplication.getMerchant().getMobile());
		aq.put("oldPwd", mCurrentPass);
		aq.put("newPwd", mNewPass);
		AbHttpUtil.getInstance(ChangePassActivity.this).post(DConfig.getUrl(), aq,  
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
	                    Log.i("Get 请求返回成功JSON值: ", content);  
	                    if (StringUtils.isEmpty(content)) {
	                    }else{
	                        JSONObject jsonObj = new JSONObject(content);
	                        int code = jsonObj.optInt("code");
	                        if(code==100){
	                            Log.i("结果", String.valueOf(jsonObj));
	                        	showToast("修改成功，请重新登录！");
	                        	// All open activities are removed before login starts, so back
	                        	// does not return to the logged-in screens.
	                        	ActivityTack.getInstanse().removeAllActivity();
	                        	// Clears the saved-login flag in the DATA_YIXING preferences
	                        	// before the login screen starts.
	                        	spUtil.setIsSave(false);
	                        	Intent intent=new Intent(ChangePassActivity.this,LoginActivity.class);
	                        	startActivity(intent);                    	
	                        }else if(code==101){
	                        	showToast("当前密码输入错误，请重新输入！");
	                        }else{
	                        	showToast(jsonObj.getString("solution"));
	                        }
	                    } 
	                } catch (Exception e) {  
	                     
	                    // JSON errors, such as a missing solution key, are shown as a toast.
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
	            }  
	        });    
	}
	

}
