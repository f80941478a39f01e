/*
 * Lets JUnit tests drive asynchronous app code by idling the main looper until a condition holds.
 * It also sets device state (GPS settings, location fixes, mounted storage, a media store
 * provider) and plays back camera and crop results. Sign-in helpers build on one another:
 * registered stores a driver on the server and its id in Preferences, launchAt starts the launcher
 * at a fix, and signedIn waits for the chain's end and keeps MainActivity's intent in mainIntent
 * for main. camera must run before develop, because develop replays the intent that camera
 * returns.
 */
package com.rallevik.driver2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.rallevik.driver2.utils.Preferences;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Waiting the way the app waits, the backend stand-in, the device's GPS and camera, and signing in, for the tests. */
public final class TestSupport {

	/** A position inside 北京 of the server's cities, near its places. */
	public static final double LAT = 39.915, LNG = 116.404;

	/** The MainActivity intent the last sign-in's chain started. */
	private static Intent mainIntent;

	/**
	 * Only static helpers; no instances.
	 */
	private TestSupport() {
	}

	/** Idles the main looper with short sleeps until the condition holds; fails after the time given. */
	public static void await(String what, long millis, BooleanSupplier condition) {
		// Wall-clock deadline: idling runs only what is already queued, and the sleeps give other
		// threads time to post their replies.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// Runs every task due on the main looper, so callbacks the app posted have run before
			// the condition is tested.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Tested after the condition, so a condition that holds at the deadline still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits up to 20 s. */
	public static void await(String what, BooleanSupplier condition) {
		// For example, await("saved", cond) gives cond up to 20000 ms.
		await(what, 20000, condition);
	}

	/** Starts the backend stand-in once per JVM on the port the code names. */
	public static backend.Backend server() {
		return backend.Backend.start();
	}

	/** Turns the device's GPS on or off in settings and in the location service. */
	public static void gpsEnabled(boolean on) {
		Context context = RuntimeEnvironment.getApplication();
		// Set in both the secure setting and the LocationManager shadow, so code reading either
		// sees the same state: "gps,network" when on, empty when off.
		Settings.Secure.putString(context.getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED, on ? "gps,network" : "");
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
	}

	/** Gives the device a GPS fix at the position (speed in m/s). */
	public static void fix(double lat, double lng, float speed) {
		Context context = RuntimeEnvironment.getApplication();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setSpeed(speed);
		// Time and elapsed-realtime stamps make the fix complete, as a real provider's would be.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
	}

	/** Starts the activity that the intent names. */
	public static Activity open(Intent intent) {
		try {
			// The intent must name a component, or getComponent returns null and this throws;
			// setup runs create, start and resume.
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
					intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the activity that the launcher intent names, as the launcher does. */
	public static Activity launch() {
		Context context = RuntimeEnvironment.getApplication();
		// The same intent the home screen would use for this package.
		return open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
	}

	/** GPS on with a fix at the position, then the launcher. */
	public static Activity launchAt(double lat, double lng) {
		gpsEnabled(true);
		fix(lat, lng, 0);
		return launch();
	}

	/** Waits until the app starts another activity, which must be of the class given, and returns that intent. */
	public static Intent started(Class<?> next) {
		// Peeks while waiting so nothing is taken; the get then takes exactly one intent. Any
		// intent left over from an earlier step is the one compared, so the assertion fails on it.
		await(next.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(next.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Waits until the app starts the activity of the class given and starts it. */
	public static <T extends Activity> T next(Class<T> type) {
		return type.cast(open(started(type)));
	}

	/** The showing dialog of the type shown last, or null. */
	public static <T extends Dialog> T showing(Class<T> type) {
		// ShadowDialog keeps every dialog ever shown; scanning from the end returns the newest one
		// still showing.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) {
				return type.cast(shown.get(i));
			}
		}
		return null;
	}

	/** Waits until a dialog of the type shows and returns it. */
	public static <T extends Dialog> T dialog(Class<T> type) {
		// Waits by type, so an older dismissed dialog of the same type does not count.
		await(type.getSimpleName(), () -> showing(type) != null);
		return showing(type);
	}

	/** The view found by the ids in turn (a panel, then a view in it). */
	public static View in(View root, int... ids) {
		for (int id : ids) {
			// Each id is searched inside the previous result; a missing id gives null, and the
			// next lookup throws NullPointerException.
			root = root.findViewById(id);
		}
		return root;
	}

	public static View in(Activity activity, int... ids) {
		return in(activity.getWindow().getDecorView(), ids);
	}

	public static void click(Activity activity, int... ids) {
		in(activity, ids).performClick();
	}

	public static String text(View root, int... ids) {
		// The found view must be a TextView, or the cast throws.
		return ((TextView) in(root, ids)).getText().toString();
	}

	public static String text(Activity activity, int... ids) {
		return text(activity.getWindow().getDecorView(), ids);
	}

	public static String text(Dialog dialog, int... ids) {
		return text(dialog.getWindow().getDecorView(), ids);
	}

	/** A registered driver of 北京 (京A12345, with the stored fields given) whose id the device keeps; returns the id. */
	public static String registered(String... fields) {
		backend.Backend server = server();
		// Always the same phone and plate, with the fields below set over them.
		String id = server.addDriver("13800138000", "京A12345", false, false);
		// Fields come in name, value pairs, for example ("bank", b, "cardno", c) sets two fields;
		// an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < fields.length; i += 2) {
			server.setDriver(id, fields[i], fields[i + 1]);
		}
		// The launcher's chain reads this id; without it the chain ends in ProtocolActivity, as
		// StartChainTest shows.
		new Preferences(RuntimeEnvironment.getApplication()).setUserId(id);
		return id;
	}

	/** A registered driver (the stored fields given) at LAT, LNG whom the launcher's chain signs in; returns the id. */
	public static String signIn(String... fields) {
		String id = registered(fields);
		signedIn(launchAt(LAT, LNG));
		return id;
	}

	/**
	 * Waits until the launcher's chain starts MainActivity and its last replies are in (price rules, service phone,
	 * contribution), so that none lands in the next test.
	 */
	public static void signedIn(Activity launcher) {
		// Takes MainActivity's intent from the queue and keeps it, so main can rebuild the screen
		// with the same extras.
		mainIntent = started(MainActivity.class);
		DriverApplication app = (DriverApplication) RuntimeEnvironment.getApplication();
		// The launcher finishing alone is not enough; the meter list, service phone and
		// contribution text arrive after MainActivity is started.
		await("the end of the chain", () -> launcher.isFinishing() && app.getTaxiMeterList() != null
				&& new Preferences(app).getServicePhone() != null
				&& !text(launcher, R.id.tv_contribution_total_rides).isEmpty());
	}

	/** The main screen that the sign-in's chain started, with MyService bound as on the device. */
	public static ActivityController<MainActivity> main() {
		DriverApplication app = (DriverApplication) RuntimeEnvironment.getApplication();
		// The service instance is created and its binder registered, so MainActivity's bindService
		// connects to it.
		MyService service = Robolectric.setupService(MyService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class), service.onBind(null));
		// Uses mainIntent from the last signedIn, so a sign-in must come first in the same test.
		return Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
	}

	/**
	 * The device's media store. For an app targeting SDK 17 Android scans the camera's output file through it
	 * before the camera starts and hands the camera the scanned file's address; here that is the file itself.
	 */
	public static class MediaStoreProvider extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Whatever method is called, the path argument is returned as a file Uri under
		 * EXTRA_STREAM.
		 */
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File(path)));
			return out;
		}
		/**
		 * The other operations do nothing and return null or 0.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * Takes the picture of the view with the camera. With a crop app the cropped picture comes back from it;
	 * without one the code reads the camera's file itself.
	 */
	public static void photo(Activity activity, int view, boolean cropApp) throws IOException {
		// A crop app answers with a 266x150 bitmap under "data"; without one, crop is null.
		develop(activity, camera(activity, view),
				cropApp ? new Intent().putExtra("data", Bitmap.createBitmap(266, 150, Bitmap.Config.ARGB_8888)) : null);
	}

	/** Taps the view; the camera app opens and writes its picture. Returns the camera's intent. */
	public static Intent camera(Activity activity, int view) throws IOException {
		// Storage is mounted and the provider registered before the tap, so the app can place its
		// output file and have it scanned.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		activity.findViewById(view).performClick();
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a 640x360 JPEG at quality 80 to the app's EXTRA_OUTPUT path, as a camera app
		// would.
		try (FileOutputStream file = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, file);
		}
		return camera;
	}

	/** The camera's result comes back to the activity; then the crop app answers with the result given (null: no crop app). */
	public static void develop(Activity activity, Intent camera, Intent crop) {
		// With checkActivities on, starting an intent that no activity resolves throws, so a null
		// crop means the crop request fails as if no crop app existed.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(crop == null);
		// RESULT_OK with no data, as a camera that wrote to EXTRA_OUTPUT returns.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		// Turned off again so later starts in the test are not checked.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		if (crop != null) {
			// The crop request must be the next activity the camera result started.
			Intent request = shadowOf(activity).getNextStartedActivity();
			assertEquals("com.android.camera.action.CROP", request.getAction());
			shadowOf(activity).receiveResult(request, Activity.RESULT_OK, crop);
		}
	}
}
