/*
 * Starts operation for the driver at the given position, sending the application's city code, and
 * reports whether the reply's isinvite line equals "1". callBack reads isinvite only after a
 * successful request. A missing key or a bad line makes the parse clear isSuccess, so the caller
 * gets false and false.
 */
package com.rallevik.driver2.net;

import android.os.Message;

import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.net.service.BaseRequest;

import java.util.HashMap;

public class StartOperationRequest extends BaseRequest{
	
	// key
	private static final String ISINVITE_KEY = "isinvite";	
	// key_value
	private static final String IS_INVITE = "1";
		
	// callback variable
	public StartOperationRequestInterface mCallback;
	
	// local variable
	private String mUserId;
	private String mLng;
	private String mLat;
	 
	// construction
	public StartOperationRequest(StartOperationRequestInterface callback, String userId, 
			String lng, String lat) {
		this.mCallback = callback;
		this.mUserId = userId;
		this.mLng = lng;
		this.mLat = lat;
	}
	
	// callback interface
	public interface StartOperationRequestInterface {
		public void onStartOperationResult(boolean isSuccess, boolean isInvite);
	}

	// execute
	@Override
	public void execute() {
		HashMap<String, String> keyValues = new HashMap<String, String>();
		keyValues.put("userid", mUserId);
		keyValues.put("lng", mLng);
		keyValues.put("lat", mLat);
		keyValues.put("isbaidu", "1");
		keyValues.put("citycode", application.getCityModel().getCityCode());
		sendRequest(cityHost, cityPort, cityApi+"/driveroperation/startoperation", keyValues);
	}
	
	private boolean resolveResultToObject() {
		boolean isinvite = false;
		try {
			if (!checkDataIntegrity()) {
				throw new Exception("接口返回数据不完整");
			} else {

				String[] keyValues = resultMessage.split("\n");
				for (String item : keyValues) {
					String[] keyValue = item.split("=");
					if (ISINVITE_KEY.equals(keyValue[0])) {
						// Worked values: "isinvite=1" gives true, "isinvite=0" gives false, and
						// "isinvite=" throws because split drops the empty value. A later isinvite
						// line overrides an earlier one.
						isinvite = IS_INVITE.equals(keyValue[1]);						
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message message  = mHandler.obtainMessage(DriverApplication.SERVICE_EXCEPTION_WHAT);
			serverExceptionMsg = "接口返回数据验证失败";
			message.obj = this;
			message.sendToTarget();
			isSuccess = false;
			isinvite = false;
		}
		return isinvite;
	}
	
	private boolean checkDataIntegrity() {
		// Adding the char '=' to ISINVITE_KEY gives "isinvite=", which is then tested as a
		// substring of the whole reply.
		if(resultMessage.contains(ISINVITE_KEY + '=')){
			return true;
		}
		return false;
	}

	// callBack
	@Override
	protected void callBack() {
		if(!isStop){
			// This stays false unless the request succeeded and the reply's value is "1".
			boolean isinvite = false;
			if (isSuccess) {
				isinvite = resolveResultToObject();
			}
			this.mCallback.onStartOperationResult(isSuccess, isinvite);
		}
	}	
}
