/*
 * Polls the server for the driver's current event and passes the reply to the listener as a map.
 * execute sends the user id, position, heading, screen density, a current timestamp and the city
 * code; setMyLocation replaces the position fields, so a later execute sends the new values.
 * callBack, unless the request is stopped, parses the inherited resultMessage when isSuccess is
 * true. The map holds state and userid as strings and msgimage as a downloaded Bitmap. The int
 * constants name state codes, but parsing stores state as text and does not compare it with them.
 */
package com.rallevik.driver2.net;

import android.os.Message;

import com.baidu.location.BDLocation;
import com.novoda.imageloader.core.util.DirectLoader;
import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.net.service.BaseRequest;

import java.util.HashMap;

/**
 * @Description 轮询状态的网络请求类
 */
public class ListenerServiceRequest extends BaseRequest {
    /**
     * These strings are also the keys of the map passed to the listener.
     */
    public static final String MSGIMAGE_KEY = "msgimage";
    public static final String STATE_KEY = "state";
    public static final String USER_ID_KEY = "userid";

    public static final int NOT_EVENT_STATE = 0;// 无事件状态
    public static final int UPDATE_VIOLATE_COUNT_STATE = 1;// 更新驾驶员的罚款笔数状态
    public static final int RECEIVE_CARPOOL_STATE = 2;// 驾驶员接受顺风单状态
    public static final int PASS_ARRIVE_STATE = 3;// 乘客上车状态
    public static final int DRIVER_ENABLE_CHARGING_STATE = 4;// 允许驾驶员收取远途费状态
    public static final int DRIVER_ARRIVE_STATE = 5;// 驾驶员到达目的地状态
    public static final int DRIVER_ENABLE_COMPLAINT_STATE = 6;// 允许驾驶员投诉乘客状态
    public static final int PASS_COMPLAINT_STATE = 7;// 允许乘客投诉驾驶员状态
    public static final int PASS_ENTER_METER_STATE = 8;// 允许乘客进入计价器状态
    public static final int RECEIVE_PASS_FAVORABLE_STATE = 9;// 领取乘客小额红包状态
    public static final int PASS_CANCEL_CARPOOL_STATE = 20;// 乘客取消拼车单状态


    /**
     * Request parameters; lng, lat and direct can be replaced through setMyLocation between polls.
     */
    private String mUserId;
    private String mLng;
    private String mLat;
    private String mDirect;
    private String mDpi;

    public interface ListenerServiceRequestInterface {
        void onListenerServiceResult(boolean isSuccess, HashMap<String, Object> maps);
    }

    public ListenerServiceRequestInterface mCallback;

    public ListenerServiceRequest(ListenerServiceRequestInterface callback, String userId, String lng, String lat,
            String direct, String dpi) {
        super();
        mCallback = callback;
        mUserId = userId;
        mLng = lng;
        mLat = lat;
        mDirect = direct;
        mDpi = dpi;
    }

    /**
     * Converts the location's longitude, latitude and heading to strings; they take effect on the
     * next execute, not on a request already sent.
     */
    public void setMyLocation(BDLocation mCurrentPoint) {
        mLng = String.valueOf(mCurrentPoint.getLongitude());
        mLat = String.valueOf(mCurrentPoint.getLatitude());
        mDirect = String.valueOf(mCurrentPoint.getDerect());
    }

    @Override
    public void execute() {
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put(USER_ID_KEY, mUserId);
        maps.put("isdriver", "1");
        maps.put("lng", mLng);
        maps.put("lat", mLat);
        maps.put("isbaidu", "1");
        maps.put("direct", mDirect);
        maps.put("dpi", mDpi);
        // A fresh millisecond timestamp is taken on every execute, so polls sent at different
        // times carry different values.
        maps.put("datetime", String.valueOf(System.currentTimeMillis()));
        maps.put("citycode", application.getCityModel().getCityCode());
        String url = cityApi + "/l";
        sendRequest(cityHost, cityPort, url, maps);
    }

    /**
     * The map is created only after state=, userid= and msgimage= are all found. A line with an
     * empty value is skipped for msgimage and userid but throws for state, failing the whole poll.
     * Lines with other keys are ignored, and a repeated key keeps its last value.
     */
    private HashMap<String, Object> resolveResultToObject() {
        HashMap<String, Object> map = null;
        try {
            if (checkDataIntegrity()) {
                map = new HashMap<String, Object>();
                String[] keyValues = resultMessage.split("\n");
                int len = keyValues.length;
                for (int i = 0; i < len; i++) {
                    String[] keyValue = keyValues[i].split("=");
                    if (keyValue.length > 1 && MSGIMAGE_KEY.equals(keyValue[0])) {
                        // The image is downloaded during parsing, before the listener is called. The
                        // URL is the whole text after the first "=".
                        map.put(keyValue[0], new DirectLoader().download(keyValues[i].substring(keyValues[i].indexOf("=") + 1)));
                    } else if (keyValue.length > 1 && USER_ID_KEY.equals(keyValue[0])) {
                        // userid is cut at its second =, unlike msgimage.
                        map.put(keyValue[0], keyValue[1]);
                    } else if (STATE_KEY.equals(keyValue[0])) {
                        // state is kept as the raw string, for example "3", not as one of the int
                        // constants above.
                        map.put(keyValue[0], keyValue[1]);
                    }
                }
            } else {
                throw new Exception("接口返回数据不完整");
            }
        } catch (Exception e) {
            // Any failure, including an exception from the download, sends the service-exception
            // message and hands null to the listener with isSuccess false.
            e.printStackTrace();
            Message msg = mHandler.obtainMessage(DriverApplication.SERVICE_EXCEPTION_WHAT);
            serverExceptionMsg = "接口返回数据验证失败";
            msg.obj = this;
            msg.sendToTarget();
            isSuccess = false;
            map = null;
        }
        return map;
    }

    private boolean checkDataIntegrity() {
        if (!resultMessage.contains(STATE_KEY + "=")) {
            return false;
        }
        if (!resultMessage.contains(USER_ID_KEY + "=")) {
            return false;
        }
        if (!resultMessage.contains(MSGIMAGE_KEY + "=")) {
            return false;
        }
        return true;
    }

    @Override
    protected void callBack() {
        // Because the image download runs during parsing, the listener for each poll waits for it
        // to finish.
        if (!isStop) {
            HashMap<String, Object> map = null;
            if (isSuccess) {
                map = resolveResultToObject();
            }
            mCallback.onListenerServiceResult(isSuccess, map);
        }
    }
}
