/*
 * Looks up the service hotline for a user. execute sends the user id, and callBack extracts the
 * telno value from the inherited resultMessage and passes the flag and the number to the listener.
 * A null reply, a reply without telno=, or a telno line with an empty value becomes a failure: the
 * service-exception message is posted and isSuccess is cleared.
 */
package com.rallevik.driver2.net;

import android.os.Message;

import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.net.service.BaseRequest;

import java.util.HashMap;

/**
 * @Description 根据用户的城市来确定服务热线的网络请求类
 */
public class GetServicePhoneRequest extends BaseRequest {
    private static final String TELNO_KEY = "telno";

    public interface GetServicePhoneRequestInterface {
        void onGetServicePhoneRequestResult(boolean isSuccess, String telno);
    }

    public GetServicePhoneRequestInterface mCallback;
    private String userId;

    public GetServicePhoneRequest(GetServicePhoneRequestInterface callback, String userId) {
        super();
        mCallback = callback;
        this.userId = userId;
    }

    @Override
    public void execute() {
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("userid", userId);
        String url = cityApi + "/common/getservicephone";
        sendRequest(cityHost, cityPort, url, maps);
    }

    /**
     * Scans every line and keeps the last telno value; other keys are ignored. A value is cut at
     * its second =, so telno=a=b yields a.
     */
    private String resolveResultToObject() {
        String telno = null;
        try {
            if (checkDataIntegrity()) {
                String[] keyValues = resultMessage.split("\n");
                int len = keyValues.length;
                for (int i = 0; i < len; i++) {
                    // A line of just telno= splits to one entry and keyValue[1] throws, which
                    // sends control to the catch below.
                    String[] keyValue = keyValues[i].split("=");
                    if (TELNO_KEY.equals(keyValue[0])) {
                        telno = keyValue[1];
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
            telno = null;
        }
        return telno;
    }

    private boolean checkDataIntegrity() {
        if (!resultMessage.contains(TELNO_KEY + "=")) {
            return false;
        }
        return true;
    }

    @Override
    protected void callBack() {
        // When the request is stopped the listener is not called; otherwise it receives null
        // whenever isSuccess is false, including after a failed parse.
        if (!isStop) {
            String telno = null;
            if (isSuccess) {
                telno = resolveResultToObject();
            }
            mCallback.onGetServicePhoneRequestResult(isSuccess, telno);
        }
    }

}
