/*
 * Asks the city server which months have receipts for one user and turns the text reply into a
 * list of AccountTreeElement items for the listener. execute sends only the user id. callBack
 * parses the inherited resultMessage when the inherited isSuccess flag is true, then hands the
 * flag and the list, or null, to the listener. The reply has one record per line, with fields
 * split by carriage returns and written as key=value. Any parse failure posts a service-exception
 * message to the inherited handler, clears isSuccess and yields a null list.
 */
package com.rallevik.driver2.net;

import android.os.Message;

import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.model.AccountTreeElement;
import com.rallevik.driver2.net.service.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Description 获取发票月份的网络请求
 */
public class GetReceiptMonthRequest extends BaseRequest {
    /**
     * Field keys expected in each record; checkDataIntegrity requires all five to appear as key=
     * before a record is parsed.
     */
    private static final String YEAR_KEY = "year";
    private static final String MONTH_KEY = "month";
    private static final String HALF_KEY = "half";
    private static final String CARD_KEY = "card";
    private static final String CASH_KEY = "cash";

    public interface GetReceiptMonthRequestInterface {
        void onGetReceiptMonthResult(boolean isSuccess, ArrayList<AccountTreeElement> arrayList);
    }
    /**
     * Receives the outcome; callBack calls it only when the request has not been stopped.
     */
    public GetReceiptMonthRequestInterface callback;
    private String userId;

    public GetReceiptMonthRequest(GetReceiptMonthRequestInterface _callback, String _userId) {
        super();
        callback = _callback;
        userId = _userId;
    }

    @Override
    public void execute() {
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("userid", userId);
        String url = cityApi + "/driverincome/getreceiptmonth";
        sendRequest(cityHost, cityPort, url, maps);
    }

    /**
     * Builds one element per line of the reply and returns null when resultMessage is null. A
     * non-null but empty reply splits to one empty string, fails the integrity check and ends in
     * failure. A single record lacking any key makes the whole reply fail rather than being
     * skipped.
     */
    private ArrayList<AccountTreeElement> resolveResultToObject() {
        ArrayList<AccountTreeElement> mAccountTree = null;
        try {
            if (resultMessage != null) {
                mAccountTree = new ArrayList<AccountTreeElement>();
                String[] records = resultMessage.split("\n");
                int recordCount = records.length;
                if (recordCount > 0) {
                    for (int i = 0; i < recordCount; i++) {
                        if (checkDataIntegrity(records[i])) {
                            // The record index becomes the element id, so the third line yields id
                            // "2"; year, month, half, card and cash are filled in below from the
                            // fields.
                            AccountTreeElement element = new AccountTreeElement(String.valueOf(i), 0, false,
                                    null, null, null, 0, null, null, null, 0, 0, null);
                            String[] fields = records[i].split("\r");
                            int fieldCount = fields.length;
                            for (int j = 0; j < fieldCount; j++) {
                                // A field with an empty value such as card= splits to one string,
                                // so keyValue[1] throws and the whole parse fails; card=12.5 sets
                                // card to 12.5. Unknown keys are ignored and a repeated key keeps
                                // its last value.
                                String[] keyValue = fields[j].split("=");
                                if (YEAR_KEY.equals(keyValue[0])) {
                                    element.setYear(keyValue[1]);
                                } else if (MONTH_KEY.equals(keyValue[0])) {
                                    element.setMonth(keyValue[1]);
                                } else if (HALF_KEY.equals(keyValue[0])) {
                                    element.setHalf(keyValue[1]);
                                } else if (CARD_KEY.equals(keyValue[0])) {
                                    element.setCard(Double.valueOf(keyValue[1]));
                                } else if (CASH_KEY.equals(keyValue[0])) {
                                    element.setCash(Double.valueOf(keyValue[1]));
                                }
                            }
                            mAccountTree.add(element);
                        } else {
                            throw new Exception("接口返回数据不完整");
                        }
                    }
                }
            }
        } catch (Exception e) {
            // On any failure serverExceptionMsg is set before the message carrying this request is
            // sent, and isSuccess is cleared so callBack reports false with a null list.
            e.printStackTrace();
            Message msg = mHandler.obtainMessage(DriverApplication.SERVICE_EXCEPTION_WHAT);
            serverExceptionMsg = "接口返回数据验证失败";
            msg.obj = this;
            msg.sendToTarget();
            isSuccess = false;
            mAccountTree = null;
        }

        return mAccountTree;
    }

    private boolean checkDataIntegrity(String str) {
        if (!str.contains(YEAR_KEY + "=")) {
            return false;
        }

        if (!str.contains(MONTH_KEY + "=")) {
            return false;
        }

        if (!str.contains(HALF_KEY + "=")) {
            return false;
        }

        if (!str.contains(CARD_KEY + "=")) {
            return false;
        }

        if (!str.contains(CASH_KEY + "=")) {
            return false;
        }

        return true;
    }

    @Override
    protected void callBack() {
        // A stopped request never reaches the listener. isSuccess is read for the listener only
        // after parsing, so a reply that fails validation is reported as a failure even though the
        // network step succeeded.
        if (!isStop) {
            ArrayList<AccountTreeElement> arrayList = null;
            if (isSuccess) {
                arrayList = resolveResultToObject();
            }
            callback.onGetReceiptMonthResult(isSuccess, arrayList);
        }
    }
}
