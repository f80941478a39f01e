/*
 * Starts the app through its launcher and checks the first screen: the welcome dialog with its
 * frame animation and an update request to the backend. When the device is offline, a network
 * dialog shows instead, and its retry does nothing until a connection returns.
 */
package com.rallevik.driver2;

import static com.rallevik.driver2.TestSupport.await;
import static com.rallevik.driver2.TestSupport.launch;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.graphics.drawable.AnimationDrawable;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void launcherOpensWelcomeAndChecksForUpdate() {
		backend.Backend server = TestSupport.server();
		// Clearing the request log means the update check found below was sent by this launch and
		// not an earlier one.
		server.received.clear();
		Activity activity = launch();
		assertTrue(activity instanceof ContributionActivity);
		Dialog welcome = ShadowDialog.getLatestDialog();
		assertTrue(welcome.isShowing());
		ImageView anim = (ImageView) welcome.findViewById(R.id.iv_welcome_anim);
		assertTrue(anim.getDrawable() instanceof AnimationDrawable);
		await("update check", () -> server.received.contains("/driverdata/isupdate"));
	}

	@Test
	public void networkDialogRetriesOnceNetworkIsBack() {
		backend.Backend server = TestSupport.server();
		server.received.clear();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the connected state can be put back later.
		NetworkInfo connected = connectivity.getActiveNetworkInfo();
		// A disconnected Wi-Fi network makes the launcher show its network dialog instead of going
		// on.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.DISCONNECTED));
		launch();
		Dialog network = ShadowDialog.getLatestDialog();
		assertTrue(network.isShowing());
		network.findViewById(R.id.tv_network_dialog_try).performClick();
		assertTrue("stays while offline", network.isShowing());

		shadowOf(connectivity).setActiveNetworkInfo(connected);
		// Once connected, retry closes the dialog and the launch goes on to the update check.
		network.findViewById(R.id.tv_network_dialog_try).performClick();
		assertFalse(network.isShowing());
		await("update check", () -> server.received.contains("/driverdata/isupdate"));
	}
}
