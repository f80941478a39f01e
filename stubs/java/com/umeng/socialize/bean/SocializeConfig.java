// Stand-in for the Umeng social SDK's SocializeConfig: the share panel's platform settings, kept as values (the
// platform share chooser of openShare lists the apps itself).
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.Context;

import com.umeng.socialize.sso.QZoneSsoHandler;

public class SocializeConfig {

	private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();
	private String wxAppId;
	private String wxUrl;
	private QZoneSsoHandler ssoHandler;

	public void setPlatformOrder(SHARE_MEDIA... order) {
		platforms.clear();
		platforms.addAll(Arrays.asList(order));
	}

	public void removePlatform(SHARE_MEDIA... removed) {
		platforms.removeAll(Arrays.asList(removed));
	}

	public void supportWXPlatform(Context context, String appId, String url) {
		wxAppId = appId;
		wxUrl = url;
	}

	public void supportWXCirclePlatform(Context context, String appId, String url) {
		wxAppId = appId;
		wxUrl = url;
	}

	public void setSsoHandler(QZoneSsoHandler handler) {
		ssoHandler = handler;
	}
}
