/*
 * Registers a driver's profile, bank card and device details with the setuserinfo endpoint and
 * turns the plain-text reply into a map for the caller. execute adds device, platform and city
 * fields on top of the constructor values. callBack parses the reply only when the request
 * succeeded, and that parse may clear isSuccess before the callback is called. The reply is read
 * as key=value lines: userid keeps its text, and imageurl is replaced by what DirectLoader
 * downloads from that address.
 */
package com.rallevik.driver2.net;

import android.os.Message;

import com.novoda.imageloader.core.util.DirectLoader;
import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.net.service.BaseRequest;
import com.rallevik.driver2.utils.Util;

import java.util.HashMap;

/**
 * @Description: 上传司机信息
 */
public class PostDriverInfoRequest extends BaseRequest {
	// key
	public static final String USER_ID_KEY = "userid";
	/**
	 * These two keys name the only reply lines that are kept, and they are also the keys of the
	 * map given to the callback.
	 */
	public static final String IMAGE_URL_KEY = "imageurl";
	// callback variable
	public PostDriverInfoRequestInterface mCallback;
	// local variable
	private String mUserId;
	private String mCarplate;
	private String mBank;
	private String mSubBank;
	private String mCardno;
	private String mName;
	private String mTelno;
	private String mDpi;
	private String mVerifycode;
	private String mPhoneModel;
	private String mOsType;
	private String mOsVer;

	/**
	 * verifycode comes before dpi in the parameter list while the fields are assigned by name, so
	 * callers must follow the signature's order.
	 */
	public PostDriverInfoRequest(PostDriverInfoRequestInterface callback,
			String userId, String carplate, String bank, String subBank,
			String cardno, String name, String telno, String verifycode,String dpi,
			String phoneModel, String osType, String osVer) {
		this.mCallback = callback;
		this.mUserId = userId;
		this.mCarplate = carplate;
		this.mBank = bank;
		this.mSubBank = subBank;
		this.mCardno = cardno;
		this.mName = name;
		this.mTelno = telno;
		this.mDpi = dpi;
		this.mVerifycode = verifycode;
		this.mPhoneModel = phoneModel;
		this.mOsType = osType;
		this.mOsVer = osVer;
	}

	// callback interface
	public interface PostDriverInfoRequestInterface {
		public void onPostDriverInfoResult(boolean isSuccess, HashMap<String, Object> hashMap);
	}

	@Override
	public void execute() {
		HashMap<String, String> keyValues = new HashMap<String, String>();
		keyValues.put("userid", mUserId);
		keyValues.put("carplate", mCarplate);
		keyValues.put("bank", mBank);
		keyValues.put("subbank", mSubBank);
		keyValues.put("cardno", mCardno);
		keyValues.put("name", mName);
		keyValues.put("telno", mTelno);
		keyValues.put("dpi", mDpi);
		keyValues.put("verifycode", mVerifycode);
		keyValues.put("phonemodel", mPhoneModel);
		keyValues.put("ostype", mOsType);
		keyValues.put("osver", mOsVer);
		// 获取设备唯一标识
		keyValues.put("uuid", Util.getMac());
		keyValues.put("platform", "android");
		// platform and market are fixed values. citycode is read from the application's current
		// city model when execute runs, not at construction.
		keyValues.put("market", "26");
		keyValues.put("citycode", application.getCityModel().getCityCode());
		sendRequest(cityHost, cityPort, cityApi + "/driverperson/setuserinfo",
				keyValues);
	}

	private HashMap<String, Object> resolveResultToObject() {
		HashMap<String, Object> result = null;
		try {
			if (!checkDataIntegrity()) {
				throw new Exception("接口返回数据不完整");
			} else {
				result = new HashMap<String, Object>();
				// Lines are split on \n only, so a reply with \r\n line ends keeps \r at the end
				// of each value.
				String[] keyValues = resultMessage.split("\n");
				for (String item : keyValues) {
					// A line like "userid=" splits to a single element. Reading keyValue[1] then
					// throws, and the whole parse takes the failure path below. The image address
					// is the whole text after the first "=", so an address with "=" stays whole.
					String[] keyValue = item.split("=");
					if (IMAGE_URL_KEY.equals(keyValue[0])) {
						DirectLoader loader = new DirectLoader();
						result.put(IMAGE_URL_KEY, loader.download(item.substring(item.indexOf("=") + 1)));
					} else if (USER_ID_KEY.equals(keyValue[0])) {
						result.put(keyValue[0], keyValue[1]);
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse error sends SERVICE_EXCEPTION_WHAT with serverExceptionMsg to the handler. It also
			// clears isSuccess, so the callback receives false and a null map.
			Message message = mHandler
					.obtainMessage(DriverApplication.SERVICE_EXCEPTION_WHAT);
			serverExceptionMsg = "接口返回数据验证失败";
			message.obj = this;
			message.sendToTarget();
			isSuccess = false;
			result = null;
		}
		return result;
	}

	private boolean checkDataIntegrity() {
		// Both names are tested as substrings of the whole reply, not line by line. For example
		// "userid=7\nimageurl=a" passes, while a reply lacking either one goes to the failure
		// path.
		if (resultMessage.contains("userid=")
				&& resultMessage.contains("imageurl=")) {
			return true;
		}
		return false;
	}

	@Override
	protected void callBack() {
		if(!isStop){
			// The callback receives a non-null map only when isSuccess is still true at the call.
			HashMap<String, Object> result = null;
			if (isSuccess) {
				result = resolveResultToObject();
			}
			this.mCallback.onPostDriverInfoResult(isSuccess, result);
		}
	}
}
