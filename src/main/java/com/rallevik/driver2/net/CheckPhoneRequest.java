/*
 * Sends a phone number, verification code and screen density to the checkphone endpoint and passes
 * the reply's code value back in a map. execute() posts the form values; callBack() parses
 * resultMessage only while isSuccess is true. A reply without "code=" or one that fails to parse
 * posts SERVICE_EXCEPTION_WHAT to mHandler, sets serverExceptionMsg and clears isSuccess before
 * the callback.
 */
package com.rallevik.driver2.net;

import android.os.Message;

import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.net.service.BaseRequest;

import java.util.HashMap;

/**
 * @description ： 验证手机
 */
public class CheckPhoneRequest extends BaseRequest {

	private String phoneno;
	private String verifyCode;
	private String mDpi;

	public static final String CODE_KEY = "code";
	public static final String MSG_KEY = "msg";

	public CheckPhoneRequestInterface mCallback;

	/**
	 * 验证手机请求
	 */
	public CheckPhoneRequest(CheckPhoneRequestInterface callback, String phone, String code, String dpi) {
		mCallback = callback;
		phoneno = phone;
		verifyCode = code;
		mDpi = dpi;
	}

	@Override
	public void execute() {
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("phoneno", phoneno);
		values.put("verifycode", verifyCode);
		values.put("dpi", mDpi);
		sendRequest(cityHost, cityPort, cityApi + "/commonperson/checkphone", values);
	}

	private HashMap<String, Object> resolveResultToObject() {
		HashMap<String, Object> result = null;
		try {
			if (!checkDataIntegrity()) {
				throw new Exception("接口返回数据不完整");
			}

			// Built only after the integrity check passes; it holds just the code entry, stored
			// under the literal key "code".
			result = new HashMap<String, Object>();
			String[] values = resultMessage.split("\n");
			for (String object : values) {
				String[] objects = object.split("=");
				if (CODE_KEY.equals(objects[0])) {
					result.put(objects[0], objects[1]);
				}
			}

			return result;
		} catch (Exception e) {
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
		// Only "code=" is required for the reply to count as complete.
		if (!resultMessage.contains("code=")) {
			return false;
		}

		return true;
	}

	@Override
	protected void callBack() {
		if (!isStop) {
			// Null on request failure or parse failure; the flag passed alongside tells the two
			// apart from a good reply.
			HashMap<String, Object> result = null;
			if (isSuccess) {
				result = resolveResultToObject();
			}
			mCallback.onCheckPhoneRequestResult(isSuccess, result);
		}
	}

	/**
	 * 验证手机请求结果回调
	 * 
	 */
	public interface CheckPhoneRequestInterface {
		public void onCheckPhoneRequestResult(boolean isSuccess, HashMap<String, Object> result);
	}
}
