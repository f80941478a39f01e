/*
 * Resolves which city a point lies in and sets where later requests go. execute posts the user id,
 * coordinates and client fields to a fixed host, port and path rather than the inherited city
 * ones. Parsing fills a CityModel. From the cityurl value it also sets the inherited cityHost,
 * cityPort and cityApi, the fields the other requests build their own address from.
 */
package com.rallevik.driver2.net;

import android.os.Message;

import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.model.CityModel;
import com.rallevik.driver2.net.service.BaseRequest;
import com.rallevik.driver2.utils.Util;

import java.util.HashMap;

/**
 * 获取用户点位所在城市
 */
public class GetLocationCityRequest extends BaseRequest {

	public interface GetLocationCityRequestInterface {
		public abstract void onGetLocationCityResult(boolean result,
				CityModel city);
	}

	private static final String NAME_KEY = "cityname";
	private static final String URL_KEY = "cityurl";
	private static final String CARPLATE_KEY = "carplatehead";
	private static final String CITY_CODE = "citycode";

	public GetLocationCityRequestInterface mCallback;

	private String mUserId;
	private String mLng;
	private String mLat;

	public GetLocationCityRequest(GetLocationCityRequestInterface callBack,
			String userId, String lng, String lat) {
		mCallback = callBack;
		mUserId = userId;
		mLng = lng;
		mLat = lat;
	}

	public void execute() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", mUserId);
		params.put("lng", mLng);
		params.put("lat", mLat);
		params.put("isbaidu", "1");
		params.put("platform", "android");
		params.put("port", "driver");
		params.put("uuid", Util.getMac());
		params.put("market", "99");

		String host = "api.example";
		int port = 25599;
		String path = "/api/commoncity/getlocationcity";
		sendRequest(host, port, path, params);
	}

	private CityModel resolveResultToObject() {
		try {
			if (checkDataIntegrity()) {
				String[] arrays = resultMessage.split("\n");
				CityModel city = new CityModel();
				for (String s : arrays) {
					String[] values = s.split("=");
					if (NAME_KEY.equals(values[0])) {
						city.setCityName(values[1]);
					} else if (URL_KEY.equals(values[0])) {
						// The three inherited fields are assigned while parsing, so they keep
						// their new values even if a later line then fails.
						city.setCityUrl(values[1]);
						cityHost = values[1].substring(
								values[1].indexOf("//") + 2,
								values[1].lastIndexOf(":"));
						// The port is the text after the last ":" up to the next "/", here 8080.
						// With no "/" after the port, indexOf gives -1 and substring throws into
						// the catch path.
						cityPort = Integer.valueOf(values[1].substring(
								values[1].lastIndexOf(":") + 1,
								values[1].indexOf("/", values[1].lastIndexOf(":"))));
						String portStr = String.valueOf(cityPort);
						// cityApi starts just past ":8080", at that match's index plus the port's
						// length plus one, which gives "/api/v1".
						cityApi = values[1].substring(values[1]
								.indexOf(":" + portStr) + portStr.length() + 1);
					} else if (CARPLATE_KEY.equals(values[0])) {
						city.setCarplateHead(values[1]);
					} else if (CITY_CODE.equals(values[0])) {
						city.setCityCode(values[1]);
					}
				}
				return city;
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
			return null;
		}
	}

	private boolean checkDataIntegrity() {
		return resultMessage.contains(NAME_KEY + "=")
				&& resultMessage.contains(URL_KEY + "=")
				&& resultMessage.contains(CARPLATE_KEY + "=")
				&& resultMessage.contains(CITY_CODE + "=");
	}

	@Override
	protected void callBack() {
		if (!isStop) {
			CityModel city = null;
			if (isSuccess) {
				city = resolveResultToObject();
			}
			mCallback.onGetLocationCityResult(isSuccess, city);
		}
	}
}
