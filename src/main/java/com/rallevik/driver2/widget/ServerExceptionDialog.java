/*
 * Shows the server error message carried by a BaseRequest and keeps the dialog open until its one
 * button is tapped, because the back key is swallowed. After closing, the button checks two flags
 * on the request independently. goMainActivity runs first if its flag is set, and System.exit runs
 * afterwards if the exit flag is set.
 */
package com.rallevik.driver2.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.rallevik.driver2.R;
import com.rallevik.driver2.net.service.BaseRequest;
import com.rallevik.driver2.utils.MyLog;
import com.rallevik.driver2.utils.Util;

public class ServerExceptionDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "ServerExceptionDialog";
    private TextView msgTv;
    private TextView enterTv;
    private Context context;
    private BaseRequest request;

    public ServerExceptionDialog(Context context) {
	super(context);
    }

    /**
     * The style is fixed here rather than passed in by the caller.
     */
    public ServerExceptionDialog(Context context, BaseRequest request) {
	super(context, R.style.MyDialogStyle);
	this.context = context;
	this.request = request;
	setContentView(R.layout.server_exception_dialog);
	Window window = getWindow();
	WindowManager.LayoutParams lp = window.getAttributes();
	lp.width = WindowManager.LayoutParams.MATCH_PARENT;
	lp.height = WindowManager.LayoutParams.MATCH_PARENT;
	msgTv = (TextView) findViewById(R.id.tv_exception_msg);
	msgTv.setText(request.getServerExceptionMsg());
	enterTv = (TextView) findViewById(R.id.tv_exception_enter_btn);
	enterTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.tv_exception_enter_btn:
	    MyLog.d(TAG, "tv_exception_enter_btn");
	    dismiss();
	    // Both flags can be true. In that case the main activity is started before the process
	    // exits.
	    if (request.isErrorGoMain()) {
		Util.goMainActivity(context);
	    }
	    if (request.isErrorExit()) {
		// Ends the process at once with status 0.
		System.exit(0);
	    }
	    break;
	default:
	    break;
	}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Returning true consumes the back key, so only the button closes the dialog.
	return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(
		keyCode, event);
    }
}
