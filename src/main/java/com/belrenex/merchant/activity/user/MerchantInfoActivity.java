/*
 * Shows the certification details of the logged-in merchant: its brand, its business and two
 * images, all read from the merchant stored in BaseApplication at login. Tapping either image
 * opens DragImageActivity with a title and the image URL. setAuthTv asks for confirmation before
 * opening CompleteActivity to certify again.
 */
package com.belrenex.merchant.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.belrenex.merchant.BaseActivity;
import com.belrenex.merchant.BaseApplication;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.common.DragImageActivity;
import com.belrenex.merchant.utils.DialogUtil;

public class MerchantInfoActivity extends BaseActivity implements
		View.OnClickListener {

	@AbIocView(id = R.id.back_btn)
	private Button back_btn;
	@AbIocView(id = R.id.title)
	private TextView title;
	@AbIocView(id = R.id.merchant_name_tv)
	private TextView merchant_name_tv;
	@AbIocView(id = R.id.merchant_cates_tv)
	private TextView merchant_cates_tv;
	@AbIocView(id = R.id.driving_licence_tv)
	private ImageView driving_licence_tv;
	@AbIocView(id = R.id.vehicle_driving_licence_tv)
	private ImageView vehicle_driving_licence_tv;
	private DialogUtil dialogUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_info);
		dialogUtil = new DialogUtil(this);
		initView();
	}

	private void initView() {
		title.setText("认证信息");
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		// The merchant is read from BaseApplication each time, so this screen needs a completed
		// login.
		merchant_name_tv.setText(BaseApplication.getMerchant().getBrand());
		merchant_cates_tv.setText(BaseApplication.getMerchant().getBusiness());
		// The thumbnail loads the URL with a fixed image-processing query appended and falls back
		// to img_404. The full-size viewer below gets the bare URL instead.
		BaseApplication.mInstance.display(BaseApplication.getMerchant()
				.getLogo() + "?imageView2/1/w/200/h/200/q/100", vehicle_driving_licence_tv,
				R.drawable.img_404);
		BaseApplication.mInstance.display(BaseApplication.getMerchant()
				.getImgs() + "?imageView2/1/w/200/h/200/q/100", driving_licence_tv,
				R.drawable.img_404);
		vehicle_driving_licence_tv.setOnClickListener(this);
		driving_licence_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.back_btn:
			MerchantInfoActivity.this.setResult(RESULT_CANCELED);
			MerchantInfoActivity.this.finish();
			break;
		// This view shows the logo under the business-licence title, and the other view shows the
		// imgs value as the storefront photo.
		case R.id.vehicle_driving_licence_tv:
			intent.setClass(MerchantInfoActivity.this,
					DragImageActivity.class);
			intent.putExtra("title", "营业执照");
			intent.putExtra("imageUrl", BaseApplication.getMerchant().getLogo());
			startActivity(intent);
			break;
		case R.id.driving_licence_tv:
			intent.setClass(MerchantInfoActivity.this,
					DragImageActivity.class);
			intent.putExtra("title", "门头照片");
			intent.putExtra("imageUrl", BaseApplication.getMerchant().getImgs());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Warns that certifying again voids the current status and blocks orders until approval; only
	 * the confirm button dismisses the dialog and opens CompleteActivity.
	 */
	private void setAuthTv() {
		dialogUtil.comfirmDialog(
				"重新认证会导致当前的认证状态失效，在认证通过之前无法几接受订单，是否立即认证？",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogUtil.cancel();
						Intent intent = new Intent();
						intent.setClass(MerchantInfoActivity.this,
								CompleteActivity.class);
						startActivity(intent);
					}
				});
	}

}
