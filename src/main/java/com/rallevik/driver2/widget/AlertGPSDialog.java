/*
 * Full-screen dialog whose only button opens the system location source settings, so the user can
 * turn GPS on.
 */
package com.rallevik.driver2.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevik.driver2.R;

public class AlertGPSDialog extends Dialog implements View.OnClickListener {

	private TextView setBtn;
	private Context context = null;

	public AlertGPSDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Only this constructor inflates the layout, stretches the window and wires the button. The
	 * one-argument constructor leaves the dialog without content.
	 */
	public AlertGPSDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;

		setContentView(R.layout.alert_gps_dialog);
		Window window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);		
		setBtn = (TextView) this.findViewById(R.id.alert_dialog_set);
		setBtn.setOnClickListener(this);
	}

	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alert_dialog_set:
			Intent myIntent = new Intent(
					android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			// startActivity throws when no activity handles the settings action. The catch shows a
			// short toast instead of letting the app crash.
			try{
				context.startActivity(myIntent);
			}catch(Exception error){
				Toast.makeText(context, "无GPS设置项", Toast.LENGTH_SHORT).show();
			}
			
			
			break;

		default:
			break;
		}
		
	}

}
