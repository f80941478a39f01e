/*
 * Requests a rule image for the given screen density and downloads the image whose address comes
 * back in the reply. execute sends the dpi. When the request succeeded and was not stopped,
 * callBack parses the inherited resultMessage, downloads the bitmap right away with DirectLoader
 * and passes it to the listener. A reply without rule=, or any exception during parsing or
 * download, is reported as a failure through the inherited handler.
 */
package com.rallevik.driver2.net;

import android.graphics.Bitmap;
import android.os.Message;

import com.novoda.imageloader.core.util.DirectLoader;
import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.net.service.BaseRequest;

import java.util.HashMap;

public class GetRuleRequest extends BaseRequest {
    private static final String RULE_KEY = "rule";

    public interface GetRuleRequestInterface{
        void onGetRuleResult(boolean isSuccess, Bitmap pic);
    }
    public GetRuleRequestInterface mCallback;
    private String mDpi;

    public GetRuleRequest(GetRuleRequestInterface callback, String dpi){
        super();
        mCallback=callback;
        mDpi = dpi;
    }
    @Override
    public void execute() {
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("dpi", mDpi);
        String url=cityApi + "/driverdata/getrule";
        sendRequest(cityHost,cityPort,url,maps);
    }

    /**
     * If several rule= lines appear, each is downloaded and the last one wins. A null
     * resultMessage makes checkDataIntegrity throw inside the try, so it ends up on the failure
     * path too.
     */
    private Bitmap resolveResultToObject() {
        Bitmap pic = null;
        try {
            if (checkDataIntegrity()) {
                String[] keyValues = resultMessage.split("\n");
                int len = keyValues.length;
                for (int i = 0; i < len; i++) {
                    // A line of just rule= still splits into two entries here, so an empty value
                    // is passed to the downloader.
                    String[] keyValue = keyValues[i].split("=", 2);
                    if (RULE_KEY.equals(keyValue[0])) {
                        // The value is everything after the first "=", query included.
                        pic = new DirectLoader().download(keyValue[1]);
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
            pic = null;
        }
        return pic;
    }

    private boolean checkDataIntegrity() {
        if (!resultMessage.contains(RULE_KEY+"=")) {
            return false;
        }
        return true;
    }
    @Override
    protected void callBack() {
        // The download happens inside callBack, so the listener is called only after it finishes.
        if(!isStop){
            Bitmap pic=null;
            if(isSuccess){
                pic=resolveResultToObject();
            }
            mCallback.onGetRuleResult(isSuccess, pic);
        }
    }
}
