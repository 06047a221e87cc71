/*
 * Helpers for shrinking a bitmap to a maximum side length and encoding a bitmap as JPEG bytes in
 * memory.
 */
package com.belrenex.merchant.utils;

import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;

/**
 * 图片工具
 */
public class BitmapUtils {

	/** 按比例缩小到最长边为 size，不超过 size 时原样返回 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int size) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int max = Math.max(w, h);
		if (max <= size) {
			return bitmap;
		}
		// Multiplying before dividing keeps integer precision: 4000x3000 with size 1000 gives
		// 1000x750. Math.max keeps each side at least 1, so 5000x2 gives 1000x1 instead of 1000x0.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, w * size / max), Math.max(1, h * size / max), true);
	}

	/** 压缩为 JPEG 字节 */
	public static byte[] bitmapToBytes(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// quality is passed straight to Bitmap.compress, which takes 0 to 100.
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}
}
