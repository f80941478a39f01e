/*
 * Asks for an integer location value for one order and returns it through mCallback. execute posts
 * userid and orderid to the driverdata path. callBack parses resultMessage unless isStop is set.
 */
package com.rallevik.driver2.net;

import android.os.Message;

import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.net.service.BaseRequest;

import java.util.HashMap;

public class GetDriverLocationGetonmapRequest extends BaseRequest {

	public interface GetDriverLocationGetonmapRequestInterface {
		public abstract void onGetDriverLocationGetonmapRequestResult(boolean result,
				int locationGetonmap);
	}

	private static final String LOCATION_KEY = "location";

	public GetDriverLocationGetonmapRequestInterface mCallback;

	private String mUserId;
	private String mOrderId;

	public GetDriverLocationGetonmapRequest(
			GetDriverLocationGetonmapRequestInterface callBack, String userId,
			String orderId) {
		mCallback = callBack;
		mUserId = userId;
		mOrderId = orderId;
	}

	public void execute() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", mUserId);
		params.put("orderid", mOrderId);

		String path = cityApi + "/driverdata/getdriverlocationgetonmap";
		sendRequest(cityHost, cityPort, path, params);
	}

	private int resolveResultToObject() {
		try {
			if (checkDataIntegrity()) {
				String[] arrays = resultMessage.split("\n");
				// This 0 is returned if no line's key is exactly "location", for example when
				// "location=" occurs only inside a longer key such as "xlocation=5".
				int locationGetonmap = 0;
				for (String s : arrays) {
					String[] values = s.split("=");
					if (LOCATION_KEY.equals(values[0])) {
						// "location=2" gives 2. A non-numeric or empty value throws and takes the
						// catch path.
						locationGetonmap = Integer.valueOf(values[1]);
					}
				}
				return locationGetonmap;
			} else {
				throw new Exception("接口返回数据不完整");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message m = mHandler.obtainMessage(DriverApplication.SERVICE_EXCEPTION_WHAT);
			serverExceptionMsg = "接口返回数据验证失败";
			m.obj = this;
			m.sendToTarget();
			isSuccess = false;
			// On failure 0 is returned, the same as a real 0, so callers tell the two apart only
			// by the false result flag.
			return 0;
		}
	}

	private boolean checkDataIntegrity() {
		return resultMessage.contains(LOCATION_KEY+"=");
	}

	@Override
	protected void callBack() {
		if (!isStop) {
			int locationGetonmap = 0;
			if (isSuccess) {
				locationGetonmap = resolveResultToObject();
			}
			mCallback.onGetDriverLocationGetonmapRequestResult(isSuccess,
					locationGetonmap);
		}
	}

}
