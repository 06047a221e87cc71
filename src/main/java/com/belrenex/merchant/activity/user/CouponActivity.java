/*
 * Lets a merchant redeem a coupon number and shows the account balance. onCreate wires the back
 * and next buttons and requests the balance. The next button sends the entered number to
 * coupon.use, and code 100 triggers a fresh balance request. A balance response with code 100
 * stores the value on the shared merchant object and displays it with a ￥ prefix.
 */
package com.belrenex.merchant.activity.user;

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
import com.belrenex.merchant.BaseActivity;
import com.belrenex.merchant.BaseApplication;
import com.belrenex.merchant.R;
import com.belrenex.merchant.config.DConfig;
import com.belrenex.merchant.utils.LodingWaitUtil;
import com.belrenex.merchant.utils.StringUtils;

import org.json.JSONObject;

/**
 * 优惠卷录入界面
 */
public class CouponActivity extends BaseActivity implements View.OnClickListener{
	@AbIocView(id = R.id.back_btn)
	private Button back_btn;
	@AbIocView(id = R.id.next_btn)
	private Button next_btn;
	@AbIocView(id = R.id.title)
	private TextView title;
	@AbIocView(id = R.id.balance_tv)
	private TextView balance_tv;
	@AbIocView(id = R.id.coupon_et)
	private EditText coupon_et;
	/**
	 * Its dialog is shown while a coupon request runs and cancelled in that request's onFinish.
	 */
	private LodingWaitUtil lodingUtil;
	/**
	 * The coupon number as typed, sent as couponNum.
	 */
	private String num;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_activity);
		title.setText("优惠劵");
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		next_btn.setOnClickListener(this);
		lodingUtil = new LodingWaitUtil(this);
		// The balance is fetched when the screen opens, and again after a coupon is used.
		sendRequestBalanceRefresh();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.next_btn:
				num = coupon_et.getText().toString();
				// Only an empty string is rejected. The text is not trimmed, so input made only of
				// spaces is sent as is.
				if(num.equals("")){
					showToast("请输入优惠劵号码！");
				}else{
					sendrequest();
				}
				break;
			case R.id.back_btn:
				finish();
				break;
			default:
				break;
		}
	}
	/**
     * 发送请求使用优惠劵
     */
    private void sendrequest() {
        // The merchant id comes from BaseApplication.getMerchant(), so a merchant must already be
        // set there.
        AbRequestParams aq = DConfig.getAbRequestParams("coupon.use");
        aq.put("merchantId", "" + BaseApplication.getMerchant().getId());
        aq.put("couponNum", num);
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
                        // Code 100 shows the message field and refreshes the balance; any other
                        // code shows the solution field instead.
                        if(jsonObj.optInt("code") == 100){
                        	showToast(jsonObj
        							.getString("message"));
                        	sendRequestBalanceRefresh();
                        }else{
                        	showToast(jsonObj
        							.getString("solution"));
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
            }
        });
    }
    /**
	 * 刷新账户余额
	 */
	private void sendRequestBalanceRefresh() {
		// On code 100 the solution field carries the balance string.
		AbRequestParams aq = DConfig.getAbRequestParams("merchant.refreshBalance");
		aq.put("id", "" + BaseApplication.getMerchant().getId());
		AbHttpUtil.getInstance(this).post(DConfig.getUrl(), aq, new AbStringHttpResponseListener() {
			public void onStart() {
				super.onStart();
			}

			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					Log.i("Get 请求返回成功JSON值: ", content);
					if (!StringUtils.isEmpty(content)) {
						JSONObject jsonObj = new JSONObject(content);
						if (jsonObj.optInt("code") == 100) {
							String balance = jsonObj.getString("solution");
							// Stored on the merchant from BaseApplication.getMerchant() as well as
							// shown on screen.
							BaseApplication.getMerchant().setBalance(balance);
							balance_tv.setText("￥" + balance);
						} else
							showToast(jsonObj.getString("solution"));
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
				removeProgressDialog();
			}
		});
	}
}
