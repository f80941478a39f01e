/*
 * Requests one carpool passenger's details from the cityHost endpoint and turns the plain-text
 * reply into a PoolPassengerModel for a caller-supplied listener. The constructor stores the ids,
 * coordinates and dpi, and execute passes them to sendRequest as form parameters. callBack parses
 * resultMessage only when isSuccess is set and isStop is not. Parsing first demands every expected
 * key, then fills the model one "key=value" line at a time, and any failure ends as (false, null)
 * plus a SERVICE_EXCEPTION_WHAT message to mHandler.
 */
package com.rallevik.driver2.net;

import android.graphics.Bitmap;
import android.os.Message;

import com.novoda.imageloader.core.util.DirectLoader;
import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.model.PoolPassengerModel;
import com.rallevik.driver2.net.service.BaseRequest;

import java.util.HashMap;

public class GetCarPoolPassengerRequest extends BaseRequest {

	public GetCarPoolPassengerRequest(GetCarPoolPassengerInterface callback,String userId,String passerId,String lng,
			String lat,String dpi) {
		// Inherited BaseRequest flag, set to true for this request; the parse-failure path in
		// resolveResultToObject sends its own SERVICE_EXCEPTION_WHAT message without consulting
		// it.
		isNotSendFailMessage = true;
		
		this.mUserId = userId;
		this.mPasserId = passerId;
		this.mLng = lng;
		this.mLat = lat;
		this.dpi = dpi;
		mCallback = callback;
	}

	@Override
	public void execute() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", mUserId);
		params.put("passerid", mPasserId);
		params.put("lng", mLng);
		params.put("lat", mLat);
		// isbaidu is always sent as the fixed value "1"; every other parameter comes from the
		// constructor unchanged.
		params.put("isbaidu", "1");
		params.put("dpi", dpi);
		sendRequest(cityHost, cityPort, cityApi
				+ "/driverdata/getcarpoolpassenger", params);
	}

	/**
	 * Receives isSuccess false together with a null model, or true together with a fully parsed
	 * model; it is never called once isStop is set.
	 */
	public interface GetCarPoolPassengerInterface {
		public void onGetCarPoolPassengerResult(boolean isSuccess,
				PoolPassengerModel model);
	}

	private String mUserId;
	private String mPasserId;
	private String mLng;
	private String mLat;
	private String dpi;
	/**
	 * Returns the model, or null after reporting the failure; keys not listed below are skipped,
	 * and a repeated key keeps its last value because its setter simply runs again.
	 */
	private PoolPassengerModel resolveResultToObject() {

		PoolPassengerModel model = null;
		try {
			// The check runs before any parsing, so a reply missing even one key yields no model
			// at all rather than a half-filled one.
			if (!checkDataIntegrity()) {
				throw new Exception("接口返回数据不完整");
			}

			model = new PoolPassengerModel();

			String[] keyValues = resultMessage.split("\n");
			for (int i = 0, len = keyValues.length; i < len; i++) {
				// The value is all the text after the first '='; "a=b=c" gives the value "b=c",
				// and "to=" gives the empty value "".
				String[] keyValue = keyValues[i].split("=", 2);

				if (PASSNAME_KEY.equals(keyValue[0])) {
					// A line "passname" without '=' stores "" instead of reading index 1.
					if (keyValue.length > 1) {
						model.setPassname(keyValue[1]);
					} else {
						model.setPassname("");
					}
				} else if (IMAGE_KEY.equals(keyValue[0])) {
					// The value is passed to DirectLoader.download and the Bitmap it returns is
					// stored, so building the model includes fetching that image.
					Bitmap bitmap = new DirectLoader().download(keyValue[1]);
					model.setImage(bitmap);
				} else if (FROM_KEY.equals(keyValue[0])) {
					if (keyValue.length > 1) {
						model.setFrom(keyValue[1]);
					} else {
						model.setFrom("");
					}
				} else if (TO_KEY.equals(keyValue[0])) {
					// image, to, telno, sex and the numeric keys read index 1 without the length
					// test used for passname and from, so such a line with no '=' throws and the
					// whole parse falls into the catch.
					model.setTo(keyValue[1]);
				} else if (NUMBER_KEY.equals(keyValue[0])) {
					// number and breach go through Integer.valueOf and distance through
					// Double.valueOf: "number=2" stores 2, while "number=two" or "number=" throws
					// NumberFormatException and fails the reply.
					model.setNum(Integer.valueOf(keyValue[1]));
				} else if (DISTANCE_KEY.equals(keyValue[0])) {
					model.setDistance(Double.valueOf(keyValue[1]));
				} else if (TELNO_KEY.equals(keyValue[0])) {
					model.setTelno(keyValue[1]);
				} else if (SEX_KEY.equals(keyValue[0])) {
					model.setSex(keyValue[1]);
				} else if (BREACH_KEY.equals(keyValue[0])) {
					model.setBreach(Integer.valueOf(keyValue[1]));
				}else if (GETON_1.equals(keyValue[0])) {
					if (keyValue.length>1) {
						model.setGeton1(keyValue[1]);	
					}else{
						model.setGeton1("");
					}
				}else if (GETON_2.equals(keyValue[0])) {
					if (keyValue.length>1) {
						model.setGeton2(keyValue[1]);	
					}else{
						model.setGeton2("");
					}
				}else if (GETOFF_1.equals(keyValue[0])) {					
					if (keyValue.length>1) {
						model.setGetoff1(keyValue[1]);	
					}else{
						model.setGetoff1("");
					}
				}else if (GETOFF_2.equals(keyValue[0])) {				
					if (keyValue.length>1) {
						model.setGetoff2(keyValue[1]);	
					}else{
						model.setGetoff2("");
					}
				}else if (GETON_OVER.equals(keyValue[0])) {	
					if (keyValue.length>1) {
						model.setGetonover(keyValue[1]);	
					}else{
						model.setGetonover("");
					}
				}else if (GETOFF_OVER.equals(keyValue[0])) {	
					if (keyValue.length>1) {
						model.setGetoffover(keyValue[1]);	
					}else{
						model.setGetoffover("");
					}
				}else if (GETON_POI.equals(keyValue[0])) {	
					if (keyValue.length>1) {
						model.setGetonPoi(keyValue[1]);	
					}else{
						model.setGetonPoi("");
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

			// Any exception, including a failed number conversion, ends here. SERVICE_EXCEPTION_WHAT carries
			// this request to mHandler, and isSuccess becomes false, so callBack reports (false,
			// null).
			Message m = mHandler.obtainMessage(DriverApplication.SERVICE_EXCEPTION_WHAT);
			serverExceptionMsg = "接口返回数据验证失败";
			m.obj = this;
			m.sendToTarget();
			isSuccess = false;
			model = null;
		}

		return model;
	}

	/**
	 * 数据完整性的验证
	 */
	private boolean checkDataIntegrity() {
		// Each test is a substring search over the whole reply, not a per-line key match, so it
		// proves only that every "key=" text occurs somewhere; the value after it may still be
		// empty or malformed.
		return resultMessage.contains(PASSNAME_KEY+"=")&& resultMessage.contains(IMAGE_KEY +"=")
				&& resultMessage.contains(FROM_KEY+"=")&& resultMessage.contains(TO_KEY+"=")
				&& resultMessage.contains(NUMBER_KEY+"=")&& resultMessage.contains(DISTANCE_KEY+"=")
				&& resultMessage.contains(TELNO_KEY +"=")&& resultMessage.contains(SEX_KEY+"=")
				&& resultMessage.contains(BREACH_KEY+"=")&& resultMessage.contains(GETON_1+"=")
				&& resultMessage.contains(GETON_2 +"=")&& resultMessage.contains(GETOFF_1+"=")
				&& resultMessage.contains(GETOFF_2 +"=")&& resultMessage.contains(GETON_OVER+"=")
				&& resultMessage.contains(GETOFF_OVER +"=")&& resultMessage.contains(GETON_POI+"=");

	}

	@Override
	protected void callBack() {
		if (!isStop) {
			PoolPassengerModel model = null;
			if (isSuccess) {
				model = resolveResultToObject();
			}
			mCallback.onGetCarPoolPassengerResult(isSuccess, model);
		}

	}

	/**
	 * Set from the constructor; callBack calls it directly, so it must be non-null when the result
	 * is handled.
	 */
	public GetCarPoolPassengerInterface mCallback;

	/**
	 * Line keys expected in the reply; checkDataIntegrity requires each one to appear followed by
	 * '='.
	 */
	private static final String PASSNAME_KEY = "passname";
	private static final String IMAGE_KEY = "image";
	private static final String FROM_KEY = "from";
	private static final String TO_KEY = "to";
	private static final String NUMBER_KEY = "number";
	private static final String DISTANCE_KEY = "distance";
	private static final String TELNO_KEY = "telno";
	private static final String SEX_KEY = "sex";
	private static final String BREACH_KEY = "breach";
	private static final String GETON_1 = "geton1";
	private static final String GETON_2 = "geton2";
	private static final String GETOFF_1 = "getoff1";
	private static final String GETOFF_2 = "getoff2";
	private static final String GETON_OVER = "getonover";
	private static final String GETOFF_OVER = "getoffover";
	private static final String GETON_POI = "getonpoi";
	
}
