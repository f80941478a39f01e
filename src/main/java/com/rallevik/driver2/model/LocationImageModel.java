/*
 * Mutable record of one trip's get-on and get-off places, with a road picture and up to four road
 * names in the fixed slots 1 to 4, all filled through setters with no checks.
 */
package com.rallevik.driver2.model;

import android.graphics.Bitmap;

/**
 * Get-on / get-off place of a passenger with a picture of the road and its road names.
 */
public class LocationImageModel {

	private String geton;
	private String getoff;
	/**
	 * Held as a decoded Bitmap, so its pixels stay in memory while this record is reachable.
	 */
	private Bitmap roadImage;
	private String roadName1;
	private String roadName2;
	private String roadName3;
	private String roadName4;
	private int roadType;

	public void setGeton(String geton) {
		this.geton = geton;
	}

	public void setGetoff(String getoff) {
		this.getoff = getoff;
	}

	public void setRoadImage(Bitmap roadImage) {
		this.roadImage = roadImage;
	}

	public void setRoadName1(String roadName1) {
		this.roadName1 = roadName1;
	}

	public void setRoadName2(String roadName2) {
		this.roadName2 = roadName2;
	}

	public void setRoadName3(String roadName3) {
		this.roadName3 = roadName3;
	}

	public void setRoadName4(String roadName4) {
		this.roadName4 = roadName4;
	}

	public void setRoadType(int roadType) {
		this.roadType = roadType;
	}

}
