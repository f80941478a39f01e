/*
 * Asks the city server for a distance tied to one order and returns it as a string. execute sends
 * userid and orderid to the driverdata path under the inherited cityApi, cityHost and cityPort.
 * callBack then parses the inherited resultMessage, a body of key=value lines, and reports to
 * mCallback unless isStop is set.
 */
package com.rallevik.driver2.net;

import android.os.Message;

import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.net.service.BaseRequest;

import java.util.HashMap;

/**
 * 乘客上车距离
 */
public class GetDriverDistanceRequest extends BaseRequest {

	public interface GetDriverDistanceRequestInterface {
		public abstract void onGetDriverDistanceRequestResult(boolean result,
				String distance);
	}

	public static final String DISTANCE_KEY = "distance";

	public GetDriverDistanceRequestInterface mCallback;

	private String mUserId;
	private String mOrderId;

	public GetDriverDistanceRequest(
			GetDriverDistanceRequestInterface callBack, String userId,
			String orderId) {
		mCallback = callBack;
		mUserId = userId;
		mOrderId = orderId;
	}

	public void execute() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", mUserId);
		params.put("orderid", mOrderId);

		String path = cityApi + "/driverdata/getpassdistance";
		sendRequest(cityHost, cityPort, path, params);
	}

	private String resolveResultToObject() {
		try {
			if (checkDataIntegrity()) {
				// The body is split into lines and each line on "=", so "distance=3.2\nx=y" gives
				// "3.2". If the key repeats, the last line wins, and a trailing "\r" would stay in
				// the value.
				String[] arrays = resultMessage.split("\n");
				String distance = null;
				for (String s : arrays) {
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
			// Any failure ends here. An empty value also fails: "distance=" splits to a single
			// element, so values[1] throws. SERVICE_EXCEPTION_WHAT goes to mHandler with this request as obj,
			// and isSuccess is cleared.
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
		// Only checks that "distance=" occurs somewhere in the body, not what value follows it.
		return resultMessage.contains(DISTANCE_KEY + "=");
	}

	@Override
	protected void callBack() {
		if (!isStop) {
			String distance = null;
			if (isSuccess) {
				distance = resolveResultToObject();
			}
			// isSuccess is read after the parse, so a parse failure that clears it reaches the
			// callback as false with a null distance.
			mCallback.onGetDriverDistanceRequestResult(isSuccess, distance);
		}
	}
}
