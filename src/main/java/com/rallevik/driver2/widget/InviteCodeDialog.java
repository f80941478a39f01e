/*
 * Full-screen dialog where the driver enters an invite code before service starts. The submit
 * button is enabled once text is typed; a click shows a loading dialog and starts a
 * CheckInviteCodeRequest with the driver id and the typed code. The request result comes back
 * through mHandler as a message, so the UI changes run on the handler's thread. On success it
 * shows a toast, asks MainActivity to start either a home run or a normal run depending on
 * isHomeRun, and dismisses itself. On failure it only shows a toast and hides the loading dialog.
 */
package com.rallevik.driver2.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.MainActivity;
import com.rallevik.driver2.R;
import com.rallevik.driver2.net.CheckInviteCodeRequest;

import java.util.HashMap;

/**
 * 发起邀请码页面
 * 
 */
public class InviteCodeDialog extends Dialog implements View.OnClickListener {
	private MainActivity mActivity;
	private EditText codeEt;
	private TextView postCodeTv;
	private DriverApplication application;

	/**
	 * 邀请码请求结果
	 */
	private static final int INVITE_CODE_RESULT_WHAT = 0;

	/**
	 * 请求失败
	 */
	private static final int INVITE_CODE_FAIL_WHAT = 1;

	/**
	 * Set by the constructor; decides which start request is sent after a valid code.
	 */
	private boolean isHomeRun = false;

	private static final String TAG = "InviteCodeDialog";

	/** 等待提示框 */
	private LoadingProgressDialog loadingDialog = null;

	public InviteCodeDialog(Context context) {
		super(context);
	}

	/**
	 * 初始化UI界面
	 */
	public InviteCodeDialog(DriverApplication app, MainActivity activity,
			int theme,boolean isHomeRun) {
		super(activity, theme);
		this.mActivity = activity;
		this.application = app;
		this.isHomeRun=isHomeRun;
		this.setContentView(R.layout.invite_code_dialog);
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();

		// MATCH_PARENT on both sides makes the dialog cover the whole window.
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(wl);

		codeEt = (EditText) this.findViewById(R.id.et_invite_code);
		codeEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable edit) {
				// The button is only enabled here; clearing the field again leaves it enabled.
				if (edit.toString().length() > 0) {
					postCodeTv.setEnabled(true);
					postCodeTv.setBackgroundResource(R.color.bright_green);
				}
			}

		});
		postCodeTv = (TextView) this.findViewById(R.id.tv_post_invite_code_btn);
		postCodeTv.setOnClickListener(this);
	}

	/**
	 * 处理各种点击事件
	 * 
	 * @param v
	 *            所点击到的view
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_post_invite_code_btn:
			startLoadingDialog();
			new CheckInviteCodeRequest(
					new CheckInviteCodeRequest.CheckInviteCodeInterface() {

						@Override
						public void onCheckInviteCodeResult(boolean isSuccess,
								HashMap<String, String> result) {
							// Success needs both a completed request and an "isexists" value other
							// than "0". For example, isSuccess true with "0" takes the failure
							// branch and shows the failed toast.
							if (isSuccess&&!result.get("isexists").equals("0")) {
								Message msg = mHandler
										.obtainMessage(INVITE_CODE_RESULT_WHAT);
								// The flag travels as a boxed Boolean and is unboxed again in
								// handleMessage.
								msg.obj = isSuccess;
								msg.sendToTarget();
							} else {
								mHandler.sendEmptyMessage(INVITE_CODE_FAIL_WHAT);
							}
						}
					}, application.getDriverUserId(), codeEt.getText().toString())
					.start();
			break;
		default:
			break;
		}
	}

	/**
	 * Bound to the looper of the thread that builds the dialog, so request callbacks from another
	 * thread are handled there.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INVITE_CODE_RESULT_WHAT:
				if ((Boolean) msg.obj) {
					Toast.makeText(mActivity, R.string.check_invite_success,
							Toast.LENGTH_SHORT).show();
					if(isHomeRun)
					{
						mActivity.requestStartHomeRun();
					}else
					{
						mActivity.requestStartRun();
					}
					
					InviteCodeDialog.this.dismiss();
				} else {
					postCodeTv
							.setBackgroundResource(R.color.detial_word_gay);
					postCodeTv.setEnabled(false);
				}
				// The loading dialog is hidden on both outcomes, so a retry starts from a closed
				// one.
				stopLoadingDialog();
				break;
			case INVITE_CODE_FAIL_WHAT:
				Toast.makeText(mActivity, R.string.check_invite_failed,
						Toast.LENGTH_SHORT).show();
				stopLoadingDialog();
				break;
			}
		}
	};

	/** 展示提示框 */
	private void startLoadingDialog() {
		// Reuses the loading dialog while a reference exists; stopLoadingDialog drops the
		// reference, so the next submit creates a new one.
		if (loadingDialog == null) {
			loadingDialog = LoadingProgressDialog.createDialog(mActivity);
			loadingDialog.setMessage("");
		}
		loadingDialog.show();
	}

	/** 关闭提示框 */
	private void stopLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
}
