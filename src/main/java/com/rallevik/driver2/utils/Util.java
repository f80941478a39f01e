/*
 * Static helpers for a driver app: text formatting for durations, distances, weights, rates and
 * money; regex checks for phone, email and card fields; date conversions; and Android actions such
 * as dialing, opening the main screen, checking connectivity and showing a call dialog. There is
 * no shared state besides one constant key, so the methods are independent of each other except
 * where one builds on another, as the formatters do on round and the card checks do on isNumber.
 * downloadImage works on its own thread and reports back through a Message, while getMac starts a
 * shell process and blocks the calling thread.
 */
package com.rallevik.driver2.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;

import com.novoda.imageloader.core.util.DirectLoader;
import com.rallevik.driver2.MainActivity;
import com.rallevik.driver2.R;
import com.rallevik.driver2.widget.CallDialog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

    public static final String CLOSE_SLILDMENU_KEY = "closeSlildmenu";//关闭侧边栏

    /**
     * 转换dip 为px
     */
    public static int getPixels(Context context, int dipValue) {
        // 将dip或dp值转换为px值，保证尺寸大小不变
        Resources r = context.getResources();
        // applyDimension multiplies by the display density and the cast truncates: 10 dip at
        // density 1.5 gives 15 px, and 3 dip at 1.5 gives 4 px from 4.5.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dipValue, r.getDisplayMetrics());
    }

    public static String secondsToMinutes(double seconds) {
        String result = null;
        // Anything below one second, negatives included, prints as 00'00".
        if (seconds < 1) {
            result = "00'00\"";
        } else {
            // Fractions are truncated, then split into minutes and seconds: 125.7 becomes 125,
            // which gives 2'05". Only seconds are padded to two digits; minutes may run past 59.
            int org = Double.valueOf(seconds).intValue();
            int sec = org % 60;
            int minutes = org / 60;
            result = new StringBuilder().append(minutes).append("'").append((sec < 10 ? "0" + sec : sec)).append("\"").toString();
        }

        return result;
    }

    /**
     * 费率格式化
     */
    public static String prerateFormat(double prerate) {

        // The rate is a fraction: 0.125 becomes 12.5, is rounded half-up to a whole number "13",
        // and is returned as "13%".
        double result = prerate * 100;

        String s = String.valueOf(round(result, 0));

        return new StringBuilder(s).append("%").toString();
    }

    public static String buildPrerateStr(double prerate) {
        return "费率：" + prerateFormat(prerate);
    }

    public static String distanceFormat(double distance) {
        // Metres are truncated to an int first; from 1000 up the value is divided by 1000.0 and
        // printed as a plain double, so 1500.9 gives "1.5km", 1234 gives "1.234km" and 999.9 gives
        // "999m".
        int org = Double.valueOf(distance).intValue();
        String result = null;
        if (org >= 1000) {
            result = new StringBuilder().append(org / 1000.0).append("km").toString();
        } else {
            result = new StringBuilder().append(org).append("m").toString();
        }
        return result;
    }

    public static String distanceFormatKM(double distance) {
        int org = Double.valueOf(distance).intValue();
        String result = null;
        // Always kilometres with two decimals: 1234 gives 1.234, rounded to "1.23km", and 850
        // gives "0.85km".
        result = new StringBuilder().append(round(org / 1000.0, 2)).append("km").toString();
        return result;
    }

    /**
     * Gives the number half of distanceFormat and distanceFormatUnit gives the unit half; all
     * three share the 1000 threshold, so they agree only while it stays the same in each.
     */
    public static String distanceFormatNum(double distance) {
        int org = Double.valueOf(distance).intValue();
        String result = null;
        if (org >= 1000) {
            result = new StringBuilder().append(org / 1000.0).toString();
        } else {
            result = new StringBuilder().append(org).toString();
        }
        return result;
    }

    public static String distanceFormatUnit(double distance) {
        String result = null;
        if (Double.valueOf(distance).intValue() >= 1000) {
            result = "km";
        } else {
            result = "m";
        }
        return result;
    }

    public static String kgFormat(double value) {
        // Same pattern in grams: 2500.4 truncates to 2500 and gives "2.5kg", while 800 gives
        // "800g".
        int org = Double.valueOf(value).intValue();
        String result = null;
        if (org >= 1000) {
            result = new StringBuilder().append(org / 1000.0).append("kg").toString();
        } else {
            result = new StringBuilder().append(org).append("g").toString();
        }
        return result;
    }

    public static void downloadImage(
            final List<Map<String, String>> urlList, final Message msg) {
        // Icons are downloaded one after another on a new thread; each output map holds the
        // downloaded result under "bank_icon" and the bank name copied from the input map. Only
        // one message is sent, after the whole list is done, and sendToTarget needs msg to have a
        // target Handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Map<String, Object>> bpList = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < urlList.size(); i++) {
                    Map<String, Object> list_item = new HashMap<String, Object>();
                    list_item.put("bank_icon", new DirectLoader().download(urlList
                            .get(i).get("icon")));
                    list_item.put("bank", urlList.get(i).get("bank"));
                    bpList.add(list_item);
                }
                Bundle b = new Bundle();
                // The list of maps is wrapped as the single element of another list, so the
                // receiver reads element 0 of "bitmap_list".
                ArrayList list = new ArrayList();
                list.add(bpList);
                b.putParcelableArrayList("bitmap_list", list);
                msg.setData(b);
                msg.sendToTarget();

            }
        }).start();
    }

    public static String timeFormat(Date date, String formats) {

        String result;
        // A null date or pattern yields "" instead of an exception; the formatter is built on each
        // call with the default locale.
        if (date == null || formats == null) {
            result = "";
        } else {
            SimpleDateFormat sm = new SimpleDateFormat(formats);
            result = sm.format(date);
        }
        return result;
    }


    public static Date stringToDate(String str) {
        if (str == null)
            return null;
        Calendar calendar = Calendar.getInstance();
        // The string is epoch milliseconds in decimal, so "1000" is one second after the epoch;
        // text that is not a number makes Long.valueOf throw NumberFormatException.
        calendar.setTimeInMillis(Long.valueOf(str));
        return calendar.getTime();
    }

    public static String creditValid2Millis(String valid) {
        if (valid == null) {
            return "";
        } else {
            Calendar calendar = Calendar.getInstance();

            // valid is read as MMYY: "0827" sets year 2027, month index 7 (months count from 0)
            // and day 1. The time-of-day fields keep the current time from getInstance, and valid
            // must have at least four characters or substring throws.
            calendar.set(Integer.valueOf("20" + valid.substring(2, 4)), Integer.valueOf(valid.substring(0, 2)) - 1, 1);
            return new StringBuilder().append(calendar.getTimeInMillis()).toString();
        }
    }

    public static String textHorizontalToVertical(String str) {
        if (str != null) {
            int len = str.length();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < len; i++) {
                // "abc" builds "a\nb\nc\n" and the substring drops the last newline, giving
                // "a\nb\nc"; an empty string makes substring(0, -1) throw.
                sb.append(str.charAt(i)).append("\n");
            }
            return sb.substring(0, sb.length() - 1);
        }
        return "";
    }

    public static String unitFormat(int i) {
        String retStr = null;
        // Only 0 to 9 are padded: 7 gives "07", while 12 and -3 come back unchanged.
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }

    public static String round(double value, int scale) {
        // new BigDecimal(double) keeps the exact binary value, so a half that is not exact in
        // binary can round down, for example 2.675 to two places gives 2.67. The scale stays in
        // the text, so round(1.5, 2) gives "1.50".
        return new BigDecimal(value).setScale(scale, BigDecimal.ROUND_HALF_UP).toString();
    }

    public static double roundDouble(double value, int scale) {
        return new BigDecimal(value).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static String roundAddZero(double value, int scale) {
        // Rounds to a whole number first and then widens the scale, so the decimals are always
        // zeros: 3.6 with scale 2 gives "4.00".
        return new BigDecimal(value).setScale(0, BigDecimal.ROUND_HALF_UP).setScale(scale, BigDecimal.ROUND_HALF_UP).toString();
    }


    public static void callPhone(Context context, String phone) {
        // ACTION_CALL places the call straight away; if startActivity throws, for example
        // SecurityException without call permission, the catch only prints the stack trace and the
        // caller is not told.
        Intent intent = new Intent(Intent.ACTION_CALL);
        //添加电话号码到intent
        intent.setData(Uri.parse("tel:" + phone));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String buildSavingStr(double saving) {
        return "为您节省了" + round(saving, 2) + "元";
    }

    public static void goMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    public static String hideCardNo(String str) {
        if (str != null) {
            // Every character except the last four becomes '*'; the regex then adds a space after
            // each group of four that is not at the end, so a 16-digit number shows as "**** ****
            // **** 5678". A string shorter than four characters gives a negative len, and
            // substring throws.
            int len = str.length() - 4;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < len; i++) {
                sb.append("*");
            }
            sb.append(str.substring(len));
            return sb.toString().replaceAll("[\\w*]{4}(?!$)", "$0 ");
        }
        return "";
    }

    public static boolean isEmail(String strEmail) {
        if (strEmail != null) {
            String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
            Pattern p = Pattern.compile(strPattern);
            Matcher m = p.matcher(strEmail);
            if (m.matches())
                return true;
        }
        return false;
    }

    public static boolean isCellphone(String str) {
        boolean isCellphone = false;
        if (str != null) {
            // Accepts exactly eleven digits that start with 1, with no spaces or country code.
            Pattern pattern = Pattern.compile("1[0-9]{10}");
            Matcher matcher = pattern.matcher(str);
            if (matcher.matches()) {
                isCellphone = true;
            }
        }
        return isCellphone;

    }


    public static boolean isValidRight(String str) {
        // Four digits, the same MMYY length that creditValid2Millis reads.
        return str != null && isNumber(str) && str.length() == 4;
    }

    public static boolean isSecurityCode(String str) {
        return str != null && isNumber(str) && str.length() == 3;
    }

    public static boolean isCreditNum(String str) {
        // Accepts sixteen or more digits and sets no upper bound.
        return str != null && isNumber(str) && str.length() > 15;
    }

    public static boolean isNumber(String str) {
        boolean isNumber = false;
        if (str != null) {
            // The pattern matches the empty string, so isNumber("") is true; the length checks in
            // the callers above are what reject empty input.
            Pattern pattern = Pattern.compile("[0-9]*");
            Matcher matcher = pattern.matcher(str);
            if (matcher.matches()) {
                isNumber = true;
            }
        }
        return isNumber;
    }


    public static boolean isConnect(Context context) {
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                // 获取网络连接管理的对象
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                // Returns true only when an active network exists, reports connected and is in
                // state CONNECTED; any exception is logged and gives false.
                if (info != null && info.isConnected()) {
                    // 判断当前网络是否已经连接
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            MyLog.v("error", e.toString());
        }
        return false;
    }

    public static String stringFilter(String str) {
        String result = "";
        if (str != null) {
            // Keeps only CJK characters from U+4E00 to U+9FA5, ASCII letters and digits;
            // everything else, spaces included, is removed, so "a b-1" gives "ab1".
            String regEx = "[^一-龥a-zA-Z0-9]"; // 只允许汉字、字母和数字
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(str);
            result = m.replaceAll("").trim();
        }
        return result;
    }

    public static String bSubstring(String str, int maxLength) {
        if (str == null) {
            return "";
        }
        //转成byte[]进行判断
        if (str.getBytes().length < maxLength) {
            return str;
        }
        int count = 0;
        StringBuffer sb = new StringBuffer();
        String[] temp = str.split("");
        // Each character with more than one byte counts as 2, and the character that reaches the
        // limit is still appended: "ab中文" with maxLength 4 counts a as 1, b as 2 and 中 as 4, then
        // stops and returns "ab中".
        for (int i = 0; i < temp.length; i++) {
            // 多字节字符算为2个长度
            if (temp[i].getBytes().length > 1) {
                count = count + 2;
            } else {
                count++;
            }

            sb.append(temp[i]);
            if (count >= maxLength) {
                break;
            }
        }
        return sb.toString();
    }

    public static double roundDoubleToDouble(double val, int precision) {
        double ret = 0;
        try {
            double factor = Math.pow(10, precision);
            // Adds 0.5 and floors, so halves round toward positive infinity: 1.25 at one place
            // gives 13/10 = 1.3, while -1.25 gives -12/10 = -1.2.
            ret = Math.floor(val * factor + 0.5) / factor;
        } catch (Exception e) {
            ret = 0;
            e.printStackTrace();
        }
        return ret;
    }

    public static void callPhoneDialog(Context context, final String phoneNum) {
        // The dialog gets the MyDialogStyle theme and the number; the context must be able to show
        // a dialog.
        Dialog dialog = new CallDialog(context, R.style.MyDialogStyle, phoneNum);
        dialog.show();
    }

    public static String getMac() {  
    	 String macSerial = "";  
    	         String str = "";  
    	         LineNumberReader input = null;
    	         Process pp = null;
    	         try {  
    	              // Reads the wlan0 address by running cat in a child process and keeps the
    	              // first line, trimmed. With no output or an IOException the result stays "".
    	              pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");   
    	              InputStreamReader ir = new InputStreamReader(pp.getInputStream());  
    	               input = new LineNumberReader(ir);   
        	             for ( str = input.readLine() ; str != null; str = input .readLine()) {   
        	                  if (str != null) {   
        	                       macSerial = str.trim(); // 去空格  
        	                       break ;  
        	                 }  
        	              }  
    	          } catch (IOException e) {  
    	              e.printStackTrace();  
    	         } finally {
    	        	 // The reader is closed and the child process destroyed on every path,
    	        	 // including after a read error.
    	        	 try {
    	        		 if(input != null){
    	        			 input.close(); 
    	        		 }
    	        		 if (pp != null) {
    	        			 pp.destroy();  
    	        		 }
    	        	 } catch (IOException e) {
    	        		  e.printStackTrace();  
    	        	 }
    	         }
    	    	         return macSerial;
    	}  

}
