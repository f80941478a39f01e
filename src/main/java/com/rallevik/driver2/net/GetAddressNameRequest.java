/*
 * Looks up an address name for a coordinate pair by posting it, with the user id and a fixed
 * isbaidu value, to the city API's getaddressname endpoint, then hands the address to the
 * callback. callBack() parses resultMessage only while isSuccess is true. A reply without
 * "address=" or one that fails to parse posts SERVICE_EXCEPTION_WHAT to mHandler, sets
 * serverExceptionMsg and clears isSuccess.
 */
package com.rallevik.driver2.net;

import android.os.Message;

import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.net.service.BaseRequest;

import java.util.HashMap;

/**
 * @description ：通过坐标获取地址
 */
public class GetAddressNameRequest extends BaseRequest {

    private static final String ADDRESS_KEY = "address";

    public GetAddressNameRequestInterface callback;

    private String userId;
    private String lng;
    private String lat;

    public GetAddressNameRequest(GetAddressNameRequestInterface callback, String userId, String lng, String lat) {
        this.userId = userId;
        this.lng = lng;
        this.lat = lat;

        this.callback = callback;
    }

    @Override
    public void execute() {
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("userid", userId);
        values.put("lng", lng);
        values.put("lat", lat);
        values.put("isbaidu", "1");
        sendRequest(cityHost, cityPort, cityApi + "/commoncity/getaddressname", values);
    }

    private String resolveResultToObject() {
        // Starts null, so if "address=" occurs only inside another key such as "fromaddress=", the
        // check passes but no line matches and null is returned.
        String result = null;
        try {
            if (!checkDataIntegrity()) {
                throw new Exception("接口返回数据不完整");
            }

            String[] values = resultMessage.split("\n");
            for (String object : values) {
                String[] objects = object.split("=");
                if (ADDRESS_KEY.equals(objects[0]))
                    result = objects[1];
            }

            return result;
        }
        catch (Exception e) {
            e.printStackTrace();
            Message msg = mHandler.obtainMessage(DriverApplication.SERVICE_EXCEPTION_WHAT);
            serverExceptionMsg = "接口返回数据验证失败";
            msg.obj = this;
            msg.sendToTarget();
            isSuccess = false;
            return null;
        }
    }

    private boolean checkDataIntegrity() {
        // A substring test over the whole reply text.
        if (!resultMessage.contains("address=")) {
            return false;
        }

        return true;
    }

    @Override
    protected void callBack() {
        if (!isStop) {
            // address stays null on failure; the callback reads isSuccess after parsing, so a
            // parse error arrives as false with null.
            String address = null;
            if (isSuccess) {
                address = resolveResultToObject();
            }
            callback.onGetAddressNameResult(isSuccess, address);
        }
    }

    /**
     * 通过坐标获取地址请求结果回调
     * 
     * 
     */
    public interface GetAddressNameRequestInterface {
        public void onGetAddressNameResult(boolean isSuccess, String address);
    }
}
