/*
 * Uploads one or two bitmaps, together with the driver's id, screen density and plate, to the
 * setuserimage endpoint. The callback then receives the same bitmaps along with the success flag.
 * execute sends the request, and callBack is skipped when isStop is set.
 */
package com.rallevik.driver2.net;

import android.graphics.Bitmap;

import com.rallevik.driver2.net.service.BaseRequest;

import java.util.HashMap;

public class PostDriverImageRequest extends BaseRequest {
	
	// callback variable
	public PostDriverImageRequestInterface mCallback;
	
	// local variable
	private String mUserId;
	private String mDpi;
	private String mCarplate;
	private Bitmap pic1;
	private Bitmap pic2;
	
	// construction
	public PostDriverImageRequest(PostDriverImageRequestInterface callback, String userId, String dpi, 
			String carplate,	Bitmap pic1, Bitmap pic2) {
		this.mCallback = callback;
		this.mUserId = userId;
		this.mDpi = dpi;
		this.mCarplate = carplate; 	
		this.pic1 = pic1;
		this.pic2 = pic2;
	}

	public interface PostDriverImageRequestInterface {
		public void onPostDriverImageResult(boolean isSuccess, Bitmap pic1, Bitmap pic2);
	}

	@Override
	public void execute() {
		HashMap<String, String> keyValues = new HashMap<String, String>();
		keyValues.put("userid", mUserId);
		keyValues.put("dpi", mDpi);
		keyValues.put("carplate", mCarplate);
		// pic2 decides which overload runs: when it is null only pic1 is sent, otherwise both
		// images go in one request.
		if (pic2 != null) {
			sendImageRequest(cityHost, cityPort, cityApi + "/driverperson/setuserimage", keyValues, pic1, pic2);
		} else {
			sendImageRequest(cityHost, cityPort, cityApi + "/driverperson/setuserimage", keyValues, pic1);
		}
	}

	@Override
	protected void callBack() {
		if(!isStop){
			// The bitmaps are the references given to the constructor, and they are returned
			// whether or not the upload succeeded.
			this.mCallback.onPostDriverImageResult(isSuccess, pic1, pic2);
		}
	}
}
