/*
 * Turns Base64 text into images: the string is decoded to bytes, the bytes to a Bitmap with
 * BitmapFactory, and the result is either set on an ImageView or wrapped in a BitmapDrawable bound
 * to the context's resources.
 */
package com.ak.android.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.widget.ImageView;

public final class ImageUtil {
	
	/**
	 * 解码
	 */
	private static Bitmap decodeBitmap(String base64) {
		byte[] array = Base64.decode(base64, Base64.DEFAULT);
		// Malformed Base64 makes Base64.decode throw IllegalArgumentException, and bytes that are
		// not an image give a null Bitmap.
		return BitmapFactory.decodeByteArray(array, 0, array.length);
	}
	
	public static void setBase64Image(String base64, ImageView view) {
		view.setImageBitmap(decodeBitmap(base64));
	}

	private static Drawable decodeDrawable(Context context, String base64) {
		byte[] array = Base64.decode(base64, Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(array, 0, array.length);
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
