/*
 * Fetches the current city's fare rule sets for a driver and turns the reply into a list of
 * CityPriceRulesModel objects for a listener. execute sends the user id together with the city
 * code taken from the application's city model. When isSuccess is set and isStop is not, callBack
 * parses resultMessage and passes the list and the final isSuccess on. Each reply line is one
 * rule: an isdefault flag and a pricerule list of comma-separated numbered key=value pairs,
 * separated by '\r', with each numeric key from "0" to "41" feeding one model setter. Any failure
 * gives (false, null) and sends SERVICE_EXCEPTION_WHAT to mHandler.
 */
package com.rallevik.driver2.net;

import android.os.Message;

import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.model.CityPriceRulesModel;
import com.rallevik.driver2.net.service.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 获取城市计费规则
 * 
 */
public class GetCityPriceRulesRequest extends BaseRequest {

	/**
	 * Stores only the user id and listener; the city code is looked up when execute runs, so the
	 * application's city model must be set by then.
	 */
	public GetCityPriceRulesRequest(GetCityPriceRulesRequestInterface callback,
			String userId) {
		this.userId = userId;
		this.callback = callback;
	}

	@Override
	public void execute() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userId);
		// Read at send time from the shared application object, so the request follows whichever
		// city is current when execute is called, not when the request was built.
		params.put("citycode", application.getCityModel().getCityCode());
		sendRequest(cityHost, cityPort, cityApi + "/driverdata/getcitypricerules",
				params);
	}

	/**
	 * Returns one model per reply line, in reply order, or null after reporting a failure. Within
	 * a complete reply, a line "isdefault=1\rpricerule=0=1.5,3=10" gives a default rule with
	 * setdCentralMeridian(1.5) and setdDayStartPriceInRMB(10.0); unlisted keys are skipped.
	 */
	private ArrayList<CityPriceRulesModel> resolveResultToObject() {
		ArrayList<CityPriceRulesModel> list = null;
		try {
			list = new ArrayList<CityPriceRulesModel>();

			// split drops trailing empty strings. A reply of only line breaks therefore gives zero
			// elements and an empty list, while an empty reply still gives one empty element,
			// which then fails the integrity check.
			String[] rules = resultMessage.split("\n");
			int ruleCount = rules.length;
			if (ruleCount > 0) {
				for (int i = 0; i < ruleCount; i++) {
					// The check reads the whole resultMessage, not rules[i], so it gives the same
					// answer on every pass; it stops parsing only if the reply as a whole lacks
					// some "key=".
					if (!checkDataIntegrity()) {
						throw new Exception("接口返回数据不完整");
					}

					CityPriceRulesModel model = new CityPriceRulesModel();
					// A line with a single field makes the index 1 read below throw whichever
					// branch is taken, failing the whole reply.
					String[] fields = rules[i].split("\r");

					int default_index = 0;
					int peiceRule_index = 1;
					// The two fields may come in either order: whichever one contains "isdefault="
					// is the flag, and the other is taken as the price rule without checking its
					// name.
					if (fields[0].contains("isdefault=")) {
						default_index = 0;
						peiceRule_index = 1;
					} else {
						default_index = 1;
						peiceRule_index = 0;
					}

					String[] defaultKeyValue = fields[default_index].split("=");

					// Only the exact value "1" marks the rule as default, and any other value
					// gives false; if the key is not exactly isdefault, setDefault is never called
					// and the model keeps its own default.
					if (IS_DEFAULT_KEY.equals(defaultKeyValue[0])) {
						model.setDefault(IS_DEFAULT_RULE.equals(defaultKeyValue[1]));
					}

					// Drops the first PRCIE_RULE_KEY.length() + 1 = 10 characters by position, so
					// "pricerule=0=1.5,3=10" leaves "0=1.5,3=10"; a field shorter than 10
					// characters throws.
					String priceRule = fields[peiceRule_index]
							.substring(PRCIE_RULE_KEY.length() + 1);

					// Pairs are comma-separated, so a value cannot contain ','; split("=") has no
					// limit, so for "a=b=c" only "b" is taken as the value.
					String[] keyValues = priceRule.split(",");
					for (int index = 0, len = keyValues.length; index < len; index++) {
						String[] keyValue = keyValues[index].split("=");

						// Each matched value goes through Double.valueOf or Integer.valueOf to
						// suit its setter, so "11=1.5" throws NumberFormatException and fails the
						// reply, while an unlisted key such as "99" is ignored.
						if (dCentralMeridian.equals(keyValue[0])) {
							model.setdCentralMeridian(Double.valueOf(keyValue[1]));
						} else if (dDayFirstUnitPriceInMeterRange
								.equals(keyValue[0])) {
							model.setdDayFirstUnitPriceInMeterRange(Double
									.valueOf(keyValue[1]));
						} else if (dDaySecondUnitPriceInMeterRange
								.equals(keyValue[0])) {
							model.setdDaySecondUnitPriceInMeterRange(Double
									.valueOf(keyValue[1]));
						} else if (dDayStartPriceInRMB.equals(keyValue[0])) {
							model.setdDayStartPriceInRMB(Double
									.valueOf(keyValue[1]));
						} else if (dDayFirstUnitPriceInKiloMeter
								.equals(keyValue[0])) {
							model.setdDayFirstUnitPriceInKiloMeter(Double
									.valueOf(keyValue[1]));
						} else if (dDaySecondUnitPriceInKiloMeter
								.equals(keyValue[0])) {
							model.setdDaySecondUnitPriceInKiloMeter(Double
									.valueOf(keyValue[1]));
						} else if (dDayThirdlyUnitPriceInKiloMeter
								.equals(keyValue[0])) {
							model.setdDayThirdlyUnitPriceInKiloMeter(Double
									.valueOf(keyValue[1]));
						} else if (dNightStartPriceInRMB.equals(keyValue[0])) {
							model.setdNightStartPriceInRMB(Double
									.valueOf(keyValue[1]));
						} else if (dNightFirstUnitPriceInKiloMeter
								.equals(keyValue[0])) {
							model.setdNightFirstUnitPriceInKiloMeter(Double
									.valueOf(keyValue[1]));
						} else if (dNightSecondUnitPriceInKiloMeter
								.equals(keyValue[0])) {
							model.setdNightSecondUnitPriceInKiloMeter(Double
									.valueOf(keyValue[1]));
						} else if (dNightThirdlyUnitPriceInKiloMeter
								.equals(keyValue[0])) {
							model.setdNightThirdlyUnitPriceInKiloMeter(Double
									.valueOf(keyValue[1]));
						} else if (iStartHourForNight.equals(keyValue[0])) {
							model.setiStartHourForNight(Integer
									.valueOf(keyValue[1]));
						} else if (iStartMinuteForNight.equals(keyValue[0])) {
							model.setiStartMinuteForNight(Integer
									.valueOf(keyValue[1]));
						} else if (iEndHourForNight.equals(keyValue[0])) {
							model.setiEndHourForNight(Integer
									.valueOf(keyValue[1]));
						} else if (iEndMinuteForNight.equals(keyValue[0])) {
							model.setiEndMinuteForNight(Integer
									.valueOf(keyValue[1]));
						} else if (dMinSpeedEexpressStopInKmPreHour
								.equals(keyValue[0])) {
							model.setdMinSpeedEexpressStopInKmPreHour(Double
									.valueOf(keyValue[1]));
						} else if (dHowWaitTimeIsOneKilometerInSecondWithPeak
								.equals(keyValue[0])) {
							model.setdHowWaitTimeIsOneKilometerInSecondWithPeak(Double
									.valueOf(keyValue[1]));
						} else if (dHowWaitTimeIsOneKilometerInSecondWithOutPeak
								.equals(keyValue[0])) {
							model.setdHowWaitTimeIsOneKilometerInSecondWithOutPeak(Double
									.valueOf(keyValue[1]));
						} else if (dUnitOneKilometerForWaitTimeInMeter
								.equals(keyValue[0])) {
							model.setdUnitOneKilometerForWaitTimeInMeter(Double
									.valueOf(keyValue[1]));
						} else if (iStartHourForPeakOfMorning.equals(keyValue[0])) {
							model.setiStartHourForPeakOfMorning(Integer
									.valueOf(keyValue[1]));
						} else if (iStartMinuteForPeakOfMorning.equals(keyValue[0])) {
							model.setiStartMinuteForPeakOfMorning(Integer
									.valueOf(keyValue[1]));
						} else if (iEndHourForPeakOfMorning.equals(keyValue[0])) {
							model.setiEndHourForPeakOfMorning(Integer
									.valueOf(keyValue[1]));
						} else if (iEndMinuteForPeakOfMorning.equals(keyValue[0])) {
							model.setiEndMinuteForPeakOfMorning(Integer
									.valueOf(keyValue[1]));
						} else if (iStartHourForPeakOfNight.equals(keyValue[0])) {
							model.setiStartHourForPeakOfNight(Integer
									.valueOf(keyValue[1]));
						} else if (iStartMinuteForPeakOfNight.equals(keyValue[0])) {
							model.setiStartMinuteForPeakOfNight(Integer
									.valueOf(keyValue[1]));
						} else if (iEndHourForPeakOfNight.equals(keyValue[0])) {
							model.setiEndHourForPeakOfNight(Integer
									.valueOf(keyValue[1]));
						} else if (iEndMinuteForPeakOfNight.equals(keyValue[0])) {
							model.setiEndMinuteForPeakOfNight(Integer
									.valueOf(keyValue[1]));
						} else if (dBaseRateForPeak1_1.equals(keyValue[0])) {
							model.setdBaseRateForPeak1_1(Double
									.valueOf(keyValue[1]));
						} else if (dBaseRateForPeak2_1.equals(keyValue[0])) {
							model.setdBaseRateForPeak2_1(Double
									.valueOf(keyValue[1]));
						} else if (dBaseRateForPeak2_2.equals(keyValue[0])) {
							model.setdBaseRateForPeak2_2(Double
									.valueOf(keyValue[1]));
						} else if (dBaseRateForPeak3_1.equals(keyValue[0])) {
							model.setdBaseRateForPeak3_1(Double
									.valueOf(keyValue[1]));
						} else if (dBaseRateForPeak3_2.equals(keyValue[0])) {
							model.setdBaseRateForPeak3_2(Double
									.valueOf(keyValue[1]));
						} else if (dBaseRateForPeak3_3.equals(keyValue[0])) {
							model.setdBaseRateForPeak3_3(Double
									.valueOf(keyValue[1]));
						} else if (dBaseRateForNotPeak1_1.equals(keyValue[0])) {
							model.setdBaseRateForNotPeak1_1(Double
									.valueOf(keyValue[1]));
						} else if (dBaseRateForNotPeak2_1.equals(keyValue[0])) {
							model.setdBaseRateForNotPeak2_1(Double
									.valueOf(keyValue[1]));
						} else if (dBaseRateForNotPeak2_2.equals(keyValue[0])) {
							model.setdBaseRateForNotPeak2_2(Double
									.valueOf(keyValue[1]));
						} else if (dBaseRateForNotPeak3_1.equals(keyValue[0])) {
							model.setdBaseRateForNotPeak3_1(Double
									.valueOf(keyValue[1]));
						} else if (dBaseRateForNotPeak3_2.equals(keyValue[0])) {
							model.setdBaseRateForNotPeak3_2(Double
									.valueOf(keyValue[1]));
						} else if (dBaseRateForNotPeak3_3.equals(keyValue[0])) {
							model.setdBaseRateForNotPeak3_3(Double
									.valueOf(keyValue[1]));
						} else if (dFuelSurchargeInYuan.equals(keyValue[0])) {
							model.setdFuelSurchargeInYuan(Double
									.valueOf(keyValue[1]));
						} else if (iTheDriverNumberOfDefault.equals(keyValue[0])) {
							model.setiTheDriverNumberOfDefault(Integer
									.valueOf(keyValue[1]));
						} else if(CityName.equals(keyValue[0])){
							// Key "41" is the only pair stored as text; every other matched value
							// is converted to a number.
							model.setCityName(keyValue[1]);	
						
						}
					}
					// Added only after every pair of the line has been parsed.
					list.add(model);
				}
			}
		} catch (Exception e) {
			// A failure on any line ends here. SERVICE_EXCEPTION_WHAT goes to mHandler with this request,
			// isSuccess becomes false, and null is returned instead of a partial list.
			e.printStackTrace();

			Message m = mHandler.obtainMessage(DriverApplication.SERVICE_EXCEPTION_WHAT);
			serverExceptionMsg = "接口返回数据验证失败";
			m.obj = this;
			m.sendToTarget();
			isSuccess = false;
			list = null;
		}

		return list;
	}

	/**
	 * 数据完整性的验证
	 */
	private boolean checkDataIntegrity() {
		// Every test is a substring search over the whole reply, so it proves only that each
		// "key=" text occurs somewhere, not on every line. Because the keys are numbers, "1="
		// already matches inside "11=" or "21=", and "0=" inside "10=", so the single-digit tests
		// pass whenever such longer keys are present.
		return resultMessage.contains(PRCIE_RULE_KEY+"=")
				&& resultMessage.contains(dCentralMeridian + "=")
				&& resultMessage.contains(dDayFirstUnitPriceInMeterRange + "=")
				&& resultMessage.contains(dDaySecondUnitPriceInMeterRange + "=")
				&& resultMessage.contains(dDayStartPriceInRMB + "=")
				&& resultMessage.contains(dDayFirstUnitPriceInKiloMeter + "=")
				&& resultMessage.contains(dDaySecondUnitPriceInKiloMeter + "=")
				&& resultMessage.contains(dDayThirdlyUnitPriceInKiloMeter + "=")
				&& resultMessage.contains(dNightStartPriceInRMB + "=")
				&& resultMessage.contains(dNightFirstUnitPriceInKiloMeter + "=")
				&& resultMessage.contains(dNightSecondUnitPriceInKiloMeter
						+ "=")
				&& resultMessage.contains(dNightThirdlyUnitPriceInKiloMeter
						+ "=")
				&& resultMessage.contains(iStartHourForNight + "=")
				&& resultMessage.contains(iStartMinuteForNight + "=")
				&& resultMessage.contains(iEndHourForNight + "=")
				&& resultMessage.contains(iEndMinuteForNight + "=")
				&& resultMessage.contains(dMinSpeedEexpressStopInKmPreHour
						+ "=")
				&& resultMessage
						.contains(dHowWaitTimeIsOneKilometerInSecondWithPeak
								+ "=")
				&& resultMessage
						.contains(dHowWaitTimeIsOneKilometerInSecondWithOutPeak
								+ "=")
				&& resultMessage
						.contains(dUnitOneKilometerForWaitTimeInMeter + "=")
				&& resultMessage.contains(iStartHourForPeakOfMorning + "=")
				&& resultMessage.contains(iStartMinuteForPeakOfMorning + "=")
				&& resultMessage.contains(iEndHourForPeakOfMorning + "=")
				&& resultMessage.contains(iEndMinuteForPeakOfMorning + "=")
				&& resultMessage.contains(iStartHourForPeakOfNight + "=")
				&& resultMessage.contains(iStartMinuteForPeakOfNight + "=")
				&& resultMessage.contains(iEndHourForPeakOfNight + "=")
				&& resultMessage.contains(iEndMinuteForPeakOfNight + "=")
				&& resultMessage.contains(dBaseRateForPeak1_1 + "=")
				&& resultMessage.contains(dBaseRateForPeak2_1 + "=")
				&& resultMessage.contains(dBaseRateForPeak2_2 + "=")
				&& resultMessage.contains(dBaseRateForPeak3_1 + "=")
				&& resultMessage.contains(dBaseRateForPeak3_2 + "=")
				&& resultMessage.contains(dBaseRateForPeak3_3 + "=")
				&& resultMessage.contains(dBaseRateForNotPeak1_1 + "=")
				&& resultMessage.contains(dBaseRateForNotPeak2_1 + "=")
				&& resultMessage.contains(dBaseRateForNotPeak2_2 + "=")
				&& resultMessage.contains(dBaseRateForNotPeak3_1 + "=")
				&& resultMessage.contains(dBaseRateForNotPeak3_2 + "=")
				&& resultMessage.contains(dBaseRateForNotPeak3_3 + "=")
				&& resultMessage.contains(dFuelSurchargeInYuan + "=")
				&& resultMessage.contains(iTheDriverNumberOfDefault + "=")
				&& resultMessage.contains(CityName + "=")
				&& resultMessage.contains(IS_DEFAULT_KEY + "=");
	}

	@Override
	protected void callBack() {
		// Nothing is parsed or reported when isStop is set. Otherwise resolveResultToObject runs
		// first, so a parse failure has already cleared isSuccess when the listener receives it
		// along with a null list.
		if (!isStop) {
			ArrayList<CityPriceRulesModel> model = null;
			if (isSuccess) {
				model = resolveResultToObject();
			}
			callback.onGetCityPriceRulesResult(isSuccess, model);
		}

	}

	private String userId;
	/**
	 * Public and set only by the constructor; callBack calls it directly, so it must be non-null
	 * when the result is handled.
	 */
	public GetCityPriceRulesRequestInterface callback;

	public interface GetCityPriceRulesRequestInterface {
		public void onGetCityPriceRulesResult(boolean isSuccess,
				ArrayList<CityPriceRulesModel> list);
	}

	/**
	 * Names the two '\r'-separated fields of a rule line; only an isdefault value equal to
	 * IS_DEFAULT_RULE sets the default flag.
	 */
	private static final String IS_DEFAULT_KEY = "isdefault";
	private static final String IS_DEFAULT_RULE = "1";
	private static final String PRCIE_RULE_KEY = "pricerule";
	/**
	 * Keys of the pairs inside the pricerule field; each numeric string selects the setter named
	 * by its constant, and each must appear as "key=" somewhere in the reply before parsing
	 * starts.
	 */
	private static final String dCentralMeridian = "0";
	private static final String dDayFirstUnitPriceInMeterRange = "1";
	private static final String dDaySecondUnitPriceInMeterRange = "2";
	private static final String dDayStartPriceInRMB = "3";
	private static final String dDayFirstUnitPriceInKiloMeter = "4";
	private static final String dDaySecondUnitPriceInKiloMeter = "5";
	private static final String dDayThirdlyUnitPriceInKiloMeter = "6";
	private static final String dNightStartPriceInRMB = "7";
	private static final String dNightFirstUnitPriceInKiloMeter = "8";
	private static final String dNightSecondUnitPriceInKiloMeter = "9";
	private static final String dNightThirdlyUnitPriceInKiloMeter = "10";
	private static final String iStartHourForNight = "11";
	private static final String iStartMinuteForNight = "12";
	private static final String iEndHourForNight = "13";
	private static final String iEndMinuteForNight = "14";
	private static final String dMinSpeedEexpressStopInKmPreHour = "15";
	private static final String dHowWaitTimeIsOneKilometerInSecondWithPeak = "16";
	private static final String dHowWaitTimeIsOneKilometerInSecondWithOutPeak = "17";
	private static final String dUnitOneKilometerForWaitTimeInMeter = "18";
	private static final String iStartHourForPeakOfMorning = "19";
	private static final String iStartMinuteForPeakOfMorning = "20";
	private static final String iEndHourForPeakOfMorning = "21";
	private static final String iEndMinuteForPeakOfMorning = "22";
	private static final String iStartHourForPeakOfNight = "23";
	private static final String iStartMinuteForPeakOfNight = "24";
	private static final String iEndHourForPeakOfNight = "25";
	private static final String iEndMinuteForPeakOfNight = "26";
	private static final String dBaseRateForPeak1_1 = "27";
	private static final String dBaseRateForPeak2_1 = "28";
	private static final String dBaseRateForPeak2_2 = "29";
	private static final String dBaseRateForPeak3_1 = "30";
	private static final String dBaseRateForPeak3_2 = "31";
	private static final String dBaseRateForPeak3_3 = "32";
	private static final String dBaseRateForNotPeak1_1 = "33";
	private static final String dBaseRateForNotPeak2_1 = "34";
	private static final String dBaseRateForNotPeak2_2 = "35";
	private static final String dBaseRateForNotPeak3_1 = "36";
	private static final String dBaseRateForNotPeak3_2 = "37";
	private static final String dBaseRateForNotPeak3_3 = "38";
	private static final String dFuelSurchargeInYuan = "39";
	private static final String iTheDriverNumberOfDefault = "40";

	/**
	 * Declared apart from the others but checked and matched the same way; only its value is kept
	 * as text.
	 */
	private static final String CityName = "41";

}
