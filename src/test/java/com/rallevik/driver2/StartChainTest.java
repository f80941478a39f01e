package com.rallevik.driver2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import com.rallevik.driver2.net.service.BaseRequest;
import com.rallevik.driver2.utils.Preferences;
import com.rallevik.driver2.widget.AlertGPSDialog;
import com.rallevik.driver2.widget.ServerExceptionDialog;
import com.rallevik.driver2.widget.UpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The start-up chain from the launcher to the main screen or to registration (issue 3). */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

	static final double LAT = 39.90, LNG = 116.40; // inside 北京 of the server's cities

	final backend.Backend server = TestSupport.server();
	final DriverApplication app = (DriverApplication) RuntimeEnvironment.getApplication();

	/** GPS on with a fix at the position, then the launcher. */
	static Activity launchAt(double lat, double lng) throws Exception {
		TestSupport.gpsEnabled(true);
		TestSupport.fix(lat, lng, 0);
		return LauncherTest.launch();
	}

	/** Waits until the activity starts another one and returns that intent. */
	static Intent started(Activity activity, Class<?> next) {
		TestSupport.await(next.getSimpleName(), 20000, () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(next.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static <T extends Dialog> T dialog(Class<T> type) {
		TestSupport.await(type.getSimpleName(), 20000, () -> type.isInstance(ShadowDialog.getLatestDialog())
				&& ShadowDialog.getLatestDialog().isShowing());
		return type.cast(ShadowDialog.getLatestDialog());
	}

	private String registered() {
		String id = server.addDriver("13800138000", "京A12345", false, true);
		new Preferences(app).setUserId(id);
		return id;
	}

	@Test
	public void registeredDriverReachesMainScreen() throws Exception {
		String id = registered();
		Activity launcher = launchAt(LAT, LNG);
		started(launcher, MainActivity.class);
		assertTrue(launcher.isFinishing());
		assertEquals("京", app.getCarplateHead());
		assertEquals("131", app.getCityModel().getCityCode());
		assertEquals(id, app.getUserId_2());
		assertEquals("京A12345", app.getDriverInfo().getCarplate());
		TestSupport.await("price rules and service phone", 10000,
				() -> app.getTaxiMeterList() != null && new Preferences(app).getServicePhone() != null);
		assertFalse(app.getTaxiMeterList().isEmpty());
		assertEquals("4006100131", new Preferences(app).getServicePhone());
	}

	@Test
	public void newInstallEndsInProtocol() throws Exception {
		Activity launcher = launchAt(LAT, LNG);
		started(launcher, ProtocolActivity.class);
		assertTrue(launcher.isFinishing());
		assertEquals("京", app.getCarplateHead());
	}

	@Test
	public void forcedUpdateOpensDownload() throws Exception {
		String url = "http://update-server.example:25599/download/driver2-9.0.apk";
		server.setVersion("9.0", "9.0", url);
		try {
			server.received.clear();
			Activity launcher = launchAt(LAT, LNG);
			UpdateDialog update = dialog(UpdateDialog.class);
			update.findViewById(R.id.update_dialog_update).performClick();
			Intent view = shadowOf(launcher).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(Uri.parse(url), view.getData());
			assertFalse(server.received.contains("/commoncity/getlocationcity"));
		} finally {
			server.setVersion("1.1.0", "1.0.0", "http://update-server.example:25599/download/driver2-1.1.0.apk");
		}
	}

	@Test
	public void gpsOffAsksForLocationSettings() throws Exception {
		TestSupport.gpsEnabled(false);
		Activity launcher = LauncherTest.launch();
		AlertGPSDialog gps = dialog(AlertGPSDialog.class);
		gps.findViewById(R.id.alert_dialog_set).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(launcher).getNextStartedActivity().getAction());

		TestSupport.gpsEnabled(true); // the user switches GPS on in the settings
		assertFalse(gps.isShowing());
		TestSupport.fix(LAT, LNG, 0);
		started(launcher, ProtocolActivity.class);
	}

	@Test
	public void outsideEveryCityShowsServerTextAndExits() throws Exception {
		launchAt(10.0, 10.0);
		ServerExceptionDialog error = dialog(ServerExceptionDialog.class);
		assertEquals("系统暂时没有覆盖到您所在的城市",
				((TextView) error.findViewById(R.id.tv_exception_msg)).getText().toString());
		BaseRequest request = ReflectionHelpers.getField(error, "request");
		assertTrue(request.isErrorExit());
	}

	@Test
	public void contributionShowsDriversFigures() throws Exception {
		String id = registered();
		server.addReceipt(id, System.currentTimeMillis(), 25.0, true);
		Activity launcher = launchAt(LAT, LNG);
		TextView rides = (TextView) launcher.findViewById(R.id.tv_contribution_total_rides);
		TestSupport.await("contribution", 20000, () -> rides.getText().length() > 0);
		assertEquals("累计：1次，合乘：10公里", rides.getText().toString());
		assertEquals("减少道路车辆：1辆", ((TextView) launcher.findViewById(R.id.tv_contribution_car)).getText().toString());
		started(launcher, MainActivity.class);
	}
}
