/*
 * Ends operation for a driver by posting the user id and the application's current city code to
 * stopoperation. The success flag is passed on unless isStop is set.
 */
package com.rallevik.driver2.net;

import com.rallevik.driver2.net.service.BaseRequest;

import java.util.HashMap;

public class StopOperationRequest extends BaseRequest {
	
	// callback variable
	public StopOperationRequestInterface mCallback;
	
	// local variable
	private String mUserId;
	
	// construction
	public StopOperationRequest(StopOperationRequestInterface callback, String userId) {
		this.mCallback = callback;
		this.mUserId = userId;
	}
	
	// callback interface
	public interface StopOperationRequestInterface {
		public void onStopOPerationResult(boolean isSuccess);
	}

	// execute
	@Override
	public void execute() {
		HashMap<String, String> keyValues = new HashMap<String, String>();
		keyValues.put("userid", mUserId);
		// The city code is read when execute runs, so it reflects the application's city model at
		// send time, not at construction.
		keyValues.put("citycode", application.getCityModel().getCityCode());
		sendRequest(cityHost, cityPort, cityApi+"/driveroperation/stopoperation", keyValues);
	}
	
	// callBack
	@Override
	protected void callBack() {
		if(!isStop){
			this.mCallback.onStopOPerationResult(isSuccess);
		}
	}	
}
