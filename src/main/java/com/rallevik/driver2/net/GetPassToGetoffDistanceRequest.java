/*
 * Asks the city server how far the current position is from the passenger's drop-off point for an
 * order, and returns the distance text to the caller. execute sends the user id and order id.
 * callBack extracts the "distance" value only when isSuccess is true and passes it on.
 */
package com.rallevik.driver2.net;

import android.os.Message;

import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.net.service.BaseRequest;

import java.util.HashMap;

/**
 * 描述：获取当前位置距离乘客的目的地的距离
 **/

public class GetPassToGetoffDistanceRequest extends BaseRequest {

	public static interface GetPassToGetoffDistanceRequestInterface {
		public void onGetPassToGetoffDistanceRequestResult(boolean isSuccess,String distance);
	}
	
	public GetPassToGetoffDistanceRequestInterface mCallback;
	
	private String mUserId = null;
	private String mOrderId = null;
	
	private static final String DISTANCE_KEY = "distance";

	public GetPassToGetoffDistanceRequest(
			GetPassToGetoffDistanceRequestInterface callback, String userId,
			String orderId) {
		this.mCallback = callback;
		this.mUserId = userId;
		this.mOrderId = orderId;
	}

	public void execute() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", mUserId);
		params.put("orderid", mOrderId);
		this.sendRequest(cityHost, cityPort, cityApi + "/passengerdata/getpasstogetoffdistance",
				params);
	}

	private String resolveResultToObject() {
		String distance = null;
		try {
			if (!checkDataIntegrity()) {
				throw new Exception("接口返回数据不完整");
			}
			
			String[] keyValArr = resultMessage.split("\n");
			for (String str : keyValArr) {
				String[] temp = str.split("=");
				// There is no length check here, so "distance=" passes checkDataIntegrity but
				// temp[1] throws and the request fails. The value is not parsed: "distance=3.2"
				// yields the string "3.2", and a later distance line overwrites an earlier one.
				if (DISTANCE_KEY.equals(temp[0])) {
					distance = temp[1];
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = mHandler.obtainMessage(DriverApplication.SERVICE_EXCEPTION_WHAT);
			serverExceptionMsg = "接口返回数据验证失败";
			msg.obj = this;
			msg.sendToTarget();
			isSuccess = false;
			distance = null;
		}
		return distance;
	}
	
	private boolean checkDataIntegrity() {
		return resultMessage.contains(DISTANCE_KEY + "=");
	}

	@Override
	protected void callBack() {
		if (!isStop) {
			String distance = null;
			if (isSuccess) {
				distance = resolveResultToObject();
			} 
			// Receives a null distance whenever isSuccess is false, including after a parse
			// failure.
			mCallback.onGetPassToGetoffDistanceRequestResult(isSuccess, distance);
		}
	}
}
