/*
 * Collects GPS fixes from the Android location service into a bounded in-memory buffer and hands
 * them to an observer when asked. Start checks that the GPS provider is enabled, picks the best
 * enabled provider and asks for updates about once a second. The listener then passes each fix
 * through updateToNewLocation, which filters it by accuracy and appends it. The lock object also
 * serves as the started flag: it is non-null only between a successful Start and End, and it
 * guards the buffer. Callers poll HasGpsData and drain the buffer with TakeOutTheTrash.
 */
package com.rallevik.driver2.utils.gps;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class IMAndroidGpsMode
{	
	/**
	 * A fix is kept only if its accuracy radius in metres is below this value: 24.9 is kept, 25.0
	 * is dropped.
	 */
	final double DEF_ACCURACY_REQUIRE = 25;	
	/**
	 * Buffer cap: adding the 10001st node removes the oldest one, so at most 10000 are held.
	 */
	final int MAX_DATA_NODE_COUNTS = 10000; 
	
	private LocationManager mLocationManager = null;
	private Criteria mCriteria = null;
	
	private Activity mlpActivity;	
	private List<IMAndroidGpsModeNode> mGpsDataList = null;
	/**
	 * Null means not started; every public method checks this before synchronizing on it.
	 */
	private Object  mLock = null;	
	
	/**
	 * May be null, in which case TakeOutTheTrash leaves the buffer untouched.
	 */
	IMAndroidGpsModeObserver mobserver;
	
	public IMAndroidGpsMode(Activity lpActivity,IMAndroidGpsModeObserver _observer)
	{
		mlpActivity = lpActivity;		
		mobserver = _observer;
	}
	
	/**
	 * Returns false if already started or if GPS is off. In the second case the manager, criteria
	 * and lock are reset so a later call can retry.
	 */
	public boolean Start()
	{
		boolean blRet = false;
		
		do 
		{	
			// already started
			if(mLock != null) {
				break;
			}
			
			mLock = new Object();
			
			if (mLock == null) {
				break;
			}
			
			if (getLocation(mlpActivity)) {
				mGpsDataList = new ArrayList<IMAndroidGpsModeNode>();
				
				if (mGpsDataList == null) {
					break;
				}
			}
			else {
				mLocationManager = null;
				mCriteria = null;
				
				mLock = null;
				break;
			}
			
			blRet = true;
		
		} while (false);
		
		return blRet;
	}
	
	public boolean HasGpsData()
	{
		boolean blRet = false;
		
		// not started
		if (mLock == null) {
			return blRet;
		}
		
		synchronized (mLock)
		{	
			do
			{			
				if (mGpsDataList == null || mGpsDataList.size() <= 0) {
					break;
				}
				
				blRet = true;
				
			} while(false);
			
		}//synchronized
		
		return blRet;
	}
	
	/**
	 * Runs observer callbacks while holding the lock, so incoming location updates wait until
	 * every callback returns. With no observer the buffer is kept, not cleared. Does nothing when
	 * not started, as after a Start that found GPS off.
	 */
	public void TakeOutTheTrash()
	{
		if (mLock == null) {
			return;
		}
		
		synchronized (mLock)
		{
			do
			{
				if (mobserver == null) {
					break;
				}
			
				// Nodes arrive in order, oldest first, because new ones are appended and trimming
				// removes index 0.
				for (int i=0; i<mGpsDataList.size(); i++) 
				{
					IMAndroidGpsModeNode node = mGpsDataList.get(i);
					mobserver.handleGetGpsMode(node.mAccuracy, node.mlongitude, node.mlatitude,node.mspeed, node.mCurTimeHour, node.mCurTimeMinute,node.mCurTimeSecond);
				}
					
				mGpsDataList.clear();
				
			} while (false);
			
		}//synchronized
		
	}
	
	/**
	 * Stops the location updates and drops the references so a later Start is not rejected as
	 * already started.
	 */
	public void End()
	{
		// removeUpdates must get the same listener instance that getLocation registered.
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(mlocationListener);
		}
		mLocationManager = null;
		mCriteria = null;
		
		mGpsDataList = null;
		mLock = null;
	}
	
	/**
	 * Only the GPS provider is checked; when it is off a short toast is shown and false is
	 * returned.
	 */
	private boolean hasOpenGPSSettings(Activity lpActivity) 
	{
		boolean blRet = false;
		LocationManager locationManager = (LocationManager) lpActivity.getSystemService(Context.LOCATION_SERVICE);
		do
		{
		    //检查GPS是否开启
		    boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);		
		    if(!gpsEnabled) {
		    	Toast.makeText(lpActivity, "Please turn on GPS", Toast.LENGTH_SHORT).show();
		    	break;
		    }
		    
		    blRet = true;		
		} while (false);
		
		return blRet;		
	}

	/**
	 * Null fixes are ignored. Each accepted fix is stamped with the device's local hour, minute
	 * and second at arrival, not with the fix's own time, so nodes from different days look alike.
	 */
	private void updateToNewLocation(Location location) {  
		
        if (location != null) {  
            
        	double dirAccuracy = location.getAccuracy();
        	
        	if (dirAccuracy < DEF_ACCURACY_REQUIRE)
        	{
        		double longitude = location.getLongitude(); 
        		double latitude = location.getLatitude(); 
        		double speed = location.getSpeed();
        		
        		Calendar calendar = Calendar.getInstance();
        		
        		int iCurTimeHour = calendar.get(Calendar.HOUR_OF_DAY);
        		int iCurTimeMinute = calendar.get(Calendar.MINUTE);
        		int iCurTimeSecond = calendar.get(Calendar.SECOND);
        		
        		IMAndroidGpsModeNode node = new IMAndroidGpsModeNode(dirAccuracy,longitude, latitude,speed,iCurTimeHour,iCurTimeMinute,iCurTimeSecond);        		
        		
        		// Keeps fixes out of the buffer while not started or after End.
        		if (mGpsDataList != null) {
        			synchronized (mLock)
	        		{
	        			mGpsDataList.add(node);
	        			// Example: with 10000 nodes held, adding one gives size 10001 > 10000, so
	        			// index 0 is removed.
	        			if (MAX_DATA_NODE_COUNTS < mGpsDataList.size())
	        			{
	        				mGpsDataList.remove(0);
	        			}
	        		}
        		}
        	}
        } 
    } 
		
	/**
	 * Stores the manager and criteria for End to use. When GPS is off it returns false without
	 * registering anything.
	 */
	private boolean getLocation(Activity lpActivity){
		
		boolean blRet = false;
		
		do{  
		
			if (!hasOpenGPSSettings(lpActivity)) {
		    	break;
		    }
			
			mLocationManager = (LocationManager) lpActivity.getSystemService(Context.LOCATION_SERVICE);
			// The criteria ask for fine accuracy with altitude, bearing and speed, allow cost and
			// prefer low power. getBestProvider with true considers only enabled providers.
			mCriteria = new Criteria();  
	        mCriteria.setAccuracy(Criteria.ACCURACY_FINE);  
	        mCriteria.setAltitudeRequired(true);  
	        mCriteria.setBearingRequired(true);  
	        mCriteria.setSpeedRequired(true);  
	        mCriteria.setCostAllowed(true);  
	        mCriteria.setPowerRequirement(Criteria.POWER_LOW);
	        
	        String provider = mLocationManager.getBestProvider(mCriteria, true);
	        Location location = mLocationManager.getLastKnownLocation(provider);  
	        // 更新地理位置信息  
	        updateToNewLocation(location);
	        
	        // Updates come at least 1000 ms apart, with no minimum distance.
	        mLocationManager.requestLocationUpdates(provider, 1000, 0, mlocationListener); 
			blRet = true;
		
		}while(false);  

		return blRet;  
  } 
	
	
	/**
	 * Only onLocationChanged acts. Provider status and enable or disable events are ignored.
	 */
	private LocationListener mlocationListener = new LocationListener() {  

        @Override  
        public void onStatusChanged(String provider, int status, Bundle extras)  
        {  
      
        }
  
        @Override  
        public void onProviderEnabled(String provider)  
        {
        	
        }
  
        @Override  
        public void onProviderDisabled(String provider) {
        	
        }  
  
        @Override  
        public void onLocationChanged(Location location)
        {   
            updateToNewLocation(location);
        }

    };  

}
