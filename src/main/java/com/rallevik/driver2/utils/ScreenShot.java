/*
 * Renders a window's content into a new bitmap.
 */
package com.rallevik.driver2.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Picture of what an activity shows.
 */
public class ScreenShot {

	/**
	 * Draws the activity's decor view, as laid out now, into a new bitmap of the same size.
	 */
	public static Bitmap takeScreenShot(Activity activity) {
		// The decor view must already be laid out: with width or height 0, Bitmap.createBitmap
		// throws IllegalArgumentException.
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
