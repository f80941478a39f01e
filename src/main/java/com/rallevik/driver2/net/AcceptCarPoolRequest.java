/*
 * Sends an accept-carpool call to the city API and hands the order id from the reply to a
 * callback. The constructor stores the parameters, execute() posts them as form values through the
 * inherited sendRequest, and callBack() parses resultMessage only while isSuccess is true. A reply
 * without "orderid=" or one that fails to parse posts SERVICE_EXCEPTION_WHAT to mHandler, sets
 * serverExceptionMsg and clears isSuccess before the callback runs.
 */
package com.rallevik.driver2.net;

import android.os.Message;

import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.net.service.BaseRequest;

import java.util.HashMap;

/**
 * @description 描述:接受拼车
 */
public class AcceptCarPoolRequest extends BaseRequest {

	private static final String ORDER_ID_KEY = "orderid";

	public AcceptCarPoolRequestInterface callback;

	private String userId;
	private String passerId;
	private String lng;
	private String lat;

	private String startPrice;
	private String prerate;
	private String price;

	public AcceptCarPoolRequest(AcceptCarPoolRequestInterface callback,
			String userId, String passerId, String lng, String lat,
			String prerate_, String startPrice_, String price_) {
		this.userId = userId;
		this.passerId = passerId;
		this.lng = lng;
		this.lat = lat;
		this.startPrice = startPrice_;
		this.prerate = prerate_;
		this.price = price_;

		this.callback = callback;
	}

	@Override
	public void execute() {
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("userid", userId);
		values.put("passerid", passerId);
		values.put("lng", lng);
		values.put("lat", lat);
		values.put("isbaidu", "1");
		values.put("prerate", prerate);
		values.put("price", price);
		values.put("startprice", startPrice);
		sendRequest(cityHost, cityPort, cityApi + "/driveroperation/acceptcarpool",
				values);
	}

	/**
	 * Each reply line is read as key=value, and only a line whose key is exactly orderid sets the
	 * result, so if several appear the last one wins.
	 */
	private String resolveResultToObject() {
		String result = "";
		try {
			if (!checkDataIntegrity()) {
				throw new Exception("接口返回数据不完整");
			}

			String[] values = resultMessage.split("\n");
			for (String object : values) {
				String[] objects = object.split("=");
				if (ORDER_ID_KEY.equals(objects[0]))
					result = objects[1];
			}

			return result;
		} catch (Exception e) {
			e.printStackTrace();
			// The request itself goes in msg.obj so the handler can read serverExceptionMsg;
			// clearing isSuccess matters because callBack reads the flag again after this returns.
			Message msg = mHandler.obtainMessage(DriverApplication.SERVICE_EXCEPTION_WHAT);
			serverExceptionMsg = "接口返回数据验证失败";
			msg.obj = this;
			msg.sendToTarget();
			isSuccess = false;
			return null;
		}
	}

	/**
	 * A substring test: the reply passes if "orderid=" occurs anywhere in the text.
	 */
	private boolean checkDataIntegrity() {
		if (!resultMessage.contains("orderid=")) {
			return false;
		}

		return true;
	}

	@Override
	protected void callBack() {
		// When isStop is set, no callback is made at all.
		if (!isStop) {
			// orderId starts empty, so a failed request reports an empty string, while a parse
			// failure reports null together with isSuccess false.
			String orderId = "";
			if (isSuccess) {
				orderId = resolveResultToObject();
			}
			callback.onAcceptCarPoolResult(isSuccess, orderId);
		}
	}

	/**
	 * 接单请求结果回调
	 * 
	 */
	public interface AcceptCarPoolRequestInterface {
		public void onAcceptCarPoolResult(boolean isSuccess, String orderId);
	}
}
