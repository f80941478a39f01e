/*
 * Sends the user id and a city name to setcitypricerules under driverdata, then passes back only
 * whether the call succeeded. The callback is skipped when isStop is set.
 */
package com.rallevik.driver2.net;

import com.rallevik.driver2.net.service.BaseRequest;

import java.util.HashMap;

public class SetCityPriceRulesRequest extends BaseRequest {
	// callback variable
	public SetCityPriceRulesRequestInterface mCallback;
	// local variable
	private String mUserId;
	private String mCityName;

	// construction
	public SetCityPriceRulesRequest(SetCityPriceRulesRequestInterface callback,
			String userId, String cityName) {
		this.mCallback = callback;
		this.mUserId = userId;
		this.mCityName = cityName;
	}

	// callback interface
	public interface SetCityPriceRulesRequestInterface {
		public void onSetCityPriceRulesResult(boolean isSuccess);
	}

	@Override
	public void execute() {
		HashMap<String, String> keyValues = new HashMap<String, String>();
		keyValues.put("userid", mUserId);
		keyValues.put("cityname", mCityName);
		// Here the city is given by name, while StartOperationRequest and StopOperationRequest
		// read citycode from the application's city model.
		sendRequest(cityHost, cityPort, cityApi + "/driverdata/setcitypricerules", keyValues);
	}

	@Override
	protected void callBack() {
		if(!isStop){
			this.mCallback.onSetCityPriceRulesResult(isSuccess);
		}
	}
}
