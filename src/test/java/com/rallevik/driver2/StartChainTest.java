/*
 * Runs the launcher's start-up chain under a simulated GPS state, position and server version, and
 * checks where it ends. A registered driver reaches the main screen, a new install reaches
 * ProtocolActivity, and a higher server version offers a download. GPS switched off asks for
 * location settings, and a position outside the server's cities shows an exiting error. The server
 * and application fields are shared by all tests in the JVM, so a test that changes the server's
 * version restores it in finally.
 */
package com.rallevik.driver2;

import static com.rallevik.driver2.TestSupport.LAT;
import static com.rallevik.driver2.TestSupport.LNG;
import static com.rallevik.driver2.TestSupport.await;
import static com.rallevik.driver2.TestSupport.dialog;
import static com.rallevik.driver2.TestSupport.launchAt;
import static com.rallevik.driver2.TestSupport.started;
import static com.rallevik.driver2.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.rallevik.driver2.net.service.BaseRequest;
import com.rallevik.driver2.utils.Preferences;
import com.rallevik.driver2.widget.AlertGPSDialog;
import com.rallevik.driver2.widget.ServerExceptionDialog;
import com.rallevik.driver2.widget.UpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The start-up chain from the launcher to the main screen or to registration (issue 3). */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

	final backend.Backend server = TestSupport.server();
	final DriverApplication app = (DriverApplication) RuntimeEnvironment.getApplication();

	/**
	 * After sign-in, the application holds the carplate head, city, driver info, meter list and
	 * service phone, all filled from the chain's replies.
	 */
	@Test
	public void registeredDriverReachesMainScreen() {
		String id = TestSupport.signIn();
		assertEquals("京", app.getCarplateHead());
		assertEquals("131", app.getCityModel().getCityCode());
		assertEquals(id, app.getDriverUserId());
		assertEquals("京A12345", app.getDriverInfo().getCarplate());
		assertFalse(app.getTaxiMeterList().isEmpty());
		assertEquals("4006100131", new Preferences(app).getServicePhone());
	}

	@Test
	public void newInstallEndsInProtocol() {
		Activity launcher = launchAt(LAT, LNG);
		started(ProtocolActivity.class);
		assertTrue(launcher.isFinishing());
		assertEquals("京", app.getCarplateHead());
	}

	@Test
	public void forcedUpdateOpensDownload() {
		String url = "http://update-server.example:25599/download/driver2-9.0.apk";
		server.setVersion("9.0", "9.0", url);
		try {
			// Cleared so that the check below sees only the requests of this launch.
			server.received.clear();
			Activity launcher = launchAt(LAT, LNG);
			UpdateDialog update = dialog(UpdateDialog.class);
			update.findViewById(R.id.update_dialog_update).performClick();
			Intent view = shadowOf(launcher).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(Uri.parse(url), view.getData());
			// With both server versions at 9.0, the chain stops at the update dialog and never
			// asks for the city of the position.
			assertFalse(server.received.contains("/commoncity/getlocationcity"));
		} finally {
			// Restored even when an assertion fails, because later tests use the same long-lived
			// server.
			server.setVersion("1.1.0", "1.0.0", "http://update-server.example:25599/download/driver2-1.1.0.apk");
		}
	}

	@Test
	public void gpsOffAsksForLocationSettings() {
		TestSupport.gpsEnabled(false);
		Activity launcher = TestSupport.launch();
		AlertGPSDialog gps = dialog(AlertGPSDialog.class);
		gps.findViewById(R.id.alert_dialog_set).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(launcher).getNextStartedActivity().getAction());

		TestSupport.gpsEnabled(true); // the user switches GPS on in the settings
		// Turning GPS on closes the dialog without another tap.
		assertFalse(gps.isShowing());
		// Only a fix lets the chain go on; with no driver id stored, it ends in ProtocolActivity.
		TestSupport.fix(LAT, LNG, 0);
		started(ProtocolActivity.class);
	}

	@Test
	public void outsideEveryCityShowsServerTextAndExits() {
		// 10.0, 10.0 lies in none of the server's cities, so the chain gets the server's error
		// text instead of a city.
		launchAt(10.0, 10.0);
		ServerExceptionDialog error = dialog(ServerExceptionDialog.class);
		assertEquals("系统暂时没有覆盖到您所在的城市", text(error, R.id.tv_exception_msg));
		// The dialog's request is a private field, so it is read by reflection.
		BaseRequest request = ReflectionHelpers.getField(error, "request");
		assertTrue(request.isErrorExit());
	}

	@Test
	public void contributionShowsDriversFigures() {
		// The driver id is stored, but the launcher has not run yet, so the receipt below is in
		// place before the chain asks for figures.
		String id = TestSupport.registered();
		server.addReceipt(id, System.currentTimeMillis(), 25.0, true);
		Activity launcher = launchAt(LAT, LNG);
		await("contribution", () -> !text(launcher, R.id.tv_contribution_total_rides).isEmpty());
		assertEquals("累计：1次，合乘：10公里", text(launcher, R.id.tv_contribution_total_rides));
		assertEquals("减少道路车辆：1辆", text(launcher, R.id.tv_contribution_car));
		// Waits out the rest of the chain, so its late replies do not land in the next test.
		TestSupport.signedIn(launcher);
	}
}
