// Stand-in for the Umeng social SDK's UMSocialService: openShare starts the platform share chooser (ACTION_SEND)
// with the content text and the image set on it (saved as a PNG in the cache dir, sent as EXTRA_STREAM).
package com.umeng.socialize.controller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {

	private final SocializeConfig config = new SocializeConfig();
	private String content;
	private UMImage image;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setShareMedia(UMImage image) {
		this.image = image;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, content);
		if (image != null && image.getBitmap() != null) {
			File file = new File(activity.getCacheDir(), "share.png");
			try {
				FileOutputStream out = new FileOutputStream(file);
				try {
					image.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
				} finally {
					out.close();
				}
				send.setType("image/png");
				send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			} catch (IOException e) {
			}
		}
		activity.startActivity(Intent.createChooser(send, null));
	}
}
