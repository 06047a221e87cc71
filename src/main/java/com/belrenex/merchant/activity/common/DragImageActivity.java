/*
 * Shows one network image under a title, both taken from the intent extras "imageUrl" and "title".
 */
package com.belrenex.merchant.activity.common;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.belrenex.merchant.BaseActivity;
import com.belrenex.merchant.BaseApplication;
import com.belrenex.merchant.R;

/**
 * 图片查看
 */
public class DragImageActivity extends BaseActivity implements View.OnClickListener {

	@AbIocView(id = R.id.title)
	private TextView title;
	@AbIocView(id = R.id.image_iv)
	private ImageView imageIv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drag_image_activity);
		title.setText(getIntent().getStringExtra("title"));
		// img_404 shows right away and stays if the download fails or does not decode.
		BaseApplication.mInstance.display(getIntent().getStringExtra("imageUrl"), imageIv,
				R.drawable.img_404);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			finish();
		}
	}
}
