/*
 * Fetches the receipts of one user for a given year, month and day and parses the text reply into
 * AccountTreeElement items for the listener. execute sends the four query values; callBack parses
 * the inherited resultMessage when isSuccess is true and calls the listener with the flag and the
 * list. Records are lines, and fields within a record are separated by carriage returns as
 * key=value. A record missing one of its three keys is dropped, while a bad value in any kept
 * record discards the whole list.
 */
package com.rallevik.driver2.net;

import android.os.Message;

import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.model.AccountTreeElement;
import com.rallevik.driver2.net.service.BaseRequest;
import com.rallevik.driver2.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Description 获取发票列表的网络请求
 */
public class GetReceiptRequest extends BaseRequest {
    private static final String RECEIPT_ID_KEY = "receiptid";
    private static final String RECEIPT_DATE_KEY = "receiptdate";
    private static final String AMOUNT_KEY = "amount";

    public interface GetReceiptRequestInterface {
        void onGetReceiptResult(boolean isSuccess, ArrayList<AccountTreeElement> arrayList);
    }

    public GetReceiptRequestInterface callback;
    private String userId;
    private String year;
    private String month;
    private String day;

    /**
     * The query date is kept so each parsed receipt can be tagged with it.
     */
    public GetReceiptRequest(GetReceiptRequestInterface callback, String userId, String year,
                             String month, String day) {
        super();
        this.userId = userId;
        this.year = year;
        this.month = month;
        this.day = day;
        this.callback = callback;
    }

    @Override
    public void execute() {
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("userid", userId);
        maps.put("year", year);
        maps.put("month", month);
        maps.put("day", day);
        String url = cityApi + "/driverincome/getreceipt";
        sendRequest(cityHost, cityPort, url, maps);
    }

    /**
     * Returns null when resultMessage is null or when any exception ends parsing. A record without
     * receiptid=, receiptdate= and amount= is skipped and the others are kept, so a reply with no
     * complete record gives an empty list.
     */
    private ArrayList<AccountTreeElement> resolveResultToOject() {
        ArrayList<AccountTreeElement> temp = null;

        try {
            if (resultMessage != null) {
                temp = new ArrayList<AccountTreeElement>();
                String[] records = resultMessage.split("\n");
                int recordCount = records.length;
                if (recordCount > 0) {
                    for (int i = 0; i < recordCount; i++) {
                        if (checkDataIntegrity(records[i])) {
                            // Each element starts with the year, month and day sent in the request
                            // and the record index as its id, so the first line gets "0".
                            AccountTreeElement element = new AccountTreeElement(String.valueOf(i),
                                    2, false, year, month, null, 0,
                                    day, null, null, 0, 0, null);
                            String[] fields = records[i].split("\r");
                            int fieldCount = fields.length;
                            for (int j = 0; j < fieldCount; j++) {
                                // An empty value such as amount= leaves keyValue with one entry,
                                // so keyValue[1] throws and the whole list is discarded;
                                // amount=8.5 sets 8.5. An exception from Util.stringToDate ends
                                // parsing the same way.
                                String[] keyValue = fields[j].split("=");
                                if (RECEIPT_ID_KEY.equals(keyValue[0])) {
                                    element.setReceiptid(keyValue[1]);
                                } else if (RECEIPT_DATE_KEY.equals(keyValue[0])) {
                                    element.setReceiptDate(Util.stringToDate(keyValue[1]));
                                } else if (AMOUNT_KEY.equals(keyValue[0])) {
                                    element.setAmount(Double.valueOf(keyValue[1]));
                                }
                            }
                            temp.add(element);
                        }
                    }
                } else {
                    throw new Exception("接口返回数据不完整");
                }
            }
        } catch (Exception e) {
            // Sends the service-exception message with this request as obj and clears isSuccess,
            // so the listener gets false and null.
            e.printStackTrace();
            Message msg = mHandler.obtainMessage(DriverApplication.SERVICE_EXCEPTION_WHAT);
            serverExceptionMsg = "接口返回数据验证失败";
            msg.obj = this;
            msg.sendToTarget();
            isSuccess = false;
            temp = null;
        }
        return temp;
    }

    private boolean checkDataIntegrity(String str) {
        if (!str.contains(RECEIPT_ID_KEY + "=")) {
            return false;
        }

        if (!str.contains(RECEIPT_DATE_KEY + "=")) {
            return false;
        }

        if (!str.contains(AMOUNT_KEY + "=")) {
            return false;
        }
        return true;
    }

    @Override
    protected void callBack() {
        // Parsing runs before the listener call so that a validation failure is reflected in the
        // isSuccess value passed on.
        if (!isStop) {
            ArrayList<AccountTreeElement> temp = null;
            if (isSuccess) {
                temp = resolveResultToOject();
            }
            callback.onGetReceiptResult(isSuccess, temp);
        }
    }
}
