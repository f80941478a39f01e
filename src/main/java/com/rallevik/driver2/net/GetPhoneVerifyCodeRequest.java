/*
 * Asks the city server to send a verification code to a phone number. Only the phone number is
 * posted, and callBack reports just the isSuccess flag, with no reply parsing, unless the request
 * was stopped.
 */
package com.rallevik.driver2.net;

import com.rallevik.driver2.net.service.BaseRequest;

import java.util.HashMap;

/**
 *描述： 获取手机验证码
 **/
public class GetPhoneVerifyCodeRequest extends BaseRequest {

	public static interface GetPhoneVerifyCodeRequestInterface {
		public void onGetPhoneVerifyCodeResult(boolean isSuccess);
	}

	public GetPhoneVerifyCodeRequestInterface mCallback;
	
	private String phoneno ="";

	/**
	 * phoneno is sent as given; no format check happens here.
	 */
	public GetPhoneVerifyCodeRequest(GetPhoneVerifyCodeRequestInterface callback,String phoneno) {
		this.mCallback  = callback;
		this.phoneno = phoneno;
	}

	public void execute() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phoneno", phoneno);
		this.sendRequest(cityHost, cityPort, cityApi +"/commonperson/getphoneverifycode", params);
	}

	@Override
	protected void callBack() {
		if(!isStop) {
			mCallback .onGetPhoneVerifyCodeResult(isSuccess);
		} 
	}
}
