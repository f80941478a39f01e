/*
 * Posts a begin-billing call for an order, with the user id and get-on time, to the city API and
 * reports only the success flag to the callback. execute() builds the form values; callBack()
 * skips the callback when isStop is set and does no reply parsing.
 */
package com.rallevik.driver2.net;

import com.rallevik.driver2.net.service.BaseRequest;

import java.util.HashMap;

/**
 * @description ：开始计费
 */
public class BeginBillRequest extends BaseRequest {

    private String mUserId;
    private String mOrderId;
    private String mGetOnTime;
    public BeginBillRequestInterface mCallback;

    public BeginBillRequest(BeginBillRequestInterface callback, String userId, String orderId, String getOnTime) {
        mCallback = callback;
        mUserId = userId;
        mOrderId = orderId;
        mGetOnTime = getOnTime;
    }

    @Override
    public void execute() {
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("userid", mUserId);
        values.put("orderid", mOrderId);
        // The get-on time is sent exactly as the caller passed it.
        values.put("getontime", mGetOnTime);
        sendRequest(cityHost, cityPort, cityApi + "/driveroperation/beginbill", values);
    }

    @Override
    protected void callBack() {
        if (!isStop) {
            mCallback.onBeginBillResult(isSuccess);
        }
    }

    /**
     * 开始计费请求结果回调
     * 
     * 
     */
    public interface BeginBillRequestInterface {
        public void onBeginBillResult(boolean isSuccess);
    }
}
