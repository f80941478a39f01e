/*
 * Queries the city server for an order's payment method and wraps it in a PaymentModel. execute
 * sends the user id and order id. callBack parses the "payment" line only when isSuccess is true,
 * and a parse failure sets isSuccess to false before the callback is invoked.
 */
package com.rallevik.driver2.net;

import android.os.Message;

import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.model.PaymentModel;
import com.rallevik.driver2.net.service.BaseRequest;

import java.util.HashMap;

/**
 * 描述：查询支付方式
 **/

public class GetPaymentRequest extends BaseRequest {
	
	public static interface GetPaymentRequestInterface {
		public void onGetPaymentResult(boolean isSuccess, PaymentModel model);
	}
	
	public GetPaymentRequestInterface callback;
	private String userId = null;
	private String orderId;
	private static final String PAYMENT_KEY = "payment";
	
	public GetPaymentRequest(GetPaymentRequestInterface _callback,String _userId,String _orderId) {
		this.userId = _userId;
		this.orderId = _orderId;
		this.callback = _callback;
	}
	
	public void execute() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userId);
		params.put("orderid", orderId);
		this.sendRequest(cityHost, cityPort, cityApi + "/common/getpayment", params);
	}
	
	private PaymentModel resolveResultToObject() {
		PaymentModel model = null;
		try {
			if(!checkDataIntegrity()){
				throw new Exception("接口返回数据不完整");
			}
			
			model = new PaymentModel();
			String[] keyValArr = resultMessage.split("\n");
			for (String str : keyValArr) {
				String[] temp = str.split("=");
				// Without a length check, "payment=" passes checkDataIntegrity but throws on
				// temp[1], so the callback gets false and null.
				if(PAYMENT_KEY.equals(temp[0])){
					model.setPayment(temp[1]);
					// The cash flag is true only for an exact match of the text 现金; any other
					// value, including one with extra spaces, gives false.
					model.setCash(temp[1].equals("现金"));
				}
				
			}

		} catch (Exception e) {
			e.printStackTrace();
			Message msg = mHandler.obtainMessage(DriverApplication.SERVICE_EXCEPTION_WHAT);
			serverExceptionMsg = "接口返回数据验证失败";
			msg.obj = this;
			msg.sendToTarget();
			isSuccess = false;
			model = null;
		}
		return model;
	}
	
	private boolean checkDataIntegrity() {
		return resultMessage.contains(PAYMENT_KEY + "=");
	}
	
	@Override
	protected void callBack() {
		if(!isStop) {
			PaymentModel model = null;
			if(isSuccess) {
				model = resolveResultToObject();
			} 
			// Receives a null model whenever isSuccess ends up false.
			callback.onGetPaymentResult(isSuccess, model);
		}
	}
}
