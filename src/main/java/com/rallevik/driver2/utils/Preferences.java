/*
 * Keeps a handful of app values in one private SharedPreferences file through typed getters and
 * setters: a user id, a stored year, month and day, a density string, a service phone number and a
 * running passenger counter. Each setter opens an editor, puts one key and calls commit, which
 * writes synchronously, so the value is saved when the call returns. Missing string keys read back
 * as null and missing int keys as 0. Every instance opens the same named file, so separate
 * instances see each other's writes.
 */
package com.rallevik.driver2.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {


    public static final String PREFERENCES_NAME = "com.rallevik.driver";

    public static final String FIELD_USER_ID = "userId";
    public static final String YEAR = "year";
    public static final String MONTH = "month";
    public static final String DAY = "day";
    public static final String FIELD_DPI = "dpi";
    public static final String SERVICE_PHONE = "servicePhone";

    /**
     * 乘客的乘车序号
     */
    public static final String ORDER = "passengerOrder";


    SharedPreferences mPrefs;


    public Preferences(Context context) {
        // Using the fixed PREFERENCES_NAME means any Context in the app reaches the same stored
        // data, and MODE_PRIVATE limits it to this app.
        mPrefs = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
    }


    public void setUserId(String userId) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(FIELD_USER_ID, userId);
        editor.commit();
    }

    public String getUserId() {
        return mPrefs.getString(FIELD_USER_ID, null);
    }

    public void setYear(int year) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(YEAR, year);
        editor.commit();
    }

    public int getYear() {
        // 0 is the fallback for year, month and day alike, so a caller cannot tell an unset date
        // part from a stored 0.
        return mPrefs.getInt(YEAR, 0);
    }

    public void setMonth(int month) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(MONTH, month);
        editor.commit();
    }

    public int getMonth() {
        return mPrefs.getInt(MONTH, 0);
    }

    public void setDay(int day) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(DAY, day);
        editor.commit();
    }

    public int getDay() {
        return mPrefs.getInt(DAY, 0);
    }

    /**
     * This getter also writes: it reads the stored counter (0 if absent), adds one, saves it and
     * returns the new value. With nothing stored, the first call returns 1 and the next returns 2,
     * so each call uses up a number.
     */
    public int getOrder() {
        int order = mPrefs.getInt(ORDER, 0);
        order = order + 1;
        setOrder(order);
        return order;
    }

    /**
     * Lets a caller reset or jump the counter; after setOrder(0) the next getOrder returns 1.
     */
    public void setOrder(int order) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(ORDER, order);
        editor.commit();
    }

    public void setDpi(String dpi) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(FIELD_DPI, dpi);
        editor.commit();
    }

    public String getDpi() {
        return mPrefs.getString(FIELD_DPI, null);
    }

    public void setServicePhone(String phone) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(SERVICE_PHONE, phone);
        editor.commit();
    }

    public String getServicePhone() {
        return mPrefs.getString(SERVICE_PHONE, null);
    }


}
