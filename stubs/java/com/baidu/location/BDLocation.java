// Stand-in for the Baidu location SDK's BDLocation: one position fix (latitude, longitude, direction).
package com.baidu.location;

public class BDLocation {

	private double latitude;
	private double longitude;
	private float derect;

	BDLocation(double latitude, double longitude, float derect) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.derect = derect;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getDerect() {
		return derect;
	}

	public void setDerect(float derect) {
		this.derect = derect;
	}
}
