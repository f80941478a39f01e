/*
 * Mutable name with latitude and longitude as doubles; a fresh instance has a null name and
 * position 0, 0.
 */
package com.rallevik.driver2.model;

/**
 * A named place (POI or home) with its position.
 */
public class TargetLocationModel {

	private String name;
	private double lat;
	private double lng;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

}
