/*
 * Fetches the bank list for a screen density and builds one map per bank holding its name and a
 * downloaded icon bitmap. execute() posts to a fixed host, port and path rather than the city API
 * values. callBack() parses only while isSuccess is true; every record must carry both "bank=" and
 * "icon=", and one bad record or failed download makes the whole result null, posts
 * SERVICE_EXCEPTION_WHAT to mHandler and clears isSuccess.
 */
package com.rallevik.driver2.net;

import android.graphics.Bitmap;
import android.os.Message;

import com.novoda.imageloader.core.util.DirectLoader;
import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.net.service.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @description ：获取银行列表
 */
public class GetBankListRequest extends BaseRequest {

    public static final String BANCK_NAME_KEY = "bank";
    public static final String BANCK_ICON_KEY = "icon";

    private String mDpi;
    public GetBankListRequestInterface mCallback;

    /**
     * 获取银行列表
     */
    public GetBankListRequest(GetBankListRequestInterface callback, String dpi) {
        mCallback = callback;
        mDpi = dpi;

    }

    @Override
    public void execute() {
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("dpi", mDpi);
        // Host, port and path are written here instead of coming from cityHost, cityPort and
        // cityApi.
        sendRequest("server.example", 25599, "/api/commonperson/getbanklist", values);
    }

    private List<HashMap<String, Object>> resolveResultToObject() {
        List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
        try {
            // Records are separated by "\n" and fields within a record by "\r", so
            // "bank=X\ricon=U" becomes one map with a name and an icon.
            String[] str = resultMessage.split("\n");
            for (String message : str) {
                // The check runs per record, so a single incomplete record aborts the whole list.
                if (!checkDataIntegrity(message)) {
                    throw new Exception("接口返回数据不完整");
                }
                String[] values = message.split("\r");
                HashMap<String, Object> map = new HashMap<String, Object>();
                for (String object : values) {
                    String[] objects = object.split("=");
                    if (BANCK_NAME_KEY.equals(objects[0])) {
                        map.put(BANCK_NAME_KEY, objects[1]);
                    }
                    else if (BANCK_ICON_KEY.equals(objects[0])) {
                        // The icon value is everything after the first "=", so a URL containing
                        // "=" stays whole; the download runs during parsing, before the callback
                        // is invoked.
                        Bitmap img = new DirectLoader().download(object.substring(object.indexOf("=") + 1));
                        map.put(BANCK_ICON_KEY, img);
                    }

                }
                // If a record repeats bank or icon, the later field overwrites the earlier one in
                // its map.
                result.add(map);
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

    private boolean checkDataIntegrity(String message) {
        return message.contains("bank=") && message.contains("icon=");
    }

    @Override
    protected void callBack() {
        if (!isStop) {
            List<HashMap<String, Object>> result = null;

            if (isSuccess) {
                result = resolveResultToObject();
            }
            mCallback.onGetBankListResult(isSuccess, result);
        }
    }

    /**
     * 获取银行列表请求结果回调
     * 
     * 
     */
    public interface GetBankListRequestInterface {
        public void onGetBankListResult(boolean isSuccess, List<HashMap<String, Object>> result);
    }
}
