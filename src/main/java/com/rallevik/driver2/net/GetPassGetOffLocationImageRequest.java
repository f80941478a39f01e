/*
 * Fetches the drop-off picture and labels for one order at a given dpi: pick-up and drop-off text,
 * a road image, four road names and a road type. execute posts userid, orderid and dpi to the
 * passengerdata path. callBack parses resultMessage into a LocationImageModel, downloading the
 * road image during the parse, and hands it or null to mCallback unless isStop is set.
 */
package com.rallevik.driver2.net;

import android.graphics.Bitmap;
import android.os.Message;

import com.novoda.imageloader.core.util.DirectLoader;
import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.model.LocationImageModel;
import com.rallevik.driver2.net.service.BaseRequest;

import java.util.HashMap;

public class GetPassGetOffLocationImageRequest extends BaseRequest {

	public interface GetPassGetOffLocationImageInterface {
		public abstract void onGetPassGetOffLocationImageResult(boolean result,
				LocationImageModel locationImage);
	}

	private static final String ROAD_IMAGE_KEY = "roadimage";
	private static final String GETON_KEY = "geton";
	private static final String GETOFF_KEY = "getoff";
	public static final String ROAD_TYPE_KEY = "roadtype";
	public static final String ROAD_NAME1_KEY = "roadname1";
	public static final String ROAD_NAME2_KEY = "roadname2";
	public static final String ROAD_NAME3_KEY = "roadname3";
	public static final String ROAD_NAME4_KEY = "roadname4";

	public GetPassGetOffLocationImageInterface mCallback;

	private String mUserId;
	private String mDpi;
	private String mOrderId;

	public GetPassGetOffLocationImageRequest(
			GetPassGetOffLocationImageInterface callBack, String userId,
			String dpi,String orderId) {
		mCallback = callBack;
		mUserId = userId;
		mDpi = dpi;
		mOrderId = orderId;
	}

	public void execute() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", mUserId);
		params.put("orderid", mOrderId);
		params.put("dpi", mDpi);

		String path = cityApi + "/passengerdata/getpassgetofflocationimage";
		sendRequest(cityHost, cityPort, path, params);
	}

	private LocationImageModel resolveResultToObject() {
		try {
			if (checkDataIntegrity()) {
				// One model is filled across all lines, so a repeated key overwrites the earlier
				// value.
				LocationImageModel locationImage = new LocationImageModel();
				String[] arrays = resultMessage.split("\n");
				for (String s : arrays) {
					String[] values = s.split("=");
					// Lines whose value is empty are skipped, so "roadname3=" leaves that field
					// unset instead of failing, unlike the parsers that read values[1] directly.
					if (values.length>1) {
						if (GETON_KEY.equals(values[0])) {
							locationImage.setGeton(values[1]);
						}else if (GETOFF_KEY.equals(values[0])) {
							locationImage.setGetoff(values[1]);
						}else if (ROAD_IMAGE_KEY.equals(values[0])) {
							Bitmap image = new DirectLoader()
									.download(s.substring(s.indexOf("=") + 1));
							locationImage.setRoadImage(image);
						}else if (ROAD_NAME1_KEY.equals(values[0])) {
							locationImage.setRoadName1(values[1]);
						}else if (ROAD_NAME2_KEY.equals(values[0])) {
							locationImage.setRoadName2(values[1]);
						}else if (ROAD_NAME3_KEY.equals(values[0])) {
							locationImage.setRoadName3(values[1]);
						}else if (ROAD_NAME4_KEY.equals(values[0])) {
							locationImage.setRoadName4(values[1]);
						}else if (ROAD_TYPE_KEY.equals(values[0])) {
							// A non-numeric road type throws and sends the whole request down the
							// failure path.
							locationImage.setRoadType(Integer.valueOf(values[1]));
						}
					}
				}
				return locationImage;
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
		// All eight keys must appear somewhere in the body. Their values may still be empty, which
		// the length check in the parser tolerates.
		return resultMessage.contains(ROAD_IMAGE_KEY + "=") &&
				resultMessage.contains(ROAD_NAME1_KEY + "=") &&
				resultMessage.contains(ROAD_NAME2_KEY + "=") &&
				resultMessage.contains(ROAD_NAME3_KEY + "=") &&
				resultMessage.contains(ROAD_NAME4_KEY + "=") &&
				resultMessage.contains(ROAD_TYPE_KEY + "=") &&
				resultMessage.contains(GETON_KEY + "=") &&
				resultMessage.contains(GETOFF_KEY + "=");
	}

	@Override
	protected void callBack() {
		if (!isStop) {
			LocationImageModel locationImage = null;
			if (isSuccess) {
				locationImage = resolveResultToObject();
			}
			// Because isSuccess is read after parsing, a failure reaches the callback as false
			// with a null model.
			mCallback.onGetPassGetOffLocationImageResult(isSuccess, locationImage);
		}
	}
}
