/*
 * Asks for a distance tied to one order from the passengerdata path and returns it as a string.
 * execute posts userid and orderid to the inherited city host. callBack parses resultMessage and
 * calls mCallback unless isStop is set.
 */
package com.rallevik.driver2.net;

import android.os.Message;

import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.net.service.BaseRequest;

import java.util.HashMap;

/**
 * 司机距接客点的距离
 */
public class GetPassDistanceRequest extends BaseRequest {

	public interface GetPassDistanceRequestInterface {
		public abstract void onGetPassDistanceRequestResult(boolean result,
				String distance);
	}

	private static final String DISTANCE_KEY = "distance";

	public GetPassDistanceRequestInterface mCallback;

	private String mUserId;
	private String mOrderId;

	public GetPassDistanceRequest(
			GetPassDistanceRequestInterface callBack, String userId,
			String orderId) {
		mCallback = callBack;
		mUserId = userId;
		mOrderId = orderId;
	}

	public void execute() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", mUserId);
		params.put("orderid", mOrderId);

		String path = cityApi + "/passengerdata/getpasstogetondistance";
		sendRequest(cityHost, cityPort, path, params);
	}

	private String resolveResultToObject() {
		try {
			if (checkDataIntegrity()) {
				String[] arrays = resultMessage.split("\n");
				String distance = null;
				for (String s : arrays) {
					// "distance=1.5" yields "1.5", and a repeated key keeps the last value. An
					// empty "distance=" has no values[1] and throws into the catch block.
					String[] values = s.split("=");
					if (DISTANCE_KEY.equals(values[0])) {
						distance = values[1];
					}
				}
				return distance;
			} else {
				throw new Exception("接口返回数据不完整");
			}
		} catch (Exception e) {
			// This is the failure path. It posts SERVICE_EXCEPTION_WHAT to mHandler with this request as obj
			// and clears isSuccess.
			e.printStackTrace();
			Message m = mHandler.obtainMessage(DriverApplication.SERVICE_EXCEPTION_WHAT);
			serverExceptionMsg = "接口返回数据验证失败";
			m.obj = this;
			m.sendToTarget();
			isSuccess = false;
			return null;
		}
	}

	private boolean checkDataIntegrity() {
		// Only checks that "distance=" occurs. A body where it appears only inside a longer key
		// passes this check but returns null.
		return resultMessage.contains(DISTANCE_KEY + "=");
	}

	@Override
	protected void callBack() {
		if (!isStop) {
			String distance = null;
			if (isSuccess) {
				distance = resolveResultToObject();
			}
			// isSuccess is read after the parse, so a failure arrives as false with a null
			// distance.
			mCallback.onGetPassDistanceRequestResult(isSuccess, distance);
		}
	}
}
