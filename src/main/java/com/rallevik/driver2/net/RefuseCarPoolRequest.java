/*
 * Tells the server that the driver refuses a carpool with a given passenger by posting both ids to
 * refusetcarpool. Only the success flag is passed to the caller, and only when isStop is not set.
 */
package com.rallevik.driver2.net;

import com.rallevik.driver2.net.service.BaseRequest;

import java.util.HashMap;

public class RefuseCarPoolRequest extends BaseRequest {
	// callback variable
	public RefuseCarPoolRequestInterface callback;

	// local variable
	private String userId;
	private String passerId;

	public RefuseCarPoolRequest(RefuseCarPoolRequestInterface callback,
			String userId, String passerId) {
		this.callback = callback;
		this.userId = userId;
		this.passerId = passerId;
	}

	// callback interface
	public interface RefuseCarPoolRequestInterface {
		public void onRefuseCarPoolResult(boolean isSuccess);
	}

	@Override
	public void execute() {
		HashMap<String, String> keyValues = new HashMap<String, String>();
		keyValues.put("userid", userId);
		keyValues.put("passerid", passerId);
		sendRequest(cityHost, cityPort, cityApi+"/driveroperation/refusetcarpool", keyValues);
	}

	@Override
	protected void callBack() {
		if(!isStop){
			// The callback field is public, so callBack calls whatever listener it holds at that
			// moment.
			callback.onRefuseCarPoolResult(isSuccess);
		}
	}
}
