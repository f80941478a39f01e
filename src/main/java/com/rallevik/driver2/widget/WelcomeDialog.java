/*
 * Full-screen welcome dialog that runs a frame animation from its layout and ignores the back key,
 * so it can only be closed from code. The animation is started in onWindowFocusChanged rather than
 * the constructor.
 */
package com.rallevik.driver2.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.rallevik.driver2.R;

/**
 * 欢迎Dialog
 * 
 */
public class WelcomeDialog extends Dialog {

    private static final String TAG = "DriverBouncingDialog";
    private Context context = null;

    /**
     * This constructor sets no layout, so the animated image is only present when the themed
     * constructor is used.
     */
    public WelcomeDialog(Context context) {
	super(context);
	this.context = context;
    }

    public WelcomeDialog(Context context, int theme) {
	super(context, theme);
	this.context = context;
	setContentView(R.layout.welcome_dialog);
	Window window = getWindow();
	WindowManager.LayoutParams lp = window.getAttributes();
	lp.width = WindowManager.LayoutParams.MATCH_PARENT;
	lp.height = WindowManager.LayoutParams.MATCH_PARENT;
	window.setAttributes(lp);
    }

    /**
     * Runs on both focus gain and focus loss, and start is called each time.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
	super.onWindowFocusChanged(hasFocus);
	ImageView animIv = (ImageView) findViewById(R.id.iv_welcome_anim);
	// The cast needs the image's drawable to be an AnimationDrawable set in the layout.
	AnimationDrawable anim = (AnimationDrawable) animIv.getDrawable();
	anim.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// The back key is consumed, so the dialog stays until code dismisses it.
	return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(
		keyCode, event);
    }

}
