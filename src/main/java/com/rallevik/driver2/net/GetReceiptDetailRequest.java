/*
 * Fetches the detail of one income receipt for a driver and fills a ReceiptDetailModel. execute
 * posts the user id and receipt id. callBack parses only when isSuccess is true, and the parser
 * can set isSuccess to false before mCallback reads it. checkDataIntegrity requires eleven keys,
 * while payment and memo are parsed when present but may be absent.
 */
package com.rallevik.driver2.net;

import android.os.Message;

import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.model.ReceiptDetailModel;
import com.rallevik.driver2.net.service.BaseRequest;
import com.rallevik.driver2.utils.Util;

import java.util.HashMap;

/**
 * 描述：查询账单详情
 **/

public class GetReceiptDetailRequest extends BaseRequest{
	
	public GetReceiptDetailRequestInterface callback;
	private static final String GET_ON_KEY = "geton";
	private static final String GET_OFF_KEY = "getoff";
	private static final String PRICE_KEY = "price";
	private static final String WAIT_TIME_KEY = "waittime";
	/**
	 * The key sent by the server is spelled "milage" and fills the model's mileage field, so
	 * changing this value would stop it from matching.
	 */
	private static final String MILE_AGE_KEY = "milage";
	private static final String SPEED_KEY = "speed";
	private static final String TIME_CONSUMING_KEY = "timeconsuming";
	private static final String BILL_TIME_KEY = "billtime";
	private static final String AMOUNT_KEY = "amount";
	private static final String RATE_KEY = "rate";
	private static final String MSG_KEY = "msg";
	private static final String PAYMENT_KEY = "payment";
	private static final String MEMO_KEY = "memo";
	private String userId;
	private String receiptId;
	
	public static interface GetReceiptDetailRequestInterface {
		public void onGetReceiptDetailResult(boolean isSuccess,ReceiptDetailModel mReceiptDetail);
	}

	public GetReceiptDetailRequest(GetReceiptDetailRequestInterface _callback, String _userId,String _receiptId) {
		this.callback = _callback;
		this.userId = _userId;
		this.receiptId = _receiptId;
	}

	@Override
	public void execute() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userId);
		// The receipt id alone selects the receipt; no date or order parameters are sent.
		params.put("receiptid", receiptId);
		this.sendRequest(cityHost, cityPort, cityApi + "/driverincome/getreceiptdetail", params);
	}

	/**
	 * Parses "key=value" lines into the detail model. A key with an empty value, such as "memo=",
	 * is skipped and keeps the model's default. A non-numeric price, waittime, milage, speed,
	 * timeconsuming, amount or rate, or any other exception, sends SERVICE_EXCEPTION_WHAT with this request to
	 * mHandler, sets isSuccess to false and returns null.
	 */
	private ReceiptDetailModel resolveResultToObeject() {
		ReceiptDetailModel mReceiptDetailModel = null;
		try {
			if(!checkDataIntegrity()){
				throw new Exception("接口返回数据不完整");
			}
			
			mReceiptDetailModel = new ReceiptDetailModel();
			String[] keyValArr = resultMessage.split("\n");
			for (String str : keyValArr) {
				String[] temp = str.split("=");
				// Each value is the text between the first and second '=', so "msg=a=b" stores
				// "a". geton, getoff, msg, payment and memo are stored as plain text.
				if(GET_ON_KEY.equals(temp[0]) && temp.length > 1){
					if(temp.length>1){
						mReceiptDetailModel.setGeton(temp[1]);	
					}else{
						mReceiptDetailModel.setGeton("");
					}
				}else if(GET_OFF_KEY.equals(temp[0]) && temp.length > 1){
					if(temp.length>1){
						mReceiptDetailModel.setGetoff(temp[1]);
					}else{
						mReceiptDetailModel.setGetoff("");
					}
				}else if(PRICE_KEY.equals(temp[0]) && temp.length > 1){
					mReceiptDetailModel.setPrice(Double.valueOf(temp[1]));
				}else if(WAIT_TIME_KEY.equals(temp[0]) && temp.length > 1){
					// waittime and timeconsuming are parsed as integers, so decimal text such as
					// "12.5" fails the whole detail even though it is numeric.
					mReceiptDetailModel.setWaittime(Integer.valueOf(temp[1]));
				}else if(MILE_AGE_KEY.equals(temp[0]) && temp.length > 1){
					mReceiptDetailModel.setMileage(Double.valueOf(temp[1]));
				}else if(SPEED_KEY.equals(temp[0]) && temp.length > 1){
					mReceiptDetailModel.setSpeed(Double.valueOf(temp[1]));
				}else if(TIME_CONSUMING_KEY.equals(temp[0]) && temp.length > 1){
					mReceiptDetailModel.setTimeconsuming(Integer.valueOf(temp[1]));
				}else if(BILL_TIME_KEY.equals(temp[0]) && temp.length > 1){
					// Any exception from Util.stringToDate also ends in the failure branch below.
					mReceiptDetailModel.setBilltime(Util.stringToDate(temp[1]));
				}else if(AMOUNT_KEY.equals(temp[0]) && temp.length > 1){
					mReceiptDetailModel.setAmount(Double.valueOf(temp[1]));
				}else if(MSG_KEY.equals(temp[0]) && temp.length > 1){
					mReceiptDetailModel.setMsg(temp[1]);
				}else if(PAYMENT_KEY.equals(temp[0]) && temp.length > 1){
					if(temp.length>1){
						mReceiptDetailModel.setPayment(temp[1]);
					}else{
						mReceiptDetailModel.setPayment("");
					}
				}else if(MEMO_KEY.equals(temp[0]) && temp.length > 1){
					if(temp.length>1){
						mReceiptDetailModel.setMemo(temp[1]);
					}else{
						mReceiptDetailModel.setMemo("");
					}
				}else if(RATE_KEY.equals(temp[0]) && temp.length > 1){
					mReceiptDetailModel.setRate(Double.valueOf(temp[1]));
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
			mReceiptDetailModel = null;
		}
		return mReceiptDetailModel;
	}
	
	private boolean checkDataIntegrity() {
		
		// The checks are substring matches over the whole reply, so "geton=" anywhere, even inside
		// another value, satisfies that key; the keys need not start a line.
		return 
				  resultMessage.contains(GET_ON_KEY + "=")
				  && resultMessage.contains(GET_OFF_KEY + "=")
				  && resultMessage.contains(PRICE_KEY + "=")
				  && resultMessage.contains(WAIT_TIME_KEY + "=")
				  && resultMessage.contains(MILE_AGE_KEY + "=")
				  && resultMessage.contains(SPEED_KEY + "=")
				  && resultMessage.contains(TIME_CONSUMING_KEY + "=")
				  && resultMessage.contains(BILL_TIME_KEY + "=")
				  && resultMessage.contains(AMOUNT_KEY + "=")	
				  && resultMessage.contains(MSG_KEY + "=")
				  && resultMessage.contains(RATE_KEY + "=");

					}

	@Override
	protected void callBack() {
		if(!isStop) {
			ReceiptDetailModel mReceiptDetail = null;
			if(isSuccess) {
				mReceiptDetail = resolveResultToObeject();
			} 
			// Receives a null detail whenever isSuccess is false, including after a parse failure.
			callback.onGetReceiptDetailResult(isSuccess, mReceiptDetail);
		}
	}
}
