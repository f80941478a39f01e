/*
 * Asks the server whether a user at a given position is invited and reports the answer as a
 * boolean. execute sends the user id, longitude, latitude, a fixed isbaidu flag and the city code
 * of the application's current city model. callBack, unless the request is stopped, parses the
 * inherited resultMessage when isSuccess is true and passes both flags to the listener.
 */
package com.rallevik.driver2.net;

import android.os.Message;

import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.net.service.BaseRequest;

import java.util.HashMap;

/**
 * @Description 根据用记的位置来判断用户是否拥有小卡的网络请求类
 */
public class HomeOperationRequest extends BaseRequest {
    private static final String ISINVITE_KEY = "isinvite";
    private static final String IS_INVITE = "1";// 判定用户可拥有小卡的标志。

    public interface HomeOperationRequestInterface {
        void onHomeOperationResult(boolean isSuccess, boolean isinvite);
    }

    public HomeOperationRequestInterface callback;
    private String userId;
    private String lng;// 用户的经度
    private String lat;// 用户的纬度

    /**
     * lng and lat are stored as given and sent without conversion.
     */
    public HomeOperationRequest(HomeOperationRequestInterface callback, String userId, String lng,
            String lat) {
        super();
        this.userId = userId;
        this.lng = lng;
        this.lat = lat;
        this.callback = callback;
    }

    @Override
    public void execute() {
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("userid", userId);
        maps.put("lng", lng);
        maps.put("lat", lat);
        maps.put("isbaidu", "1");
        // The city code is read at send time, so a change to the city model before execute is
        // picked up.
        maps.put("citycode", application.getCityModel().getCityCode());
        String url = cityApi + "/driveroperation/homeoperation";
        sendRequest(cityHost, cityPort, url, maps);
    }

    /**
     * Only the exact value 1 counts as invited: isinvite=1 gives true, and isinvite=0 or
     * isinvite=yes gives false. The last isinvite line wins. An isinvite= line with no value
     * throws, as does a null reply through checkDataIntegrity; both end in failure with false.
     */
    private boolean resolveResultToObject() {
        boolean result = false;
        try {
            if (checkDataIntegrity()) {
                String[] keyValues = resultMessage.split("\n");
                int len = keyValues.length;
                for (int i = 0; i < len; i++) {
                    String[] keyValue = keyValues[i].split("=");
                    if (ISINVITE_KEY.equals(keyValue[0])) {
                        result = IS_INVITE.equals(keyValue[1]);
                    }
                }
            } else {
                throw new Exception("接口返回数据不完整");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = mHandler.obtainMessage(DriverApplication.SERVICE_EXCEPTION_WHAT);
            serverExceptionMsg = "接口返回数据验证失败";
            msg.obj = this;
            msg.sendToTarget();
            isSuccess = false;
            result = false;
        }
        return result;
    }

    private boolean checkDataIntegrity() {
        if (!resultMessage.contains(ISINVITE_KEY + "=")) {
            return false;
        }
        return true;
    }

    @Override
    protected void callBack() {
        // The result alone cannot tell "not invited" from a failure; isSuccess separates them.
        if (!isStop) {
            boolean result = false;
            if (isSuccess) {
                result = resolveResultToObject();
            }
            callback.onHomeOperationResult(isSuccess, result);
        }
    }

}
