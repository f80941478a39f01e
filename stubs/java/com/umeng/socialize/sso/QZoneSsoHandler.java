// Stand-in for the Umeng social SDK's QZoneSsoHandler: QZone single sign-on, kept as a value.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler {

	public QZoneSsoHandler(Activity activity) {
	}
}
