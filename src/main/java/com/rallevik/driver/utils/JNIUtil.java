package com.rallevik.driver.utils;

import com.rallevik.driver2.model.ChargingInfo;
import com.rallevik.driver2.utils.Util;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

// JNI方法类
public class JNIUtil {
    public static int s_handle = 0;
    
    static {
		System.loadLibrary("Taximeter");
    }
    
    /**
     * Synchronized on the class lock, so only one native encryption or decryption call runs at a
     * time. The output buffer is sized to the input, so the native side writes exactly that many
     * bytes; empty input gives an empty array.
     */
    public static synchronized byte[] encryption(byte[] encryData) throws UnsupportedEncodingException {
        byte[] decryData = new byte[encryData.length];
        // Output buffer first, source second, then the length.
        JNIUtil.encryption(decryData, encryData, encryData.length);
        return decryData;
    }
    
    /**
     * Same contract as encryption: class-locked, output the same length as the input.
     */
    public static synchronized byte[] decrypt(byte[] barr) throws UnsupportedEncodingException {
        byte[] decryData = new byte[barr.length];
        JNIUtil.decrypt(decryData, barr, barr.length);
        return decryData;
    }
    
    // 获取当前计费信息
    public static ChargingInfo getCurrentPassengerCharge(int index) {    
        // Stays null unless the native meter reports this index as valid, so callers must handle a
        // null result.
        ChargingInfo info = null;
        // The time is read once so that every native query below uses the same hour, minute and
        // second.
        Calendar currentCal = Calendar.getInstance();
        int hour = currentCal.get(Calendar.HOUR_OF_DAY);
        int min = currentCal.get(Calendar.MINUTE);
        int sec = currentCal.get(Calendar.SECOND);
        
        // Any non-zero value counts as valid.
        if( JNIUtil._CarSharingMeter_GetOutputResult_lpbIsValid( s_handle, index, hour, min, sec ) != 0 )
        {
        	info = new ChargingInfo();
        	
            info.setMileage( JNIUtil._CarSharingMeter_GetOutputResult_lpdJourneyInMeter( s_handle, index, hour, min, sec  ) );    
            
            double d = JNIUtil._CarSharingMeter_GetOutputResult_lpdUnitPriceInMeter( s_handle , index, hour, min, sec );
            
            // The native value is scaled by 1000 before storing, e.g. 0.0024 becomes 2.4.
            d = d * 1000D;
            info.setPrice( d );
            
            info.setRate( JNIUtil._CarSharingMeter_GetOutputResult_lpdCurRateInPercent( s_handle, index, hour, min, sec ) );
            info.setFullPrice( JNIUtil._CarSharingMeter_GetOutputResult_lpFullFarePriceInRMB( s_handle, index, hour, min, sec )  );
            info.setTotal( JNIUtil._CarSharingMeter_GetOutputResult_lpdTotalPriceInRMB( s_handle, index, hour, min, sec ) );
            // The cast truncates fractional seconds: 95.7 becomes 95.
            info.setWaittime( (long) JNIUtil._CarSharingMeter_GetOutputResult_lpdWaitTimeInSecond( s_handle, index, hour, min, sec ) );
            info.setDriverRate( JNIUtil._CarSharingMeter_GetOutputResult_lpdDriverRateInPercent( s_handle, index, hour, min, sec ) );
            
            // Saving is full price minus total, rounded with Util.roundDouble to 3 places and
            // clamped at 0. For example 30.0 - 24.5 gives 5.5, and a total above the full price
            // gives 0.
            double saving = info.getFullPrice() - info.getTotal();
            saving = Util.roundDouble(saving, 3);
            if(saving < 0)
            	saving = 0;
            info.setSaving(saving);
        }
        
        return info;
    }
    
    
    public static native int test();
    
    public static native int encryption(byte[] str, byte[] encryData, int len);

    public static native int decrypt( byte[] barr, byte[] encryData, int sec );
    
    public static native void _CarSharingMeter_Uninit( int handle );
    
    /**
     * Argument order and types must match the native implementation. Swapping two doubles still
     * compiles but feeds the values into the wrong slots.
     */
    public static native int _CarSharingMeter_Init( double dInitialDistance,
    		double dPauseWaitTimeInSecond,
    		double dPauseInterval,
    		double dResumeInterval,
    		double dInitialEfficientSpeed,
    		double dX1,
    		double dX2,
    		double dX3,
    		double dX4,
    		double dNightStart,
    		double dNightEnd,
    		int abIsNight,
    		int dayLoopID,
    		int nightLoopID,
    		int isAutoloop,
    		double dPaidMileage1,
    		double dNightAdjustRatio1,
    		double dDayAdjustRatio1,
    		double dWaitTimePrice1,
    		int nDayN11, 
    		int nDayN21, 
    		int nNightN11, 
    		int nNightN21, 
    		int nDayN12,
    		int nDayN22, 
    		int nNightN12, 
    		int nNightN22, 
    		double dDayStartPrice1,
    		double dDayFirstUnitPrice1,
    		double dDayLaterUnitPrice1, 
    		double dNightStartPrice1, 
    		double dNightFirstUnitPrice1,
    		double dNightLaterUnitPrice1,
    		double dDayStartPrice2,
    		double dDayFirstUnitPrice2,
    		double dDayLaterUnitPrice2,
    		double dNightStartPrice2,
    		double dNightFirstUnitPrice2,
    		double dNightLaterUnitPrice2,
    		double dWaitTimePrice2,
    		int isAutoloop2
    		);
    
    public static native void _CarSharingMeter_Startup1( int handle, int index, int hour, int min, int sec );   
    
    public static native void _CarSharingMeter_Startup2( int handle, int index, int hour, int min, int sec );
    
    public static native void _CarSharingMeter_Startup3( int handle, int index, int hour, int min, int sec );
    
    /**
     * Unlike Startup, the End, Pause and Resume calls take only hour and minute.
     */
    public static native double _CarSharingMeter_End1( int handle, int index, int hour, int min );    
    
    public static native double _CarSharingMeter_End2( int handle, int index, int hour, int min );
    
    public static native double _CarSharingMeter_End3( int handle, int index, int hour, int min );      
    
    public static native double _CarSharingMeter_Pause1( int handle, int index, int hour, int min );  
    
    public static native double _CarSharingMeter_Pause2( int handle, int index, int hour, int min );
    
    public static native double _CarSharingMeter_Pause3( int handle, int index, int hour, int min );  
    
    public static native double _CarSharingMeter_Resume1( int handle, int index, int hour, int min );  
    
    public static native double _CarSharingMeter_GetRateOfPassenger( int handle, int index, int cur_time );
    
    public static native double _CarSharingMeter_Resume2( int handle, int index, int hour, int min );
    
    public static native double _CarSharingMeter_Resume3( int handle, int index, int hour, int min );
    
    public static native double _CarSharingMeter_GetOutputResult_lpdCurRateInPercent( int handle, int index, int hour, int min, int sec );
    
    public static native double _CarSharingMeter_GetOutputResult_lpdUnitPriceInMeter( int handle, int index, int hour, int min, int sec );
    
    public static native double _CarSharingMeter_GetOutputResult_lpFullFarePriceInRMB( int handle, int index, int hour, int min, int sec );
    
    public static native double _CarSharingMeter_GetOutputResult_lpdTotalPriceInRMB( int handle, int index, int hour, int min, int sec );
    
    public static native double _CarSharingMeter_GetOutputResult_lpdDriverRateInPercent( int handle, int index, int hour, int min, int sec );
    
    public static native double _CarSharingMeter_GetOutputResult_lpdWaitTimeInSecond( int handle, int index, int hour, int min, int sec );
    
    public static native double _CarSharingMeter_GetOutputResult_lpdJourneyInMeter( int handle, int index, int hour, int min, int sec );
    
    public static native int _CarSharingMeter_GetOutputResult_lpbIsValid( int handle, int index, int hour, int min, int sec );
    
    public static native void _CarSharingMeter_InputGPSLatLongDataWithGPSChanged( int handle, int index, int hour, int min, double dLatitude, double dLongitude, double dSpeedInMeteroPerHour );
    
    public static native int _CarSharingMeter_IsPeakTimeStepSelection( int handle, int index, int hour, int min ); 
}
