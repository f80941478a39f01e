/*
 * Builds a full-window dialog around one Bitmap in its constructor; the caller only has to show
 * it.
 */
package com.rallevik.driver2.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.rallevik.driver2.R;

/**
 * Full-screen picture message (a passenger's complaint or cancellation). Back or lifting a finger
 * anywhere closes it.
 */
public class ComplaintDialog extends Dialog {

	public ComplaintDialog(Context context, int theme, Bitmap image) {
		super(context, theme);
		setContentView(R.layout.comlatint_toast_dialog);
		// The window size is set after the content, so the dialog fills the screen in both
		// directions.
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		ImageView imageIv = (ImageView) findViewById(R.id.iv_complaints_toast_image);
		imageIv.setImageBitmap(image);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back dismisses the dialog and then still passes through Dialog's own key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP closes the dialog, so it goes away when the finger lifts, not when it
		// lands. Touches reach this method only if no content view consumes them.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			dismiss();
		}
		return super.onTouchEvent(event);
	}
}
