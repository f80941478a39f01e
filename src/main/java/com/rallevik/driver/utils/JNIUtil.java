/*
 * Bridges Java to the native "Taximeter" library: byte-array encryption and decryption, plus a
 * meter engine that is driven through an int handle. The engine calls are static natives that all
 * take that handle first. They cover setup with Init, numbered Startup/End/Pause/Resume calls, GPS
 * input and per-index output queries. getCurrentPassengerCharge reads the shared s_handle and the
 * current wall-clock time, asks the engine whether output for one index is valid, and only then
 * gathers the remaining outputs into a ChargingInfo.
 */
package com.rallevik.driver.utils;

import com.rallevik.driver2.model.ChargingInfo;
import com.rallevik.driver2.utils.Util;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

// JNI方法类
public class JNIUtil {
    /**
     * Starts at 0 and is not assigned in this class; getCurrentPassengerCharge passes whatever it
     * holds to every output query.
     */
    public static int s_handle = 0;
    
    static {
		// Runs once, when the class is first initialized, so the library is loaded before any
		// native method here can be called; if it cannot be loaded, class initialization fails.
		System.loadLibrary("Taximeter");
    }
    
    /**
     * The output buffer is sized to the input, so the native routine is handed equal-length
     * buffers; its int return value is ignored. Both wrappers are static synchronized, so
     * encryption and decryption calls are serialized on the class lock.
     */
    public static synchronized byte[] encryption(byte[] data) throws UnsupportedEncodingException {
        byte[] encryData = new byte[data.length];
        JNIUtil.encryption(encryData, data, data.length);
        return encryData;
    }
    
    /**
     * Mirrors encryption: allocates an output array of the same length, calls the native decrypt
     * and discards its int result.
     */
    public static synchronized byte[] decrypt(byte[] encryData) throws UnsupportedEncodingException {
        byte[] decryData = new byte[encryData.length];
        JNIUtil.decrypt(decryData, encryData, encryData.length);
        return decryData;
    }
    
    // 获取当前计费信息
    public static ChargingInfo getCurrentPassengerCharge(int index) {    
        // Stays null unless the native validity flag is nonzero, so callers must handle a null
        // result.
        ChargingInfo info = null;
        // Time is read once, so every native query below sees the same hour, minute and second,
        // with the hour on a 24-hour clock.
        Calendar currentCal = Calendar.getInstance();
        int hour = currentCal.get(Calendar.HOUR_OF_DAY);
        int min = currentCal.get(Calendar.MINUTE);
        int sec = currentCal.get(Calendar.SECOND);
        
        // Any nonzero return counts as valid; zero skips all further native calls.
        if( JNIUtil._CarSharingMeter_GetOutputResult_lpbIsValid( s_handle, index, hour, min, sec ) != 0 )
        {
        	info = new ChargingInfo();
        	
            info.setMileage( JNIUtil._CarSharingMeter_GetOutputResult_lpdJourneyInMeter( s_handle, index, hour, min, sec  ) );    
            
            double unitPrice = JNIUtil._CarSharingMeter_GetOutputResult_lpdUnitPriceInMeter( s_handle , index, hour, min, sec );
            
            // The native unit price is scaled by 1000 before it is stored, so 0.0023 becomes 2.3.
            unitPrice = unitPrice * 1000D;
            info.setPrice( unitPrice );
            
            info.setRate( JNIUtil._CarSharingMeter_GetOutputResult_lpdCurRateInPercent( s_handle, index, hour, min, sec ) );
            info.setFullPrice( JNIUtil._CarSharingMeter_GetOutputResult_lpFullFarePriceInRMB( s_handle, index, hour, min, sec )  );
            info.setTotal( JNIUtil._CarSharingMeter_GetOutputResult_lpdTotalPriceInRMB( s_handle, index, hour, min, sec ) );
            // The cast to long drops the fraction, so 12.9 seconds is stored as 12.
            info.setWaittime( (long) JNIUtil._CarSharingMeter_GetOutputResult_lpdWaitTimeInSecond( s_handle, index, hour, min, sec ) );
            info.setDriverRate( JNIUtil._CarSharingMeter_GetOutputResult_lpdDriverRateInPercent( s_handle, index, hour, min, sec ) );
            
            // Saving is full price minus total, rounded to three places and clamped at zero. For
            // example, 30.0 and 24.5 give 5.5, while 20.0 and 21.0 give -1.0, which is stored as
            // 0.
            double saving = info.getFullPrice() - info.getTotal();
            saving = Util.roundDouble(saving, 3);
            if(saving < 0)
            	saving = 0;
            info.setSaving(saving);
        }
        
        return info;
    }
    
    
    public static native int test();
    
    /**
     * Both byte-array natives receive the output buffer, the input and the length; the wrappers
     * above always pass the input length with equal-sized arrays.
     */
    public static native int encryption(byte[] out, byte[] in, int len);

    public static native int decrypt( byte[] out, byte[] in, int len );
    
    public static native void _CarSharingMeter_Uninit( int handle );
    
    /**
     * Takes the full tariff: day and night prices, night window, waiting parameters, morning and
     * evening windows, peak and off-peak values, surcharge and default driver count. Returns an
     * int.
     */
    public static native int _CarSharingMeter_Init( double centralMeridian,
    		double dayStage1End,
    		double dayStage2End,
    		double dayStartPrice,
    		double dayPrice1,
    		double dayPrice2,
    		double dayPrice3,
    		double nightStartPrice,
    		double nightPrice1,
    		double nightPrice2,
    		double nightPrice3,
    		int nightStartHour,
    		int nightStartMinute,
    		int nightEndHour,
    		int nightEndMinute,
    		double waitSpeed,
    		double waitSecondsPerKmPeak,
    		double waitSecondsPerKmOffPeak,
    		double waitPricePerMetre,
    		int morningStartHour, 
    		int morningStartMinute, 
    		int morningEndHour, 
    		int morningEndMinute, 
    		int eveningStartHour,
    		int eveningStartMinute, 
    		int eveningEndHour, 
    		int eveningEndMinute, 
    		double peak1_1,
    		double peak2_1,
    		double peak2_2, 
    		double peak3_1, 
    		double peak3_2,
    		double peak3_3,
    		double off1_1,
    		double off2_1,
    		double off2_2,
    		double off3_1,
    		double off3_2,
    		double off3_3,
    		double fuelSurcharge,
    		int defaultDrivers
    		);
    
    /**
     * Startup, End, Pause and Resume each come in variants numbered 1 to 3, and each takes the
     * handle plus an hour/minute/second time.
     */
    public static native void _CarSharingMeter_Startup1( int handle, int hour, int min, int sec, int breach );   
    
    public static native void _CarSharingMeter_Startup2( int handle, int hour, int min, int sec, int breach );
    
    public static native void _CarSharingMeter_Startup3( int handle, int hour, int min, int sec, int breach );
    
    /**
     * Unlike Startup, the End, Pause and Resume calls take no breach count.
     */
    public static native double _CarSharingMeter_End1( int handle, int hour, int min, int sec );    
    
    public static native double _CarSharingMeter_End2( int handle, int hour, int min, int sec );
    
    public static native double _CarSharingMeter_End3( int handle, int hour, int min, int sec );      
    
    public static native double _CarSharingMeter_Pause1( int handle, int hour, int min, int sec );  
    
    public static native double _CarSharingMeter_Pause2( int handle, int hour, int min, int sec );
    
    public static native double _CarSharingMeter_Pause3( int handle, int hour, int min, int sec );  
    
    public static native double _CarSharingMeter_Resume1( int handle, int hour, int min, int sec );  
    
    /**
     * Unlike the other queries, this takes a peak flag and a passenger index instead of a time of
     * day.
     */
    public static native double _CarSharingMeter_GetRateOfPassenger( int handle, int peak, int index );
    
    public static native double _CarSharingMeter_Resume2( int handle, int hour, int min, int sec );
    
    public static native double _CarSharingMeter_Resume3( int handle, int hour, int min, int sec );
    
    public static native double _CarSharingMeter_GetOutputResult_lpdCurRateInPercent( int handle, int index, int hour, int min, int sec );
    
    public static native double _CarSharingMeter_GetOutputResult_lpdUnitPriceInMeter( int handle, int index, int hour, int min, int sec );
    
    public static native double _CarSharingMeter_GetOutputResult_lpFullFarePriceInRMB( int handle, int index, int hour, int min, int sec );
    
    public static native double _CarSharingMeter_GetOutputResult_lpdTotalPriceInRMB( int handle, int index, int hour, int min, int sec );
    
    public static native double _CarSharingMeter_GetOutputResult_lpdDriverRateInPercent( int handle, int index, int hour, int min, int sec );
    
    public static native double _CarSharingMeter_GetOutputResult_lpdWaitTimeInSecond( int handle, int index, int hour, int min, int sec );
    
    public static native double _CarSharingMeter_GetOutputResult_lpdJourneyInMeter( int handle, int index, int hour, int min, int sec );
    
    /**
     * Returns an int that getCurrentPassengerCharge treats as a boolean, nonzero meaning valid.
     */
    public static native int _CarSharingMeter_GetOutputResult_lpbIsValid( int handle, int index, int hour, int min, int sec );
    
    /**
     * Feeds one GPS fix (longitude, latitude, speed) with its time of day into the engine for the
     * given handle.
     */
    public static native void _CarSharingMeter_InputGPSLatLongDataWithGPSChanged( int handle, int hour, int min, int sec, double dLongitude, double dLatitude, double dSpeed );
    
    /**
     * Returns an int keyed by time of day; no caller in this class uses it.
     */
    public static native int _CarSharingMeter_IsPeakTimeStepSelection( int handle, int hour, int min, int sec ); 
}
