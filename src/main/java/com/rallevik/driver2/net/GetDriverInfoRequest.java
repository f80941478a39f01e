/*
 * Loads a driver's profile for one user id and screen dpi: car plate, two images, an auth flag,
 * bank account fields, name and phone. execute posts userid and dpi to the driverperson path.
 * callBack parses the key=value lines of resultMessage into a DriverModel, downloading both images
 * along the way, and hands the model or null to mCallback unless isStop is set.
 */
package com.rallevik.driver2.net;

import android.graphics.Bitmap;
import android.os.Message;

import com.novoda.imageloader.core.util.DirectLoader;
import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.model.DriverModel;
import com.rallevik.driver2.net.service.BaseRequest;

import java.util.HashMap;

public class GetDriverInfoRequest extends BaseRequest {

	public interface GetDriverInfoRequestInterface {
		public abstract void onGetDriverInfoResult(boolean result,
				DriverModel driverModel);
	}

	private static final String CARPLATE_KEY = "carplate";
	private static final String IMAGE_KEY = "image";
	private static final String BANK_KEY = "bank";
	private static final String CARDNO_KEY = "cardno";
	private static final String NAME_KEY = "name";
	private static final String TELNO_KEY = "telno";
	private static final String SUB_BANK_KEY = "subbank";
	private static final String IMAGE2_KEY = "image2";
    private static final String ISAUTH_KEY = "isauth";
	
	public GetDriverInfoRequestInterface mCallback;

	private String mUserId;
	private String mDpi;

	public GetDriverInfoRequest(GetDriverInfoRequestInterface callBack,
			String userId,String dpi) {
		mCallback = callBack;
		mUserId = userId;
		mDpi=dpi;
	}

	public void execute() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", mUserId);
		params.put("dpi", mDpi);

		String path = cityApi + "/driverperson/getuserinfo";
		sendRequest(cityHost, cityPort, path, params);
	}

	private DriverModel resolveResultToObject() {
		try {
			if (checkDataIntegrity()) {
				DriverModel driverModel = new DriverModel();
				String[] arrays = resultMessage.split("\n");
				for (String s : arrays) {
					// split("=") cuts a value at its next "=", so "name=a=b" yields "a"; only the
					// image branches read the whole remainder of the line.
					String[] values = s.split("=");
					if (CARPLATE_KEY.equals(values[0])) {
						driverModel.setCarplate(values[1]);
					} else if (IMAGE_KEY.equals(values[0])) {
						// Both images are downloaded inline during parsing, so the callback waits
						// on them. Each address is the whole text after the first "=".
						Bitmap image = new DirectLoader()
								.download(s.substring(s.indexOf("=") + 1));
						driverModel.setLicenseImage(image);
					}else if (IMAGE2_KEY.equals(values[0])) {
						Bitmap image2 = new DirectLoader()
								.download(s.substring(s.indexOf("=") + 1));
						driverModel.setQualificationImage(image2);
					}else if (ISAUTH_KEY.equals(values[0])) {
						// Only the exact value "1" counts as authorised. An "isauth=" line with no
						// value throws on values[1] and fails the whole parse.
						driverModel.setAuth("1".equals(values[1]));
					} else if (BANK_KEY.equals(values[0])) {
						// bank, cardno and name tolerate an empty value: "bank=" splits to one
						// element, so the field becomes "" instead of throwing.
						if (values.length>1) {
							driverModel.setBank(values[1]);
						}else {
							driverModel.setBank("");
						}
					}else if (SUB_BANK_KEY.equals(values[0])) {
						driverModel.setSubBank("");
					} else if (CARDNO_KEY.equals(values[0])) {
						if (values.length>1) {
							driverModel.setCardno(values[1]);
						}else {
							driverModel.setCardno("");
						}
					}else if (NAME_KEY.equals(values[0])) {
						if (values.length>1) {
							driverModel.setName(values[1]);
						}else {
							driverModel.setName("");
						}
					}else if (TELNO_KEY.equals(values[0])) {
						// Unlike those, an empty "telno=" throws here and fails the parse.
						driverModel.setTelno(values[1]);
					}
				}
				return driverModel;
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
	    // Checks only that each of the nine "key=" strings occurs somewhere in the body. If one is
	    // missing, resolveResultToObject throws its "incomplete data" exception.
	    if (resultMessage.contains(CARPLATE_KEY+"=")&&
            resultMessage.contains(IMAGE_KEY+"=")&&
            resultMessage.contains(BANK_KEY+"=")&&
			resultMessage.contains(SUB_BANK_KEY+"=")&&
			resultMessage.contains(IMAGE2_KEY+"=")&&
			resultMessage.contains(ISAUTH_KEY+"=")&&
			resultMessage.contains(CARDNO_KEY+"=")&&
			resultMessage.contains(NAME_KEY+"=")&&
			resultMessage.contains(TELNO_KEY+"=")) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void callBack() {
		if (!isStop) {
			DriverModel driverModel = null;
			if (isSuccess) {
				driverModel = resolveResultToObject();
			}
			// isSuccess is read after parsing, so a parse failure reaches the callback as false
			// with a null model.
			mCallback.onGetDriverInfoResult(isSuccess, driverModel);
		}
	}

}
