/*
 * Fetches a user's total amount and passes it to the listener as a double. execute sends the user
 * id; callBack, unless the request is stopped, parses the inherited resultMessage when isSuccess
 * is true. On failure the service exception is reported through the inherited handler, isSuccess
 * is cleared and the amount is 0.
 */
package com.rallevik.driver2.net;

import android.os.Message;

import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.net.service.BaseRequest;

import java.util.HashMap;

public class GetTotalWithNowRequest extends BaseRequest {
    private static final String AMOUNT_KEY="amount";
    public interface GetTotalWithNowRequestInterface{
        void onGetTotalWithNowRequest(boolean isSuccess, double amount);
    }
    public GetTotalWithNowRequestInterface callback;
    private String userId;

    public GetTotalWithNowRequest(GetTotalWithNowRequestInterface _callback, String _userId){
        super();
        userId=_userId;
        callback=_callback;
    }
    @Override
    public void execute() {
        HashMap<String,String> maps=new HashMap<String,String>();
        maps.put("userid", userId);
        String url=cityApi + "/driverincome/gettotalwithnow";
        sendRequest(cityHost,cityPort,url,maps);
    }

    /**
     * Returns the value of the last amount= line, so amount=12.5 gives 12.5. An empty or
     * non-numeric value throws, and the caller then receives 0 with isSuccess false; only that
     * flag tells a real 0 apart from a failure.
     */
    private double resolveResultToObject() {
        double amout=0;
        try {
            if (checkDataIntegrity()) {
                String[] keyValues = resultMessage.split("\n");
                int len = keyValues.length;
                for (int i = 0; i < len; i++) {
                    String[] keyValue = keyValues[i].split("=");
                    if (AMOUNT_KEY.equals(keyValue[0])) {
                        amout = Double.valueOf(keyValue[1]);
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
            amout = 0;
        }
        return amout;
    }

    private boolean checkDataIntegrity() {
        // Only checks that the text contains amount= somewhere; the line-by-line parse does the
        // real extraction.
        if (!resultMessage.contains(AMOUNT_KEY+"=")) {
            return false;
        }
        return true;
    }

    @Override
    protected void callBack() {
        if(!isStop){
            // 0 is the amount passed when the request failed before parsing.
            double amount=0;
            if(isSuccess){
                amount=resolveResultToObject();
            }
            callback.onGetTotalWithNowRequest(isSuccess, amount);
        }
    }
}
