/*
 * Asks the city server for the surroundings of an order's passenger pick-up point and turns the
 * reply into a LocationImageModel for the caller. execute sends the user id, order id and dpi
 * through the inherited sendRequest. callBack later reads the shared isSuccess and resultMessage
 * state, parses only when isSuccess is already true, and hands the result to mCallback. Parsing
 * also downloads the road image. A parse failure flips isSuccess to false before the callback
 * reads it, so the caller sees false with a null model.
 */
package com.rallevik.driver2.net;

import android.graphics.Bitmap;
import android.os.Message;

import com.novoda.imageloader.core.util.DirectLoader;
import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.model.LocationImageModel;
import com.rallevik.driver2.net.service.BaseRequest;

import java.util.HashMap;

/**
 * 描述：获取订单乘客上车地址附近环境
 **/

public class GetPassGetOnLocationImageRequest extends BaseRequest {

    /**
     * Receives the outcome; the model is null whenever isSuccess is false.
     */
    public static interface GetPassGetOnLocationImageInterface {
		public void onGetPassGetOnLocationImageResult(boolean isSuccess,LocationImageModel model);
	}
	
	public GetPassGetOnLocationImageInterface mCallback;
	
	private String mUserId = null;
	private String mDpi = null;
	private String mOrderId = null;
	
	/**
	 * Each key must appear followed by '=' somewhere in the reply for checkDataIntegrity to pass,
	 * and each is also matched exactly against the left-hand side of every line.
	 */
	private static final String ROAD_IMAGE_KEY = "roadimage";
	private static final String ROAD_NAME1_KEY = "roadname1";
	private static final String ROAD_NAME2_KEY = "roadname2";
	private static final String ROAD_NAME3_KEY = "roadname3";
	private static final String ROAD_NAME4_KEY = "roadname4";
	private static final String ROAD_TYPE_KEY = "roadtype";
	private static final String GETON_KEY = "geton";
	private static final String GETOFF_KEY = "getoff";
	

	public GetPassGetOnLocationImageRequest(
			GetPassGetOnLocationImageInterface callback, String userId,
			String dpi,String orderId) {
		this.mCallback = callback;
		this.mUserId = userId;
		this.mDpi = dpi;
		this.mOrderId = orderId;
	}

	public void execute() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", mUserId);
		params.put("orderid", mOrderId);
		params.put("dpi", mDpi);
		this.sendRequest(cityHost, cityPort, cityApi + "/passengerdata/getpassgetonlocationimage",
				params);
	}

	/**
	 * Parses resultMessage as "key=value" lines into a model. Any failure, such as a missing key,
	 * a roadtype that is not an integer or a failed image download, sends SERVICE_EXCEPTION_WHAT with this
	 * request to mHandler, sets isSuccess to false and returns null.
	 */
	private LocationImageModel resolveResultToObject() {
		LocationImageModel locationImageModel = null;
		try {
			if (!checkDataIntegrity()) {
				throw new Exception("接口返回数据不完整");
			}

			locationImageModel = new LocationImageModel();
			String[] keyValArr = resultMessage.split("\n");
			for (String str : keyValArr) {
				// Only the text between the first and second '=' is kept, so "memo=a=b" yields
				// "a"; the road image address alone is the whole text after the first '='.
				String[] temp = str.split("=");
				// A line with no '=' or with an empty value, such as "geton=", splits into one
				// piece and is skipped, so that field keeps the model's default even though the
				// integrity check passed.
				if(temp.length>1){
					if (GETON_KEY.equals(temp[0])) {
						locationImageModel.setGeton(temp[1]);
					} else if (GETOFF_KEY.equals(temp[0])) {
						locationImageModel.setGetoff(temp[1]);
					} else if(ROAD_IMAGE_KEY.equals(temp[0])){
						DirectLoader loader = new DirectLoader();
						// The download runs inline during parsing, so the result callback is not
						// made until it returns.
						Bitmap bitmap = loader.download(str.substring(str.indexOf("=") + 1));
						locationImageModel.setRoadImage(bitmap);
					} else if (ROAD_NAME1_KEY.equals(temp[0])) {
						locationImageModel.setRoadName1(temp[1]);
					} else if (ROAD_NAME2_KEY.equals(temp[0])) {
						locationImageModel.setRoadName2(temp[1]);
					} else if (ROAD_NAME3_KEY.equals(temp[0])) {
						locationImageModel.setRoadName3(temp[1]);
					} else if (ROAD_NAME4_KEY.equals(temp[0])) {
						locationImageModel.setRoadName4(temp[1]);
					} else if (ROAD_TYPE_KEY.equals(temp[0])) {
						// Integer.valueOf rejects text such as "2.0", which aborts the whole
						// parse.
						locationImageModel.setRoadType(Integer.valueOf(temp[1]));
					}
				}
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// The failure message carries this request as its obj, and serverExceptionMsg is set
			// before the message is sent.
			Message msg = mHandler.obtainMessage(DriverApplication.SERVICE_EXCEPTION_WHAT);
			serverExceptionMsg = "接口返回数据验证失败";
			msg.obj = this;
			msg.sendToTarget();
			isSuccess = false;
			locationImageModel = null;
		}
		return locationImageModel;
	}
	
	private boolean checkDataIntegrity() {
		return resultMessage.contains(ROAD_IMAGE_KEY + "=")
				&& resultMessage.contains(ROAD_NAME1_KEY + "=")
				&& resultMessage.contains(ROAD_NAME2_KEY + "=")
				&& resultMessage.contains(ROAD_NAME3_KEY + "=")
				&& resultMessage.contains(ROAD_NAME4_KEY + "=")
				&& resultMessage.contains(ROAD_TYPE_KEY + "=")
				&& resultMessage.contains(GETON_KEY + "=")
				&& resultMessage.contains(GETOFF_KEY + "=");
	}

	@Override
	protected void callBack() {
		// When the request was stopped, no callback is made at all, not even a failure.
		if (!isStop) {
			LocationImageModel model = null;
			if (isSuccess) {
				model = resolveResultToObject();
			} 
			// isSuccess is read after parsing, so a parse failure set inside resolveResultToObject
			// reaches the caller as false.
			mCallback.onGetPassGetOnLocationImageResult(isSuccess, model);
		}
	}
	
}
