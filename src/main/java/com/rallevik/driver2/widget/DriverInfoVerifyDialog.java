/*
 * Full-screen dialog showing a verification-success image. Tapping the image dismisses the dialog
 * and opens SettingDetailActivity on its protocol page. A touch that no child view handles
 * dismisses it and opens MainActivity instead. Both paths then call the callback's onCancel.
 */
package com.rallevik.driver2.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.rallevik.driver2.MainActivity;
import com.rallevik.driver2.R;
import com.rallevik.driver2.SettingDetailActivity;
import com.rallevik.driver2.utils.MyLog;

public class DriverInfoVerifyDialog extends Dialog implements View.OnClickListener {
	private static final String TAG = "DriverInfoVerifyDialog";
	private static ImageView successImg;
	private Context context = null;
	private DriverInfoVerifyCallback callBack;

	/**
	 *  认证通过回调
	 *
	 */
	public interface DriverInfoVerifyCallback {
        public void onCancel();
    }

	public DriverInfoVerifyDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Only this constructor sets the layout, image and callback. The callback must be non-null,
	 * because both exit paths call it.
	 */
	public DriverInfoVerifyDialog(Context context, int theme, Bitmap bp, DriverInfoVerifyCallback callback) {
		super(context, theme);
		this.context = context;
		this.callBack = callback;
		setContentView(R.layout.driverinfo_verify_success_dialog);
		Window window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);		
		successImg = (ImageView) this.findViewById(R.id.lay_verify_success_set_img);
		successImg.setImageBitmap(bp);
		successImg.setOnClickListener(this);
	}

	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Runs on the release of any touch that no child view consumed, such as one outside the
		// image.
		if (MotionEvent.ACTION_UP == event.getAction()) {
			this.dismiss();
			Intent intent = new Intent(context,MainActivity.class);
			context.startActivity(intent);     
			callBack.onCancel();		
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_verify_success_set_img:
			MyLog.d(TAG, "lay_verify_success_set_img");
			this.dismiss();
			Intent intent = new Intent();
			
			// This extra picks the page that SettingDetailActivity opens.
			intent.putExtra(SettingDetailActivity.CURRENT_PAGE_KEY,
					SettingDetailActivity.CURRENT_PAGE_SET_PROCOL);
			intent.setClass(context,SettingDetailActivity.class);
			context.startActivity(intent);
			callBack.onCancel();
			break;
		default:
			break;
		}	
	}

}
