/*
 * Callback that receives drained GPS nodes, one call per node.
 */
package com.rallevik.driver2.utils.gps;

public interface IMAndroidGpsModeObserver
{
	public void handleGetGpsMode(double accuracy,double longitude,double latitude,double speed,int iCurTimeHour,int iCurTimeMinute,int iCurTimeSecond);
}
