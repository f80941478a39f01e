/*
 * Asks the city API to accept a pooled passenger and turns the key=value reply into a
 * PoolPassengerModel for the callback. execute() posts user id, coordinates, name and a fixed
 * isbaidu value; callBack() parses resultMessage only while isSuccess is true. A reply missing any
 * of the five expected keys, or one that fails to parse, posts SERVICE_EXCEPTION_WHAT to mHandler,
 * clears isSuccess and yields a null model.
 */
package com.rallevik.driver2.net;

import android.os.Message;

import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.model.PoolPassengerModel;
import com.rallevik.driver2.net.service.BaseRequest;

import java.util.HashMap;

/**
 * @description 描述:接受拼车乘客
 */
public class AcceptVirtualPasserRequest extends BaseRequest {

	/**
	 * Reply keys; each must appear followed by "=" for checkDataIntegrity to pass.
	 */
	private static final String ORDER_ID_KEY = "orderid";
	private static final String GETON_1 = "geton1";
	private static final String GETON_2 = "geton2";
	private static final String GETOFF_1 = "getoff1";
	private static final String GETOFF_2 = "getoff2";

	public AcceptVirtualPasserRequestInterface callback;
	private String userId;
	private String lng;
	private String lat;
	private String name;

	/**
	 * 接受拼车乘客请求
	 */
	public AcceptVirtualPasserRequest(AcceptVirtualPasserRequestInterface callback_, String userId_, String lng_, String lat_, String name_) {

		callback = callback_;
		userId = userId_;
		lng = lng_;
		lat = lat_;
		name = name_;
	}

	@Override
	public void execute() {
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("userid", userId);
		values.put("lng", lng);
		values.put("lat", lat);
		values.put("isbaidu", "1");
		values.put("name", name);
		sendRequest(cityHost, cityPort, cityApi + "/driveroperation/acceptvirtualpasser", values);
	}

	private PoolPassengerModel resolveResultToObject() {
		PoolPassengerModel result = null;
		try {
			if (!checkDataIntegrity()) {
				throw new Exception("接口返回数据不完整");
			}

			String[] values = resultMessage.split("\n");

			// Created only after the integrity check, so a rejected reply yields null rather than
			// an empty model.
			result = new PoolPassengerModel();
			for (String object : values) {
				String[] objects = object.split("=");
				if (ORDER_ID_KEY.equals(objects[0]))
					result.setOrderId(objects[1]);
				else if (GETON_1.equals(objects[0])) {
					// The stop fields may be empty: the line "geton1=" splits to a single element,
					// so an empty string is stored instead of reading objects[1].
					if (objects.length > 1) {
						result.setGeton1(objects[1]);
					} else {
						result.setGeton1("");
					}
				} else if (GETON_2.equals(objects[0])) {
					if (objects.length > 1) {
						result.setGeton2(objects[1]);
					} else {
						result.setGeton2("");
					}
				} else if (GETOFF_1.equals(objects[0])) {
					if (objects.length > 1) {
						result.setGetoff1(objects[1]);
					} else {
						result.setGetoff1("");
					}
				} else if (GETOFF_2.equals(objects[0])) {
					if (objects.length > 1) {
						result.setGetoff2(objects[1]);
					} else {
						result.setGetoff2("");
					}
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
		// All five keys must be present; a reply with "orderid=" but no "getoff2=" counts as
		// incomplete.
		if (!resultMessage.contains("orderid=") || !resultMessage.contains("geton1=") || !resultMessage.contains("geton2=") || !resultMessage.contains("getoff1=") || !resultMessage.contains("getoff2=")) {
			return false;
		}

		return true;
	}

	@Override
	protected void callBack() {
		if (!isStop) {
			// model stays null whenever the request failed or parsing threw; in the latter case
			// isSuccess is already false when the callback reads it.
			PoolPassengerModel model = null;
			if (isSuccess) {
				model = resolveResultToObject();
			}
			callback.onAcceptVirtualPasserResult(isSuccess, model);
		}
	}

	/**
	 * 接单请求结果回调
	 * 
	 */
	public interface AcceptVirtualPasserRequestInterface {
		public void onAcceptVirtualPasserResult(boolean isSuccess, PoolPassengerModel model);
	}
}
