package com.rallevik.driver2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Waiting the way the app waits, the backend stand-in, and the device's GPS for the tests. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Idles the main looper with short sleeps until the condition holds; fails after the time given. */
	public static void await(String what, long millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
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

	/** Starts the backend stand-in once per JVM on the port the code names. */
	public static backend.Backend server() {
		return backend.Backend.start();
	}

	/** Turns the device's GPS on or off in settings and in the location service. */
	public static void gpsEnabled(boolean on) {
		Context context = RuntimeEnvironment.getApplication();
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
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
	}
}
