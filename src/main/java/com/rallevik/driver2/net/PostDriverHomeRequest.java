/*
 * Sends the driver's home label and coordinates to the city server's setmyhome endpoint and
 * reports back only whether the call succeeded. execute builds the form fields and hands them to
 * the inherited sendRequest. callBack passes the inherited isSuccess flag to the caller unless
 * isStop is set.
 */
package com.rallevik.driver2.net;

import com.rallevik.driver2.net.service.BaseRequest;

import java.util.HashMap;

public class PostDriverHomeRequest extends BaseRequest {
	// callback variable
	public PostDriverHomeRequestInterface mCallback;
	
	// local variable
	private String mUserId;
	private String mHome;
	private String mLng;
	private String mLat;

	// construction
	public PostDriverHomeRequest(PostDriverHomeRequestInterface callback, String userId, String home
			, String lng, String lat) {
		this.mCallback = callback;
		this.mUserId = userId;
		this.mHome = home;
		this.mLng = lng;
		this.mLat = lat;
	}
	
	// callback interface
	public interface PostDriverHomeRequestInterface{
		public void onPostDriverHomeResult(boolean isSuccess);
	}

	// execute
	@Override
	public void execute() {
		HashMap<String, String> keyValues = new HashMap<String, String>();
		keyValues.put("userid", mUserId);
		keyValues.put("home", mHome);
		keyValues.put("lng", mLng);
		keyValues.put("lat", mLat);
		// The isbaidu flag is always sent as "1" along with the lng and lat pair.
		keyValues.put("isbaidu", "1");
		sendRequest(cityHost, cityPort, cityApi + "/driverperson/setmyhome", keyValues);
	}

	// callBack
	@Override
	protected void callBack() {
		if(!isStop){
			this.mCallback.onPostDriverHomeResult(isSuccess);
		}
	}
}
