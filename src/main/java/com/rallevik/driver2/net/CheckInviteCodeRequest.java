/*
 * Verifies an invite code for a user against the city API and returns the reply's isexists and msg
 * values in a map. execute() posts the user id and code; callBack() parses resultMessage only
 * while isSuccess is true. The map is keyed by the public IS_EXISTS_KEY and MSG_KEY constants, so
 * callers read it with those names, and a parse failure posts SERVICE_EXCEPTION_WHAT to mHandler
 * and clears isSuccess.
 */
package com.rallevik.driver2.net;

import android.os.Message;

import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.net.service.BaseRequest;

import java.util.HashMap;

/**
 * @description ：验证邀请码
 */
public class CheckInviteCodeRequest extends BaseRequest {

    public static final String IS_EXISTS_KEY = "isexists";
    public static final String MSG_KEY = "msg";

    private CheckInviteCodeInterface mCallback;

    private String mUserId;
    private String mInviteCode;

    /**
     * 验证邀请码信息请求
     */
    public CheckInviteCodeRequest(CheckInviteCodeInterface callback, String userId, String inviteCode) {
        mCallback = callback;
        mUserId = userId;
        mInviteCode = inviteCode;
    }

    @Override
    public void execute() {
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("userid", mUserId);
        values.put("invitecode", mInviteCode);
        sendRequest(cityHost, cityPort, cityApi + "/driverperson/checkinvitecode", values);
    }

    private HashMap<String, String> resolveResultToObject() {
        // Created before the integrity check, but a failed check ends in the catch, which returns
        // null instead of this map.
        HashMap<String, String> result = new HashMap<String, String>();
        try {
            if (!checkDataIntegrity()) {
                throw new Exception("接口返回数据不完整");
            }

            String[] values = resultMessage.split("\n");

            for (String object : values) {
                String[] objects = object.split("=");
                if (IS_EXISTS_KEY.equals(objects[0]))// 是否存在
                {
                    result.put(IS_EXISTS_KEY, objects[1]);
                }
                else if (MSG_KEY.equals(objects[0]))// 描述说明
                {
                    // An empty description is allowed: the line "msg=" splits to one element, so
                    // an empty string is stored.
                    if (objects.length == 1) {
                        result.put(MSG_KEY, "");
                    }
                    else {
                        result.put(MSG_KEY, objects[1]);
                    }
                }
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
        // Both keys must appear followed by "="; a reply lacking either is treated as incomplete.
        if (!resultMessage.contains("isexists=") || !resultMessage.contains("msg=")) {
            return false;
        }

        return true;
    }

    @Override
    protected void callBack() {
        if (!isStop) {
            // result is null on request failure or parse failure, and in the latter case isSuccess
            // is already false when the callback receives it.
            HashMap<String, String> result = null;

            if (isSuccess) {
                result = resolveResultToObject();
            }
            mCallback.onCheckInviteCodeResult(isSuccess, result);
        }
    }

    /**
     * 验证邀请码请求结果回调
     * 
     * 
     */
    public interface CheckInviteCodeInterface {
        public void onCheckInviteCodeResult(boolean isSuccess, HashMap<String, String> result);
    }
}
