/*
 * Asks the server, through previrtualpasser, to set or cancel virtual status for a user, and
 * reports only success. callBack passes isSuccess to the caller unless isStop is set.
 */
package com.rallevik.driver2.net;

import com.rallevik.driver2.net.service.BaseRequest;

import java.util.HashMap;

/**
 * @Description: 设置是否改乘客为虚拟乘客
 */
public class PreVirtualPasserRequest extends BaseRequest {
	// 取消虚拟
	public static final String CANCEL_VIRTUAL = "1";
	// 不取消虚拟
	public static final String NOT_CANCEL_VIRTUAL = "0";
	// callback variable
	public PreVirtualPasserRequestInterface callback;
	// local variable
	private String userId;
	private String isCancel;

	// construction
	public PreVirtualPasserRequest(PreVirtualPasserRequestInterface callback,
			String userId, String isCancel) {
		this.userId = userId;
		// isCancel is sent unchanged as iscancel. CANCEL_VIRTUAL and NOT_CANCEL_VIRTUAL are the
		// two values the class defines, but nothing here rejects other text.
		this.isCancel = isCancel;
		this.callback = callback;
	}

	// callback interface
	public interface PreVirtualPasserRequestInterface {
		public void onPreVirtualPasserResult(boolean isSuccess);
	}

	@Override
	public void execute() {
		HashMap<String, String> keyValues = new HashMap<String, String>();
		keyValues.put("userid", userId);
		keyValues.put("iscancel", isCancel);
		sendRequest(cityHost, cityPort, cityApi+"/driveroperation/previrtualpasser", keyValues);
	}

	@Override
	protected void callBack() {
		if(!isStop){
			callback.onPreVirtualPasserResult(isSuccess);
		}
	}
}
