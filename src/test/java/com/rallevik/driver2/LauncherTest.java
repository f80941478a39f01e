package com.rallevik.driver2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.graphics.drawable.AnimationDrawable;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	/** Starts the activity that the launcher intent names, as the launcher does. */
	static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	@Test
	public void launcherOpensWelcomeAndChecksForUpdate() throws Exception {
		backend.Backend server = TestSupport.server();
		server.received.clear();
		Activity activity = launch();
		assertTrue(activity instanceof ContributionActivity);
		Dialog welcome = ShadowDialog.getLatestDialog();
		assertTrue(welcome.isShowing());
		ImageView anim = (ImageView) welcome.findViewById(R.id.iv_welcome_anim);
		assertTrue(anim.getDrawable() instanceof AnimationDrawable);
		TestSupport.await("update check", 10000, () -> server.received.contains("/driverdata/isupdate"));
	}

	@Test
	public void networkDialogRetriesOnceNetworkIsBack() throws Exception {
		backend.Backend server = TestSupport.server();
		server.received.clear();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.DISCONNECTED));
		launch();
		Dialog network = ShadowDialog.getLatestDialog();
		assertTrue(network.isShowing());
		network.findViewById(R.id.tv_network_dialog_try).performClick();
		assertTrue("stays while offline", network.isShowing());

		shadowOf(connectivity).setActiveNetworkInfo(connected);
		network.findViewById(R.id.tv_network_dialog_try).performClick();
		assertFalse(network.isShowing());
		TestSupport.await("update check", 10000, () -> server.received.contains("/driverdata/isupdate"));
	}
}
