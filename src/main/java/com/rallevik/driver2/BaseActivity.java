/*
 * Common base for the app's activities. It tracks the current activity and a paused flag in the
 * shared DriverApplication through onCreate, onResume and onPause, and manages one loading dialog.
 * If the application has no city model when an activity is created, it relaunches the app's launch
 * activity with CLEAR_TOP.
 */
package com.rallevik.driver2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rallevik.driver2.widget.LoadingProgressDialog;

// 所有Acitivity的基类
public class BaseActivity extends Activity {

    /**
     * Set in onCreate, so subclasses must call super.onCreate before using it, as the subclasses
     * above do.
     */
    protected DriverApplication application;
    private LoadingProgressDialog loadingDialog;

    @Override
    protected void onPause() {
	super.onPause();
	application.setPause(true);
    }

    @Override
    protected void onResume() {
	super.onResume();
	application.setPause(false);
	application.setCurrentActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

	super.onCreate(savedInstanceState);
	application = (DriverApplication) getApplication();
	application.setCurrentActivity(this);
	if (application.getCityModel() == null) {
	    // Relaunching does not stop this onCreate, so the subclass's own onCreate still runs
	    // afterwards.
	    Intent intent = getPackageManager().getLaunchIntentForPackage(
		    getPackageName());
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(intent);
	}
    }

    public void startLoadingDialog() {
	// A new dialog is made only when none is showing, so repeated calls do not stack dialogs.
	if (loadingDialog == null || !loadingDialog.isShowing()) {
	    loadingDialog = LoadingProgressDialog.createDialog(this);
	    loadingDialog.setMessage("");
	    loadingDialog.show();
	}
    }

    public void stopLoadingDialog() {
	if (loadingDialog != null && loadingDialog.isShowing()) {
	    loadingDialog.dismiss();
	    // Cleared after dismissal so the next startLoadingDialog builds a fresh dialog.
	    loadingDialog = null;
	}
    }
}
