/*
 * Replaces Robolectric's LocationManager shadow so that the app's GpsStatus listeners are kept,
 * and are told GPS_EVENT_STARTED whenever the GPS provider is switched on. The add and remove
 * implementations keep a plain list, which setProviderEnabled walks after the normal provider
 * change.
 */
package com.rallevik.driver2;

import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The device's location service as Android treats an app that targets SDK 17: the GpsStatus listeners
 * stay supported (Android blocks them only for apps targeting SDK 31 and up, Robolectric for every app),
 * and they hear GPS_EVENT_STARTED when the GPS provider is switched on.
 */
@Implements(LocationManager.class)
public class LegacyGpsStatusLocationManager extends ShadowLocationManager {

	/**
	 * Listeners in the order added; adding one twice keeps two entries, and remove takes out one.
	 */
	private final List<GpsStatus.Listener> gpsListeners = new ArrayList<GpsStatus.Listener>();

	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		gpsListeners.add(listener);
		return true;
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		gpsListeners.remove(listener);
	}

	@Override
	public void setProviderEnabled(String provider, boolean enabled) {
		super.setProviderEnabled(provider, enabled);
		if (enabled && LocationManager.GPS_PROVIDER.equals(provider)) {
			// Walks a copy, so a listener that removes itself from its callback does not break the
			// loop.
			for (GpsStatus.Listener listener : new ArrayList<GpsStatus.Listener>(gpsListeners)) {
				listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
			}
		}
	}
}
