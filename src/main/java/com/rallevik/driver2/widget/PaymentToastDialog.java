/*
 * Shows a full-screen settlement notice with an image and the amount from a SettlementModel, and
 * closes it on a timer, on the back key or on a touch release. All three close paths go through
 * the overridden dismiss, which cancels the pending timer message and asks MainActivity to release
 * its media player. Only the three-argument constructor sets the layout and starts the timer.
 */
package com.rallevik.driver2.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallevik.driver2.MainActivity;
import com.rallevik.driver2.R;
import com.rallevik.driver2.model.SettlementModel;
import com.rallevik.driver2.utils.Util;

/**
 * 结算完成提示
 *
 */
public class PaymentToastDialog extends Dialog {
    private static final String TAG = "PaymentToastDialog";
    private MainActivity mActivity;
    private static final int DELAYED_DISMISS_WHAT = 0;
    /**
     * Delay in milliseconds, so the notice closes itself 5 seconds after construction.
     */
    private static final int DELAYED_DISMISS_TIME = 5000;

    /**
     * A Handler built without a Looper is bound to the looper of the thread that constructs the
     * dialog, and the dismiss runs on that thread.
     */
    Handler mHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case DELAYED_DISMISS_WHAT:
		PaymentToastDialog.this.dismiss();
		break;
	    default:
		break;
	    }
	}
    };

    public PaymentToastDialog(Context context) {
	super(context);
    }

    public PaymentToastDialog(MainActivity mainActivity, int theme,
	    SettlementModel model) {
	super(mainActivity, theme);
	this.mActivity = mainActivity;
	setContentView(R.layout.payment_toast_dialog);
	Window window = getWindow();
	WindowManager.LayoutParams lp = window.getAttributes();
	lp.width = WindowManager.LayoutParams.MATCH_PARENT;
	lp.height = WindowManager.LayoutParams.MATCH_PARENT;
	window.setAttributes(lp);
	ImageView msgIv = (ImageView) findViewById(R.id.iv_payment_toast_image);
	// The image comes straight from the model as a bitmap. The amount below is rounded to two
	// places.
	msgIv.setImageBitmap(model.getMsg());
	TextView moneyTv = (TextView) findViewById(R.id.tv_payment_toast_money);
	moneyTv.setText(Util.roundAddZero(model.getAmount(), 2));
	// The timer starts at construction, not at show(), so any gap before show() is taken out of
	// the 5 seconds.
	mHandler.sendEmptyMessageDelayed(DELAYED_DISMISS_WHAT, DELAYED_DISMISS_TIME);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	switch (keyCode) {
	case KeyEvent.KEYCODE_BACK:
	    // The key is still passed on to super after the dialog is dismissed.
	    this.dismiss();
	    break;
	default:
	    break;
	}
	return super.onKeyDown(keyCode, event);
    }

    @Override
    public void dismiss() {
	super.dismiss();
	// Removing the message stops the timer from firing a second dismiss after a manual close.
	mHandler.removeMessages(DELAYED_DISMISS_WHAT);
	// This runs on every close path, including the timer.
	mActivity.releaseMediaPlayer();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
	switch (event.getAction()) {
	// Only the finger lifting closes the notice, not the first touch down.
	case MotionEvent.ACTION_UP:
	    dismiss();
	    break;
	default:
	    break;
	}
	return super.onTouchEvent(event);
    }

}
