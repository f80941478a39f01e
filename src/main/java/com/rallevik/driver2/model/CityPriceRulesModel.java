/*
 * Holds one city's taxi fare rule set as plain mutable fields. These cover day and night start
 * prices and staged per-kilometre prices, clock times split into separate hour and minute ints for
 * the night window and for the morning and evening peak windows, and waiting-time conversion
 * values. They also cover two sets of six numbered base rates for peak and off-peak, a fuel
 * surcharge, a default driver count, the city name and a default flag. Each accessor reads or
 * writes one field directly, with no validation, conversion or cross-field check. Consistency
 * between related fields, such as a start coming before an end, is therefore up to whoever fills
 * the object.
 */
package com.rallevik.driver2.model;

/**
 * Only the implicit no-argument constructor exists, so every numeric field starts at 0, CityName
 * at null and isdefault at false until a setter runs.
 */
public class CityPriceRulesModel {
	/**
	 * The two per-meter-range prices exist only for daytime; this class holds no night counterpart
	 * for them.
	 */
	private double dDayFirstUnitPriceInMeterRange;// 白天开始计费单位一单价
	private double dDaySecondUnitPriceInMeterRange;// 白天开始计费单位二单价
	private double dDayStartPriceInRMB;// 白天起步价
	/**
	 * Day and night each keep three stage prices per kilometre beside their start price, but no
	 * field here holds the distance at which one stage ends and the next begins.
	 */
	private double dDayFirstUnitPriceInKiloMeter;// 白天第一阶段公里价
	private double dDaySecondUnitPriceInKiloMeter;// 白天第二阶段公里价
	private double dDayThirdlyUnitPriceInKiloMeter;// 白天第三阶段公里价
	private double dNightStartPriceInRMB;// 夜晚起步价
	private double dNightFirstUnitPriceInKiloMeter;// 夜晚第一阶段公里价
	private double dNightSecondUnitPriceInKiloMeter;// 夜晚第二阶段公里价
	private double dNightThirdlyUnitPriceInKiloMeter;// 夜晚第三阶段公里价
	/**
	 * The night window is four separate ints rather than one time value: for 23:00 to 05:30 a
	 * caller sets 23, 0, 5 and 30. Nothing here checks ranges or rejects an end earlier than the
	 * start, which a window past midnight relies on.
	 */
	private int iStartHourForNight;// 夜晚开始时间(小时)
	private int iStartMinuteForNight;// 夜晚开始时间(分钟)
	private int iEndHourForNight;// 夜晚结束时间(小时)
	private int iEndMinuteForNight;// 夜晚结束时间(分钟)
	/**
	 * Stored as a plain double; this class compares it with nothing, so any value, including 0 or
	 * a negative, is kept as given.
	 */
	private double dMinSpeedEexpressStopInKmPreHour;// 超过计时的阀值(节气停车时间以此为准:最低停车速度:内部公里/小时)
	/**
	 * Peak and off-peak waits are held as two separate values in seconds, so a reader must pick
	 * one by checking the peak windows below.
	 */
	private double dHowWaitTimeIsOneKilometerInSecondWithPeak; // 等候时间有峰时：等多少秒按一公里计算:
	private double dHowWaitTimeIsOneKilometerInSecondWithOutPeak;// 等候时间无峰时：等多少秒按一公里计算
	private double dUnitOneKilometerForWaitTimeInMeter;// 等待时间：一公里等待时间单价 每米单价
	/**
	 * Morning and evening peak windows use the same four-int layout as the night window: start
	 * hour, start minute, end hour, end minute.
	 */
	private int iStartHourForPeakOfMorning;// 有峰时：早高峰开始时间（小时）：
	private int iStartMinuteForPeakOfMorning;// 有峰时：	早高峰开始时间（分钟）：
	private int iEndHourForPeakOfMorning;// 有峰时：	早高峰结束时间（小时）：
	private int iEndMinuteForPeakOfMorning;// 有峰时：	 早高峰结束时间（分钟）：
	private int iStartHourForPeakOfNight;// 有峰时：	晚高峰开始时间（小时）：
	private int iStartMinuteForPeakOfNight;// 有峰时：	晚高峰开始时间（分钟）：
	private int iEndHourForPeakOfNight;// 有峰时：	晚高峰结束时间（小时）：
	private int iEndMinuteForPeakOfNight;// 有峰时：	晚高峰结束时间（分钟）：
	/**
	 * Held as a double with no range check.
	 */
	private double dCentralMeridian;// 中央经线
	/**
	 * The base rates form numbered groups: one value in group 1, two in group 2 and three in group
	 * 3. That gives six for peak here and six matching off-peak fields below, and the class links
	 * the groups to nothing else.
	 */
	private double dBaseRateForPeak1_1;// 有峰时：峰份1：
	private double dBaseRateForPeak2_1;// 有峰时：峰份2
	private double dBaseRateForPeak2_2;// 有峰时：峰份2
	private double dBaseRateForPeak3_1;// 有峰时：峰份3
	private double dBaseRateForPeak3_2;// 有峰时：峰份3
	private double dBaseRateForPeak3_3;// 有峰时：峰份3
	private double dBaseRateForNotPeak1_1;// 无峰时：峰份1
	private double dBaseRateForNotPeak2_1;// 无峰时：峰份2
	private double dBaseRateForNotPeak2_2;// 无峰时：峰份2
	private double dBaseRateForNotPeak3_1;// 无峰时：峰份3
	private double dBaseRateForNotPeak3_2;// 无峰时：峰份3
	private double dBaseRateForNotPeak3_3;// 无峰时：峰份3
	/**
	 * Kept apart from the start and kilometre prices; no accessor here adds it to any other field.
	 */
	private double dFuelSurchargeInYuan;// 燃油费：
	/**
	 * An int with a default of 0 until set, and no lower or upper bound is enforced.
	 */
	private int iTheDriverNumberOfDefault; // 默认拼车司机人数
	/**
	 * The field name is capitalised, while the setter's parameter is cityName, a distinct
	 * identifier, so the setter can assign it without this.
	 */
	private String CityName;//设置价格规则的城市
	/**
	 * Read through isdefault() and written through setDefault(), so the two accessors do not share
	 * one property name.
	 */
	private boolean isdefault;//设置是否是默认价格

	public double getdCentralMeridian() {
		return dCentralMeridian;
	}

	public void setdCentralMeridian(double dCentralMeridian) {
		this.dCentralMeridian = dCentralMeridian;
	}

	public double getdDayFirstUnitPriceInMeterRange() {
		return dDayFirstUnitPriceInMeterRange;
	}

	public void setdDayFirstUnitPriceInMeterRange(double dDayFirstUnitPriceInMeterRange) {
		this.dDayFirstUnitPriceInMeterRange = dDayFirstUnitPriceInMeterRange;
	}

	public double getdDaySecondUnitPriceInMeterRange() {
		return dDaySecondUnitPriceInMeterRange;
	}

	public void setdDaySecondUnitPriceInMeterRange(double dDaySecondUnitPriceInMeterRange) {
		this.dDaySecondUnitPriceInMeterRange = dDaySecondUnitPriceInMeterRange;
	}

	public double getdDayStartPriceInRMB() {
		return dDayStartPriceInRMB;
	}

	public void setdDayStartPriceInRMB(double dDayStartPriceInRMB) {
		this.dDayStartPriceInRMB = dDayStartPriceInRMB;
	}

	public double getdDayFirstUnitPriceInKiloMeter() {
		return dDayFirstUnitPriceInKiloMeter;
	}

	public void setdDayFirstUnitPriceInKiloMeter(double dDayFirstUnitPriceInKiloMeter) {
		this.dDayFirstUnitPriceInKiloMeter = dDayFirstUnitPriceInKiloMeter;
	}

	public double getdDaySecondUnitPriceInKiloMeter() {
		return dDaySecondUnitPriceInKiloMeter;
	}

	public void setdDaySecondUnitPriceInKiloMeter(double dDaySecondUnitPriceInKiloMeter) {
		this.dDaySecondUnitPriceInKiloMeter = dDaySecondUnitPriceInKiloMeter;
	}

	public double getdDayThirdlyUnitPriceInKiloMeter() {
		return dDayThirdlyUnitPriceInKiloMeter;
	}

	public void setdDayThirdlyUnitPriceInKiloMeter(double dDayThirdlyUnitPriceInKiloMeter) {
		this.dDayThirdlyUnitPriceInKiloMeter = dDayThirdlyUnitPriceInKiloMeter;
	}

	public double getdNightStartPriceInRMB() {
		return dNightStartPriceInRMB;
	}

	public void setdNightStartPriceInRMB(double dNightStartPriceInRMB) {
		this.dNightStartPriceInRMB = dNightStartPriceInRMB;
	}

	public double getdNightFirstUnitPriceInKiloMeter() {
		return dNightFirstUnitPriceInKiloMeter;
	}

	public void setdNightFirstUnitPriceInKiloMeter(double dNightFirstUnitPriceInKiloMeter) {
		this.dNightFirstUnitPriceInKiloMeter = dNightFirstUnitPriceInKiloMeter;
	}

	public double getdNightSecondUnitPriceInKiloMeter() {
		return dNightSecondUnitPriceInKiloMeter;
	}

	public void setdNightSecondUnitPriceInKiloMeter(double dNightSecondUnitPriceInKiloMeter) {
		this.dNightSecondUnitPriceInKiloMeter = dNightSecondUnitPriceInKiloMeter;
	}

	public double getdNightThirdlyUnitPriceInKiloMeter() {
		return dNightThirdlyUnitPriceInKiloMeter;
	}

	public void setdNightThirdlyUnitPriceInKiloMeter(double dNightThirdlyUnitPriceInKiloMeter) {
		this.dNightThirdlyUnitPriceInKiloMeter = dNightThirdlyUnitPriceInKiloMeter;
	}

	public int getiStartHourForNight() {
		return iStartHourForNight;
	}

	/**
	 * Accepts any int, so values such as 24 or -1 are stored unchanged; the other hour and minute
	 * setters behave the same way.
	 */
	public void setiStartHourForNight(int iStartHourForNight) {
		this.iStartHourForNight = iStartHourForNight;
	}

	public int getiStartMinuteForNight() {
		return iStartMinuteForNight;
	}

	public void setiStartMinuteForNight(int iStartMinuteForNight) {
		this.iStartMinuteForNight = iStartMinuteForNight;
	}

	public int getiEndHourForNight() {
		return iEndHourForNight;
	}

	public void setiEndHourForNight(int iEndHourForNight) {
		this.iEndHourForNight = iEndHourForNight;
	}

	public int getiEndMinuteForNight() {
		return iEndMinuteForNight;
	}

	public void setiEndMinuteForNight(int iEndMinuteForNight) {
		this.iEndMinuteForNight = iEndMinuteForNight;
	}

	public double getdMinSpeedEexpressStopInKmPreHour() {
		return dMinSpeedEexpressStopInKmPreHour;
	}

	public void setdMinSpeedEexpressStopInKmPreHour(double dMinSpeedEexpressStopInKmPreHour) {
		this.dMinSpeedEexpressStopInKmPreHour = dMinSpeedEexpressStopInKmPreHour;
	}

	public double getdHowWaitTimeIsOneKilometerInSecondWithPeak() {
		return dHowWaitTimeIsOneKilometerInSecondWithPeak;
	}

	public void setdHowWaitTimeIsOneKilometerInSecondWithPeak(double dHowWaitTimeIsOneKilometerInSecondWithPeak) {
		this.dHowWaitTimeIsOneKilometerInSecondWithPeak = dHowWaitTimeIsOneKilometerInSecondWithPeak;
	}

	public double getdHowWaitTimeIsOneKilometerInSecondWithOutPeak() {
		return dHowWaitTimeIsOneKilometerInSecondWithOutPeak;
	}

	/**
	 * The parameter is wrapped onto its own line; the setter still just assigns the field.
	 */
	public void setdHowWaitTimeIsOneKilometerInSecondWithOutPeak(
			double dHowWaitTimeIsOneKilometerInSecondWithOutPeak) {
		this.dHowWaitTimeIsOneKilometerInSecondWithOutPeak = dHowWaitTimeIsOneKilometerInSecondWithOutPeak;
	}

	public double getdUnitOneKilometerForWaitTimeInMeter() {
		return dUnitOneKilometerForWaitTimeInMeter;
	}

	public void setdUnitOneKilometerForWaitTimeInMeter(double dUnitOneKilometerForWaitTimeInMeter) {
		this.dUnitOneKilometerForWaitTimeInMeter = dUnitOneKilometerForWaitTimeInMeter;
	}

	public int getiStartHourForPeakOfMorning() {
		return iStartHourForPeakOfMorning;
	}

	public void setiStartHourForPeakOfMorning(int iStartHourForPeakOfMorning) {
		this.iStartHourForPeakOfMorning = iStartHourForPeakOfMorning;
	}

	public int getiStartMinuteForPeakOfMorning() {
		return iStartMinuteForPeakOfMorning;
	}

	public void setiStartMinuteForPeakOfMorning(int iStartMinuteForPeakOfMorning) {
		this.iStartMinuteForPeakOfMorning = iStartMinuteForPeakOfMorning;
	}

	public int getiEndHourForPeakOfMorning() {
		return iEndHourForPeakOfMorning;
	}

	public void setiEndHourForPeakOfMorning(int iEndHourForPeakOfMorning) {
		this.iEndHourForPeakOfMorning = iEndHourForPeakOfMorning;
	}

	public int getiEndMinuteForPeakOfMorning() {
		return iEndMinuteForPeakOfMorning;
	}

	public void setiEndMinuteForPeakOfMorning(int iEndMinuteForPeakOfMorning) {
		this.iEndMinuteForPeakOfMorning = iEndMinuteForPeakOfMorning;
	}

	public int getiStartHourForPeakOfNight() {
		return iStartHourForPeakOfNight;
	}

	public void setiStartHourForPeakOfNight(int iStartHourForPeakOfNight) {
		this.iStartHourForPeakOfNight = iStartHourForPeakOfNight;
	}

	public int getiStartMinuteForPeakOfNight() {
		return iStartMinuteForPeakOfNight;
	}

	public void setiStartMinuteForPeakOfNight(int iStartMinuteForPeakOfNight) {
		this.iStartMinuteForPeakOfNight = iStartMinuteForPeakOfNight;
	}

	public int getiEndHourForPeakOfNight() {
		return iEndHourForPeakOfNight;
	}

	public void setiEndHourForPeakOfNight(int iEndHourForPeakOfNight) {
		this.iEndHourForPeakOfNight = iEndHourForPeakOfNight;
	}

	public int getiEndMinuteForPeakOfNight() {
		return iEndMinuteForPeakOfNight;
	}

	public void setiEndMinuteForPeakOfNight(int iEndMinuteForPeakOfNight) {
		this.iEndMinuteForPeakOfNight = iEndMinuteForPeakOfNight;
	}

	public double getdBaseRateForPeak1_1() {
		return dBaseRateForPeak1_1;
	}

	public void setdBaseRateForPeak1_1(double dBaseRateForPeak1_1) {
		this.dBaseRateForPeak1_1 = dBaseRateForPeak1_1;
	}

	public double getdBaseRateForPeak2_1() {
		return dBaseRateForPeak2_1;
	}

	public void setdBaseRateForPeak2_1(double dBaseRateForPeak2_1) {
		this.dBaseRateForPeak2_1 = dBaseRateForPeak2_1;
	}

	public double getdBaseRateForPeak2_2() {
		return dBaseRateForPeak2_2;
	}

	public void setdBaseRateForPeak2_2(double dBaseRateForPeak2_2) {
		this.dBaseRateForPeak2_2 = dBaseRateForPeak2_2;
	}

	public double getdBaseRateForPeak3_1() {
		return dBaseRateForPeak3_1;
	}

	public void setdBaseRateForPeak3_1(double dBaseRateForPeak3_1) {
		this.dBaseRateForPeak3_1 = dBaseRateForPeak3_1;
	}

	public double getdBaseRateForPeak3_2() {
		return dBaseRateForPeak3_2;
	}

	public void setdBaseRateForPeak3_2(double dBaseRateForPeak3_2) {
		this.dBaseRateForPeak3_2 = dBaseRateForPeak3_2;
	}

	public double getdBaseRateForPeak3_3() {
		return dBaseRateForPeak3_3;
	}

	public void setdBaseRateForPeak3_3(double dBaseRateForPeak3_3) {
		this.dBaseRateForPeak3_3 = dBaseRateForPeak3_3;
	}

	public double getdBaseRateForNotPeak1_1() {
		return dBaseRateForNotPeak1_1;
	}

	public void setdBaseRateForNotPeak1_1(double dBaseRateForNotPeak1_1) {
		this.dBaseRateForNotPeak1_1 = dBaseRateForNotPeak1_1;
	}

	public double getdBaseRateForNotPeak2_1() {
		return dBaseRateForNotPeak2_1;
	}

	public void setdBaseRateForNotPeak2_1(double dBaseRateForNotPeak2_1) {
		this.dBaseRateForNotPeak2_1 = dBaseRateForNotPeak2_1;
	}

	public double getdBaseRateForNotPeak2_2() {
		return dBaseRateForNotPeak2_2;
	}

	public void setdBaseRateForNotPeak2_2(double dBaseRateForNotPeak2_2) {
		this.dBaseRateForNotPeak2_2 = dBaseRateForNotPeak2_2;
	}

	public double getdBaseRateForNotPeak3_1() {
		return dBaseRateForNotPeak3_1;
	}

	public void setdBaseRateForNotPeak3_1(double dBaseRateForNotPeak3_1) {
		this.dBaseRateForNotPeak3_1 = dBaseRateForNotPeak3_1;
	}

	public double getdBaseRateForNotPeak3_2() {
		return dBaseRateForNotPeak3_2;
	}

	public void setdBaseRateForNotPeak3_2(double dBaseRateForNotPeak3_2) {
		this.dBaseRateForNotPeak3_2 = dBaseRateForNotPeak3_2;
	}

	public double getdBaseRateForNotPeak3_3() {
		return dBaseRateForNotPeak3_3;
	}

	public void setdBaseRateForNotPeak3_3(double dBaseRateForNotPeak3_3) {
		this.dBaseRateForNotPeak3_3 = dBaseRateForNotPeak3_3;
	}

	public double getdFuelSurchargeInYuan() {
		return dFuelSurchargeInYuan;
	}

	public void setdFuelSurchargeInYuan(double dFuelSurchargeInYuan) {
		this.dFuelSurchargeInYuan = dFuelSurchargeInYuan;
	}

	public int getiTheDriverNumberOfDefault() {
		return iTheDriverNumberOfDefault;
	}

	public void setiTheDriverNumberOfDefault(int iTheDriverNumberOfDefault) {
		this.iTheDriverNumberOfDefault = iTheDriverNumberOfDefault;
	}

	public String getCityName() {
		return CityName;
	}

	/**
	 * Stores the reference given, and null is accepted.
	 */
	public void setCityName(String cityName) {
		CityName = cityName;
	}

	/**
	 * Returns false for a freshly created object, because the boolean field defaults to false.
	 */
	public boolean isdefault() {
		return isdefault;
	}

	/**
	 * Overwrites the flag on every call; nothing here clears it on other instances, so several
	 * rule sets can all be marked default.
	 */
	public void setDefault(boolean isdefault) {
		this.isdefault = isdefault;
	}
	

}
