/*
 * Builds a full-screen update prompt in its constructor. Both buttons share one click listener,
 * and the view id decides what happens. apkUrl is kept unparsed until the update button is
 * pressed.
 */
package com.rallevik.driver2.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.rallevik.driver2.R;

/**
 * Full-screen forced update: update opens the new APK's address, cancel quits the app.
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private String apkUrl;
	private TextView updateBtn, cancelBtn;

	/**
	 * apkUrl is only parsed on click, so a malformed address shows up then and not at
	 * construction.
	 */
	public UpdateDialog(Context context, int theme, String apkUrl) {
		super(context, theme);
		this.context = context;
		this.apkUrl = apkUrl;
		setContentView(R.layout.update_dialog);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		updateBtn = (TextView) findViewById(R.id.update_dialog_update);
		cancelBtn = (TextView) findViewById(R.id.update_dialog_cancel);
		updateBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_dialog_update:
			// The dialog stays open: the old version cannot be used until the new one is installed.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl));
			// If no app can open the address, startActivity throws ActivityNotFoundException,
			// which nothing here catches.
			context.startActivity(intent);
			break;

		case R.id.update_dialog_cancel:
			// Ends the whole process, as the start-up network dialog's quit does.
			System.exit(0);
			break;
		default:
			break;
		}
	}
}
