/*
 * Full-screen dialog that shows a phone number with call and cancel buttons. Call hands the number
 * to Util.callPhone, and cancel dismisses the dialog.
 */
package com.rallevik.driver2.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.rallevik.driver2.R;
import com.rallevik.driver2.utils.Util;

public class CallDialog extends Dialog implements View.OnClickListener {

	private TextView telNum, callBtn, cancelBtn;
	private Context context = null;
	private String telStr;
	
	public CallDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * The phone number is used both for display and for dialling.
	 */
	public CallDialog(Context context, int theme, String phoneNumber) {
		// Only this constructor sets the layout, number and listeners. With the one-argument
		// constructor telStr stays null and no views are wired.
		super(context, theme);
		this.context = context;
		this.telStr=phoneNumber;
		
		setContentView(R.layout.call_dialog);
		Window window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);		
		telNum = (TextView) this.findViewById(R.id.call_dialog_tel);
		callBtn = (TextView) this.findViewById(R.id.call_dialog_call);
		cancelBtn = (TextView)this.findViewById(R.id.call_dialog_cancel);
		telNum.setText(telStr);
		callBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.call_dialog_call:			
			// The dialog stays open after dialling; only the cancel button dismisses it.
			Util.callPhone(context, telStr);
			break;

		case R.id.call_dialog_cancel:
			this.dismiss();
			break;
			
		default:
			break;
		}		
	}
}
