/*
 * Plain value holder for one accepted GPS fix: its accuracy, position and speed, plus the local
 * hour, minute and second it was recorded at.
 */
package com.rallevik.driver2.utils.gps;

class IMAndroidGpsModeNode {
	public double mlongitude;
	public double mlatitude;
	
	public double mAccuracy;
	public double mspeed;
	
	public int mCurTimeHour;
	public int mCurTimeMinute;
	public int mCurTimeSecond;
	
	public IMAndroidGpsModeNode(double dAccuracy,double longitude, double latitude,double speed,int iCurTimeHour,int iCurTimeMinute,int iCurTimeSecond)
	{
		mAccuracy  = dAccuracy;	
		mlongitude = longitude;
		mlatitude  = latitude;
		mspeed     = speed;
		mCurTimeHour = iCurTimeHour;
		mCurTimeMinute = iCurTimeMinute;
		mCurTimeSecond  = iCurTimeSecond;
	}
}
