/*
 * Asks the city API for a user's breach count and delivers it as an int. execute() posts the user
 * id; callBack() parses resultMessage only while isSuccess is true and passes 0 otherwise. A reply
 * missing "breachcount=" or holding a non-numeric value posts SERVICE_EXCEPTION_WHAT to mHandler,
 * sets serverExceptionMsg, clears isSuccess and returns 0.
 */
package com.rallevik.driver2.net;

import android.os.Message;

import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.net.service.BaseRequest;

import java.util.HashMap;

/**
 * @description ：获取是否有违约
 */
public class GetBreachCountRequest extends BaseRequest {

    public static final String BREACH_COUNT_KEY = "breachcount";

    private String mUserId;
    public GetBreachCountRequestInterface mCallback;

    /**
     * 获取违约次数
     */
    public GetBreachCountRequest(GetBreachCountRequestInterface callback, String userId) {
        mCallback = callback;
        mUserId = userId;
    }

    @Override
    public void execute() {
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("userid", mUserId);
        sendRequest(cityHost, cityPort, cityApi + "/driverdata/getbreachcount", values);
    }

    private int resolveResultToObject() {
        int result = 0;
        try {
            if (!checkDataIntegrity()) {
                throw new Exception("接口返回数据不完整");
            }

            String[] values = resultMessage.split("\n");
            for (String object : values) {
                // Integer.valueOf throws NumberFormatException on text such as "3.0", which the
                // catch turns into a reported failure.
                String[] objects = object.split("=");
                if (BREACH_COUNT_KEY.equals(objects[0]))
                    result = Integer.valueOf(objects[1]);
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
            // 0 is also a valid count, so callers must check isSuccess to tell a failure from no
            // breaches.
            return 0;
        }
    }

    private boolean checkDataIntegrity() {
        return resultMessage.contains(BREACH_COUNT_KEY + "=");
    }

    @Override
    protected void callBack() {
        if (!isStop) {
            // Stays 0 when the request failed; a parse failure also gives 0, with isSuccess
            // already false.
            int result = 0;

            if (isSuccess) {
                result = resolveResultToObject();
            }
            mCallback.onGetBreachCountResult(isSuccess, result);
        }
    }

    /**
     * 获取违约次数请求结果回调
     * 
     * 
     */
    public interface GetBreachCountRequestInterface {
        public void onGetBreachCountResult(boolean isSuccess, int breachCount);
    }
}
