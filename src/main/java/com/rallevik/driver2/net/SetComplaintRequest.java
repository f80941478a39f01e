/*
 * Files a complaint about an order, with location and screen density, at setcomplaint and builds a
 * ComplaintModel from the reply. execute sends the fields, and callBack parses the reply only
 * after a successful request. complaintid is read as text, and msgimage is an address whose image
 * DirectLoader downloads into a Bitmap. If the reply lacks either key or parsing fails, the caller
 * gets a null model and false.
 */
package com.rallevik.driver2.net;

import android.graphics.Bitmap;
import android.os.Message;

import com.novoda.imageloader.core.util.DirectLoader;
import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.model.ComplaintModel;
import com.rallevik.driver2.net.service.BaseRequest;

import java.util.HashMap;

public class SetComplaintRequest extends BaseRequest {
	// key
	private static final String COMPLAINT_ID_KEY = "complaintid";
	private static final String MSG_IMAGE_KEY = "msgimage";
	// callback variable
	public SetComplaintRequestInterface callback;
	// local variable
	private String userId;
	private String orderId;
	private String complaintType;
	private String content;
	private String lat;
	private String lng;
	private String dpi;//手机屏幕dpi

	/**
	 * The parameters come as lng then lat but are stored by name, so callers must follow the order
	 * in the signature.
	 */
	public SetComplaintRequest(SetComplaintRequestInterface _callback,
			String _userId, String _orderId, String _complaintType,
			String _content, String _lng, String _lat, String _dpi) {
		this.callback = _callback;
		this.userId = _userId;
		this.orderId = _orderId;
		this.complaintType = _complaintType;
		this.content = _content;
		this.lat = _lat;
		this.lng = _lng;
		this.dpi = _dpi;
	}

	// callback interface
	public interface SetComplaintRequestInterface {
		public void onSetComplainResult(boolean isSuccess, ComplaintModel model);
	}

	@Override
	public void execute() {
		HashMap<String, String> _keyValues = new HashMap<String, String>();
		_keyValues.put("userid", userId);
		_keyValues.put("orderid", orderId);
		_keyValues.put("complainttype", complaintType);
		_keyValues.put("content", content);
		_keyValues.put("lng", lng);
		_keyValues.put("lat", lat);
		_keyValues.put("isbaidu", "1");
		_keyValues.put("dpi", dpi);
		sendRequest(cityHost, cityPort, cityApi+"/drivercomplaint/setcomplaint", _keyValues);
	}

	private ComplaintModel resolveResultToObject() {
		ComplaintModel result = null;
		try {
			if (!checkDataIntegrity()) {
				throw new Exception("接口返回数据不完整");
			} else {
				result = new ComplaintModel();
				// Keys other than the two constants are ignored, and a repeated key sets the model
				// again from the later line.
				String[] keyValues = resultMessage.split("\n");
				for (String item : keyValues) {
					// "complaintid=" with an empty value splits to one element. Reading keyValue[1]
					// then throws, which yields a null model and a false flag. The image address
					// is the whole text after the first "=".
					String[] keyValue = item.split("=");
					if (COMPLAINT_ID_KEY.equals(keyValue[0])) {
						result.setComplaintId(keyValue[1]);
					} else if (MSG_IMAGE_KEY.equals(keyValue[0])) {
						DirectLoader loader = new DirectLoader();
						Bitmap bitmap = loader.download(item.substring(item.indexOf("=") + 1));
						result.setMsgImage(bitmap);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On a parse error, SERVICE_EXCEPTION_WHAT goes to the handler and isSuccess is cleared for the
			// callback.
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
		// Substring checks run on the whole reply. "complaintid=9\nmsgimage=p" passes, while a
		// reply without "msgimage=" fails before any line is read.
		if (resultMessage.contains("complaintid=")
				&& resultMessage.contains("msgimage=")) {
			return true;
		}
		return false;
	}

	@Override
	protected void callBack() {
		if(!isStop){
			// The model stays null when the request failed, so a non-null model only ever comes
			// with true.
			ComplaintModel result = null;
			if (isSuccess) {
				result = resolveResultToObject();
			}
			this.callback.onSetComplainResult(isSuccess, result);
		}
	}

}
