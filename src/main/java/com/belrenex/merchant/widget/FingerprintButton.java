/*
 * An ImageButton with only the constructor used for layout inflation; it behaves exactly like
 * ImageButton.
 */
package com.belrenex.merchant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * 首页功能按钮
 */
public class FingerprintButton extends ImageButton {

	public FingerprintButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
