/*
 * Sends the user id, the app version and the platform name android to a separate update service
 * and gathers the reply into an UpdateModel. Unlike the city requests, execute uses a fixed host,
 * port and path instead of the city settings. callBack parses the inherited resultMessage when
 * isSuccess is true and passes the model, or null, to the listener. The reply must contain
 * isupdate=, androidurl= and appstoreurl=, or it is reported as a service exception.
 */
package com.rallevik.driver2.net;

import android.os.Message;

import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.model.UpdateModel;
import com.rallevik.driver2.net.service.BaseRequest;

import java.util.HashMap;

public class IsUpdateRequest extends BaseRequest {
    private static final String IS_UPDATE_KEY = "isupdate";
    private static final String ANDROID_URL_KEY = "androidurl";
    private static final String APPSTORE_URL_KEY ="appstoreurl";
    public interface IsUpdateRequestInterface{
        void onIsUpdateRusult(boolean isSuccess, UpdateModel updateModel);
    }
    public IsUpdateRequestInterface mCallback;
    private String mVersion;
    private String mUserId;
    public IsUpdateRequest(IsUpdateRequestInterface callback, String userId,String version){
        super();
        mCallback=callback;
        mVersion=version;
        mUserId=userId;
    }
    @Override
    public void execute() {
        HashMap<String,String> maps=new HashMap<String,String>();
        maps.put("userid", mUserId);
        maps.put("verno", mVersion);
        maps.put("platform", "android");
        String url="/api/driverdata/isupdate";
        // The fixed host and port mean this request does not follow the user's city.
        sendRequest("update-server.example",25599,url,maps);
    }

    /**
     * A new UpdateModel is created only after the integrity check passes, so a failed check or a
     * null reply returns null.
     */
    private UpdateModel resolveResultToObject() {
        UpdateModel updateModel = null;
        try {
            if (checkDataIntegrity()) {
                updateModel = new UpdateModel();
                String[] keyValues = resultMessage.split("\n");
                int len = keyValues.length;
                for (int i = 0; i < len; i++) {
                    // Each value is cut at its second "=", but the download URLs are the whole text
                    // after the first "=", query included.
                    String[] keyValue = keyValues[i].split("=");
                    if (IS_UPDATE_KEY.equals(keyValue[0])) {
                        // An isupdate= line with no value makes keyValue[1] throw and discards the
                        // whole model.
                        updateModel.setIsupdate(keyValue[1]);
                    } else if (ANDROID_URL_KEY.equals(keyValue[0])) {
                        // The length check leaves the URL unset when the line is androidurl= with
                        // nothing after it, so an empty URL does not fail the parse the way an
                        // empty isupdate does.
                        if(keyValue.length>1){
                        updateModel.setAndroidurl(keyValues[i].substring(keyValues[i].indexOf("=") + 1));
                        }
                    } else if (APPSTORE_URL_KEY.equals(keyValue[0])) {
                        if(keyValue.length>1){
                            updateModel.setAppstoreurl(keyValues[i].substring(keyValues[i].indexOf("=") + 1));
                        }
                    }

                }
            } else {
                throw new Exception("接口返回数据不完整");
            }
        } catch (Exception e) {
            // The model built so far is dropped, and the listener gets null with isSuccess false.
            e.printStackTrace();
            Message msg = mHandler.obtainMessage(DriverApplication.SERVICE_EXCEPTION_WHAT);
            serverExceptionMsg = "接口返回数据验证失败";
            msg.obj = this;
            msg.sendToTarget();
            isSuccess = false;
            updateModel = null;
        }
        return updateModel;
    }

    private boolean checkDataIntegrity() {
        // All three keys are required, even though the parse itself tolerates empty URL values.
        if (!resultMessage.contains(IS_UPDATE_KEY+"=")) {
            return false;
        }
        if(!resultMessage.contains(ANDROID_URL_KEY+"=")){
            return false;
        }
        if(!resultMessage.contains(APPSTORE_URL_KEY+"=")){
            return false;
        }
        return true;
    }

    @Override
    protected void callBack() {
        // A stopped request skips the listener entirely.
        if(!isStop){
            UpdateModel model = null;
            if(isSuccess){
                model = resolveResultToObject();
            }
            mCallback.onIsUpdateRusult(isSuccess, model);
        }
    }
}
