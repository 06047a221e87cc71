/*
 * Lets the merchant rate and comment on an order and confirm that it is finished. The rating
 * listener keeps a whole-number score, and the confirm button opens a dialog whose positive action
 * calls sendrequest. sendrequest posts the "id" extra with the score and comment text to
 * "order.comfirmFinish". Code 100 closes the screen, while any other code shows the server's
 * "solution" text and stays.
 */
package com.belrenex.merchant.activity.order;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.ioc.AbIocView;
import com.belrenex.merchant.BaseActivity;
import com.belrenex.merchant.R;
import com.belrenex.merchant.config.DConfig;
import com.belrenex.merchant.utils.DialogUtil;
import com.belrenex.merchant.utils.LodingWaitUtil;
import com.belrenex.merchant.utils.StringUtils;

import org.json.JSONObject;

public class OrderFinishActivity extends BaseActivity implements View.OnClickListener{
	@AbIocView(id = R.id.title)
	private TextView title;
	@AbIocView(id = R.id.back_btn)
	private Button back_btn;
	@AbIocView(id = R.id.ratingBar)
	private RatingBar ratingbar;

	@AbIocView(id = R.id.comment_et)
	private EditText comment_et;
	@AbIocView(id = R.id.next_btn)
	private Button next_btn;
	
    public DialogUtil dialogUtil;
    private LodingWaitUtil lodingUtil;//等待框
    
    private String id;
    private String comment;
    /**
     * Stays null until the rating bar reports a change, and is sent as it is.
     */
    private String score;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_finish);
		initView();
	}
	
	private void initView(){
		dialogUtil = new DialogUtil(this);
		id = this.getIntent().getStringExtra("id");
		lodingUtil = new LodingWaitUtil(this);
		title.setText("确认完成");
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		
		next_btn.setOnClickListener(this);
		ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// 四舍五入为整数分
				score =""+(int)(rating+0.5);
				Log.i("score", score);
			}
		});
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_btn://确认
			// The request is sent only from the dialog's confirm action, and the dialog is closed
			// right after the request is queued.
			dialogUtil.comfirmDialog("是否确认此订单已结束？确认后您的账单款项会立即转到司机账户",new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					sendrequest();
					dialogUtil.cancel();
				}
			});
			break;
		case R.id.back_btn://返回
			this.finish();
			break;
		default:
			break;
		}
	}
	
	private void sendrequest(){
		AbRequestParams aq = DConfig.getAbRequestParams("order.comfirmFinish");
		// This screen sends the order under "orderId", whereas the detail screen's finish request
		// uses "id".
		aq.put("orderId", id);
		aq.put("score", score);
		// The comment is read from the field at send time, so edits made before confirming are
		// included.
		aq.put("comment", comment_et.getText().toString());
		AbHttpUtil.getInstance(this).post(DConfig.getUrl(), aq, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				super.onStart();
				lodingUtil.showAlertDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					Log.i("Get 请求返回成功JSON值: ", content);
					if (StringUtils.isEmpty(content)) {
						return;
					}
					JSONObject jsonObj = new JSONObject(content);
					int code = jsonObj.optInt("code");
					if (code == 100) {//请求成功
						// The toast is shown before finish() so the message stays visible after
						// the screen closes.
						showToast(jsonObj.getString("solution"));
						finish();
					} else {//请求失败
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
				// Closes the wait dialog opened in onStart.
				lodingUtil.cancelAlertDialog();
			}
		});
	}
}
