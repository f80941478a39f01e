/*
 * Builds a centred dialog with a turning image and a text line, through the static createDialog
 * factory.
 */
package com.rallevik.driver2.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallevik.driver2.R;

/**
 * Small centred spinner with a message, shown while a request is on its way.
 */
public class LoadingProgressDialog extends Dialog {

	public LoadingProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Builds the dialog on progress_dialog with its image already turning; the caller shows it.
	 */
	public static LoadingProgressDialog createDialog(Context context) {
		LoadingProgressDialog dialog = new LoadingProgressDialog(context, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.progress_dialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		ImageView imageView = (ImageView) dialog.findViewById(R.id.loadingImageView);
		// The animation starts at build time, before the dialog is ever shown.
		imageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.progress_round));
		return dialog;
	}

	/**
	 * Works only on a dialog whose content is progress_dialog, as createDialog sets it; on a
	 * plainly constructed dialog findViewById finds no tv_loadingmsg view.
	 */
	public void setMessage(String msg) {
		TextView msgTv = (TextView) findViewById(R.id.tv_loadingmsg);
		msgTv.setText(msg);
	}
}
