/*
 * Fetches a driver's home place for one user id: a name from the "home" line plus lat and lng.
 * execute posts userid to the driverperson path on the inherited city host. callBack parses
 * resultMessage into a TargetLocationModel and passes it to mCallback unless isStop is set.
 */
package com.rallevik.driver2.net;

import android.os.Message;

import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.model.TargetLocationModel;
import com.rallevik.driver2.net.service.BaseRequest;

import java.util.HashMap;

/**
 * 司机常住地
 */
public class GetDriverHomeRequest extends BaseRequest {

	public interface GetDriverHomeRequestInterface {
		public abstract void onGetDriverHomeResult(boolean result,
				TargetLocationModel targetLocationModel);
	}

	private static final String HOME_KEY = "home";
	private static final String LAT_KEY = "lat";
	private static final String LNG_KEY = "lng";

	public GetDriverHomeRequestInterface mCallback;

	private String mUserId;

	public GetDriverHomeRequest(GetDriverHomeRequestInterface callBack,
			String userId) {
		mCallback = callBack;
		mUserId = userId;
	}

	public void execute() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", mUserId);

		String path = cityApi + "/driverperson/getmyhome";
		sendRequest(cityHost, cityPort, path, params);
	}

	private TargetLocationModel resolveResultToObject() {
		try {
			// There is no key check here. A null body returns null while isSuccess stays true, so
			// the callback gets true with no model, and keys that are absent leave the model's
			// defaults.
			if (resultMessage != null) {
				TargetLocationModel targetLocationModel = new TargetLocationModel();
				String[] arrays = resultMessage.split("\n");
				for (String s : arrays) {
					String[] values = s.split("=");
					if (HOME_KEY.equals(values[0])) {
						targetLocationModel.setName(values[1]);
					} else if (LAT_KEY.equals(values[0])) {
						// Double.valueOf on a non-numeric value throws and goes to the failure
						// path below, as does an empty "lat=", which has no values[1].
						targetLocationModel
								.setLat(Double.valueOf(values[1]));
					} else if (LNG_KEY.equals(values[0])) {
						targetLocationModel
								.setLng(Double.valueOf(values[1]));
					}
				}
				return targetLocationModel;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message m = mHandler.obtainMessage(DriverApplication.SERVICE_EXCEPTION_WHAT);
			serverExceptionMsg = "接口返回数据验证失败";
			m.obj = this;
			m.sendToTarget();
			isSuccess = false;
			return null;
		}
	}

	@Override
	protected void callBack() {
		if (!isStop) {
			TargetLocationModel targetLocationModel = null;
			if (isSuccess) {
				targetLocationModel = resolveResultToObject();
			}
			// Reading isSuccess after the parse lets a parse failure arrive at the callback as
			// false.
			mCallback.onGetDriverHomeResult(isSuccess, targetLocationModel);
		}
	}
}
