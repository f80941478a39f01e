/*
 * Full-screen prompt with two buttons. Each button reports through ReceiveCarpoolCallBack and then
 * closes the dialog. If neither is tapped, the handler closes the dialog 5 seconds after
 * construction without calling the callback. The overridden dismiss removes the pending auto-close
 * message, so a tap followed by the timer does not dismiss twice.
 */
package com.rallevik.driver2.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.rallevik.driver2.R;

/**
 * 收到别人拼车提示Dialog
 *
 */
public class ReceiveCarpoolDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "ReceiveCarpoolDialog";
    private static final int DELAYE_DISMISS_WHAT = 0;
    private static final int DELAYE_TIME = 5000;
    private Context mContext;
    /**
     * Set only by the three-argument constructor. The one-argument constructor also sets no layout
     * and starts no timer.
     */
    private ReceiveCarpoolCallBack mCallback;

    public ReceiveCarpoolDialog(Context context) {
	super(context);
    }

    public ReceiveCarpoolDialog(Context context, int theme,
	    ReceiveCarpoolCallBack receiveCarpoolCallBack) {
	super(context, theme);
	this.mContext = context;
	this.mCallback = receiveCarpoolCallBack;
	setContentView(R.layout.receive_carpool_dialog);
	Window window = getWindow();
	WindowManager.LayoutParams lp = window.getAttributes();
	lp.width = WindowManager.LayoutParams.MATCH_PARENT;
	lp.height = WindowManager.LayoutParams.MATCH_PARENT;
	window.setAttributes(lp);
	findViewById(R.id.tv_look_passenger_btn).setOnClickListener(this);
	findViewById(R.id.tv_not_receive_btn).setOnClickListener(this);
	// The 5000 ms timer starts at construction, not at show().
	mHandler.sendEmptyMessageDelayed(DELAYE_DISMISS_WHAT, DELAYE_TIME);
    }

    Handler mHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case DELAYE_DISMISS_WHAT:
		ReceiveCarpoolDialog.this.dismiss();
		break;
	    default:
		break;
	    }
	}
    };

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.tv_look_passenger_btn:
	    // The callback runs before the dialog closes.
	    mCallback.onLook();
	    dismiss();
	    break;
	case R.id.tv_not_receive_btn:
	    mCallback.onCancel();
	    dismiss();
	    break;
	default:
	    break;
	}
    }

    @Override
    public void dismiss() {
	super.dismiss();
	mHandler.removeMessages(DELAYE_DISMISS_WHAT);
    }

    /**
     * onLook answers the view-passenger button and onCancel the not-receive button. Neither is
     * called when the timer closes the dialog.
     */
    public interface ReceiveCarpoolCallBack {
	public void onLook();

	public void onCancel();
    }
}
