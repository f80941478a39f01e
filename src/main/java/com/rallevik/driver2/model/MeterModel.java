package com.rallevik.driver2.model;

/**
 * Plain value holder for one city's meter tariff. Every field is filled once by the constructor
 * and may be replaced later through its public setter. No setter checks sign, range or consistency
 * with other fields, so values must be validated before they reach this class.
 */
public class MeterModel
{
	/**
	 * Money amounts are kept as double, so sums of prices carry binary rounding error; 0.1 + 0.2
	 * gives 0.30000000000000004. Round before showing or comparing fares.
	 */
	private double _dBaseRateForNotPeak1_1;// 非高峰期的起步价
	private double _dBaseRateForNotPeak2_1;// 非高峰期的起步价,第2阶段
	private double _dBaseRateForNotPeak2_2;// 非高峰期时间段的重新起价，第2阶段
	private double _dBaseRateForNotPeak3_1;// 非高峰期时间段的重新起价，第3阶段
	private double _dBaseRateForNotPeak3_2;// 非高峰期时间段的重新起价，第3阶段
	private double _dBaseRateForNotPeak3_3;// 非高峰期时间段的重新起价，第3阶段

	/**
	 * The peak base rates mirror the non-peak ones one for one by suffix. A new suffix needs a
	 * field, getter, setter and constructor parameter on both sides to keep the two sets parallel.
	 */
	private double _dBaseRateForPeak1_1;// 高峰期的起步价
	private double _dBaseRateForPeak2_1;// 高峰期的起步价,第2阶段
	private double _dBaseRateForPeak2_2;// 高峰期时间段的重新起价，第2阶段
	private double _dBaseRateForPeak3_1;// 高峰期时间段的重新起价，第3阶段
	private double _dBaseRateForPeak3_2;// 高峰期时间段的重新起价，第3阶段
	private double _dBaseRateForPeak3_3;// 高峰期时间段的重新起价，第3阶段

	private double _dCentralMeridian;// 座标系中央经线

	/**
	 * Day pricing has two range values and three unit prices. Night pricing has three unit prices
	 * but no range fields of its own, so this class gives night fares no separate tier boundaries.
	 */
	private double _dDayFirstUnitPriceInMeter;// 第一公里以外的单价
	private double _dDayFirstUnitPriceInMeterRange;// 日间第一阶段的单价区间
	private double _dDaySecondUnitPriceInMeter;// 第2公里以后的单价
	private double _dDaySecondUnitPriceInMeterRange;// 日间第二阶段的单价区间
	private double _dDayStartPriceInRMB;// 起步价（日间）
	private double _dDayThirdlyUnitPriceInMeter;// 第3公里以后的单价

	private double _dFuelSurchargeInYuan;// 燃油附加费

	/**
	 * Peak and non-peak wait conversions are kept apart, and the reader picks one by time of day.
	 * Per the field comment, a value of 300 means 300 seconds of waiting counts as 1 km, so 150
	 * seconds counts as 0.5 km.
	 */
	private double _dHowWaitTimeIsOneKilometerInSecondWithPeak;// 多少秒等于1公里（高峰）

	private double _dHowWaitTimeIsOneKilometerInSecondWithOutPeak;// 多少秒等于1公里（非高峰）

	/**
	 * Per the field comment, movement slower than this speed counts as waiting. With a value of
	 * 12, moving at 10 km/h would be treated as waiting.
	 */
	private double _dMinSpeedEexpressStopInKmPreHour;// 最低速度，小于这个公里，等同于等待

	private double _dNightFirstUnitPriceInMeter;// 第一公里以外的单价
	private double _dNightSecondUnitPriceInMeter;// 第2公里以后的单价
	private double _dNightStartPriceInRMB;// 起步价（夜间）
	private double _dNightThirdlyUnitPriceInMeter;// 第3公里以后的单价
	/**
	 * Unlike the seconds-per-kilometre values, this single value is shared by peak and non-peak
	 * time.
	 */
	private double _dUnitOneKilometerForWaitTimeInMeter;// 多少元等于1公里

	/**
	 * Hours and minutes are separate ints with no bounds. To compare times, combine them as hour *
	 * 60 + minute; for example, 22:30 gives 1350 minutes of the day.
	 */
	private int _iEndHourForNight;// 夜间时间段结束时间-小时
	private int _iEndHourForPeakOfMorning;// 高峰期的结束时间-小时
	private int _iEndHourForPeakOfNight;// 高峰期的结束时间-小时(新的第二阶段)
	/** 夜间段结束分钟 */
	private int _iEndMinuteForNight;// 夜间时间段结束时间-分钟
	/** 早高峰 */
	private int _iEndMinuteForPeakOfMorning;// 高峰期的结束时间-分钟
	private int _iEndMinuteForPeakOfNight;// 高峰期的结束时间-分钟(新的第二阶段)

	/**
	 * Nothing requires a start to come before its end. A night window from 23:00 to 05:00 has
	 * start 1380 and end 300 in minutes of the day, so a plain start <= t < end test never
	 * matches. Whoever reads these fields has to handle a wrap past midnight.
	 */
	private int _iStartHourForNight;// 夜间时间段开始时间-小时
	private int _iStartHourForPeakOfMorning;// 高峰期的开始时间-小时
	/**
	 * The morning peak, the second peak and the night window are stored independently, and nothing
	 * here stops them overlapping.
	 */
	private int _iStartHourForPeakOfNight;// 高峰期的开始时间-小时(新的第二阶段)

	private int _iStartMinuteForNight;// 夜间时间段开始时间-分钟
	private int _iStartMinuteForPeakOfMorning;// 高峰期的开始时间-分钟
	private int _iStartMinuteForPeakOfNight;// 高峰期的开始时间-分钟(新的第二阶段)

	private int _iTheDriverNumberOfDefault;

	/**
	 * This is the only reference field. It may be null, since neither the constructor nor
	 * setCityName checks it.
	 */
	private String CityName;

	/**
	 * All 42 arguments are positional, with 28 of type double and 13 of type int, so swapping two
	 * of the same type still compiles and silently misprices. The parameter order also differs
	 * from the field order: peak base rates come before non-peak ones here but after them in the
	 * field list. Check call sites against this list, not against the fields.
	 */
	public MeterModel(double _dCentralMeridian, double _dDayFirstUnitPriceInMeterRange,
			double _dDaySecondUnitPriceInMeterRange, double _dDayStartPriceInRMB,
			double _dDayFirstUnitPriceInMeter, double _dDaySecondUnitPriceInMeter,
			double _dDayThirdlyUnitPriceInMeter, double _dNightStartPriceInRMB,
			double _dNightFirstUnitPriceInMeter, double _dNightSecondUnitPriceInMeter,
			double _dNightThirdlyUnitPriceInMeter, int _iStartHourForNight,
			int _iStartMinuteForNight, int _iEndHourForNight, int _iEndMinuteForNight,
			double _dMinSpeedEexpressStopInKmPreHour,
			double _dHowWaitTimeIsOneKilometerInSecondWithPeak,
			double _dHowWaitTimeIsOneKilometerInSecondWithOutPeak,
			double _dUnitOneKilometerForWaitTimeInMeter, int _iStartHourForPeakOfMorning,
			int _iStartMinuteForPeakOfMorning, int _iEndHourForPeakOfMorning,
			int _iEndMinuteForPeakOfMorning, int _iStartHourForPeakOfNight,
			int _iStartMinuteForPeakOfNight, int _iEndHourForPeakOfNight,
			int _iEndMinuteForPeakOfNight, double _dBaseRateForPeak1_1,
			double _dBaseRateForPeak2_1, double _dBaseRateForPeak2_2,
			double _dBaseRateForPeak3_1, double _dBaseRateForPeak3_2,
			double _dBaseRateForPeak3_3, double _dBaseRateForNotPeak1_1,
			double _dBaseRateForNotPeak2_1, double _dBaseRateForNotPeak2_2,
			double _dBaseRateForNotPeak3_1, double _dBaseRateForNotPeak3_2,
			double _dBaseRateForNotPeak3_3, double _dFuelSurchargeInYuan,
			int _iTheDriverNumberOfDefault, String CityName)
	{
		// Fields are filled through the public, non-final setters, and each one only assigns. The
		// call order here therefore has no effect. A subclass that overrides a setter would have
		// its override run before its own fields are initialised.
		set_dCentralMeridian(_dCentralMeridian);// 座标系中央经线
		set_dDayFirstUnitPriceInMeterRange(_dDayFirstUnitPriceInMeterRange);// 日间第一阶段的单价区间
		set_dDaySecondUnitPriceInMeterRange(_dDaySecondUnitPriceInMeterRange);// 日间第二阶段的单价区间
		set_dDayStartPriceInRMB(_dDayStartPriceInRMB);// 起步价（日间）
		set_dDayFirstUnitPriceInMeter(_dDayFirstUnitPriceInMeter);// 第一公里以外的单价
		set_dDaySecondUnitPriceInMeter(_dDaySecondUnitPriceInMeter);// 第2公里以后的单价
		set_dDayThirdlyUnitPriceInMeter(_dDayThirdlyUnitPriceInMeter);// 第3公里以后的单价

		set_dNightStartPriceInRMB(_dNightStartPriceInRMB);// 起步价（夜间）
		set_dNightFirstUnitPriceInMeter(_dNightFirstUnitPriceInMeter);// 第一公里以外的单价
		set_dNightSecondUnitPriceInMeter(_dNightSecondUnitPriceInMeter);// 第2公里以后的单价
		set_dNightThirdlyUnitPriceInMeter(_dNightThirdlyUnitPriceInMeter);// 第3公里以后的单价

		// The night window parts are stored exactly as passed, so an hour of 24 or a minute of 60
		// is accepted without error.
		set_iStartHourForNight(_iStartHourForNight);// 夜间时间段开始时间-小时
		set_iStartMinuteForNight(_iStartMinuteForNight);// 夜间时间段开始时间-分钟
		set_iEndHourForNight(_iEndHourForNight);// 夜间时间段结束时间-小时
		set_iEndMinuteForNight(_iEndMinuteForNight);// 夜间时间段结束时间-分钟

		set_dMinSpeedEexpressStopInKmPreHour(_dMinSpeedEexpressStopInKmPreHour);// 最低速度，小于这个公里，等同于等待
		set_dHowWaitTimeIsOneKilometerInSecondWithPeak(_dHowWaitTimeIsOneKilometerInSecondWithPeak);// 多少秒等于1公里（高峰）
		set_dHowWaitTimeIsOneKilometerInSecondWithOutPeak(_dHowWaitTimeIsOneKilometerInSecondWithOutPeak);// 多少秒等于1公里（非高峰）
		set_dUnitOneKilometerForWaitTimeInMeter(_dUnitOneKilometerForWaitTimeInMeter);// 多少元等于1公里

		// The morning peak uses the same hour/minute pairs. A start of 07:00 and an end of 09:30
		// spans minutes 420 to 570 of the day.
		set_iStartHourForPeakOfMorning(_iStartHourForPeakOfMorning);// 高峰期的开始时间-小时
		set_iStartMinuteForPeakOfMorning(_iStartMinuteForPeakOfMorning);// 高峰期的开始时间-分钟
		set_iEndHourForPeakOfMorning(_iEndHourForPeakOfMorning);// 高峰期的结束时间-小时
		set_iEndMinuteForPeakOfMorning(_iEndMinuteForPeakOfMorning);// 高峰期的结束时间-分钟

		set_iStartHourForPeakOfNight(_iStartHourForPeakOfNight);// 高峰期的开始时间-小时(新的第二阶段)
		set_iStartMinuteForPeakOfNight(_iStartMinuteForPeakOfNight);// 高峰期的开始时间-分钟(新的第二阶段)
		set_iEndHourForPeakOfNight(_iEndHourForPeakOfNight);// 高峰期的结束时间-小时(新的第二阶段)
		set_iEndMinuteForPeakOfNight(_iEndMinuteForPeakOfNight);// 高峰期的结束时间-分钟(新的第二阶段)

		set_dBaseRateForPeak1_1(_dBaseRateForPeak1_1);// 高峰期的起步价
		set_dBaseRateForPeak2_1(_dBaseRateForPeak2_1);// 高峰期的起步价,第2阶段
		set_dBaseRateForPeak2_2(_dBaseRateForPeak2_2);// 高峰期时间段的重新起价，第2阶段
		set_dBaseRateForPeak3_1(_dBaseRateForPeak3_1);// 高峰期时间段的重新起价，第3阶段
		set_dBaseRateForPeak3_2(_dBaseRateForPeak3_2);// 高峰期时间段的重新起价，第3阶段
		set_dBaseRateForPeak3_3(_dBaseRateForPeak3_3);// 高峰期时间段的重新起价，第3阶段

		set_dBaseRateForNotPeak1_1(_dBaseRateForNotPeak1_1);// 非高峰期的起步价
		set_dBaseRateForNotPeak2_1(_dBaseRateForNotPeak2_1);// 非高峰期的起步价,第2阶段
		set_dBaseRateForNotPeak2_2(_dBaseRateForNotPeak2_2);// 非高峰期时间段的重新起价，第2阶段
		set_dBaseRateForNotPeak3_1(_dBaseRateForNotPeak3_1);// 非高峰期时间段的重新起价，第3阶段
		set_dBaseRateForNotPeak3_2(_dBaseRateForNotPeak3_2);// 非高峰期时间段的重新起价，第3阶段
		set_dBaseRateForNotPeak3_3(_dBaseRateForNotPeak3_3);// 非高峰期时间段的重新起价，第3阶段
		
		// The surcharge is stored unrounded, in yuan as the name says.
		set_dFuelSurchargeInYuan(_dFuelSurchargeInYuan);// 燃油附加费

		set_iTheDriverNumberOfDefault(_iTheDriverNumberOfDefault);
		// This is assigned directly instead of through setCityName. Both do the same plain
		// assignment, so the result is identical.
		this.CityName = CityName;

	}

	/**
	 * @return the _dBaseRateForNotPeak1_1
	 */
	public double get_dBaseRateForNotPeak1_1()
	{
		return _dBaseRateForNotPeak1_1;
	}

	/**
	 * @return the _dBaseRateForNotPeak2_1
	 */
	public double get_dBaseRateForNotPeak2_1()
	{
		return _dBaseRateForNotPeak2_1;
	}

	/**
	 * @return the _dBaseRateForNotPeak2_2
	 */
	public double get_dBaseRateForNotPeak2_2()
	{
		return _dBaseRateForNotPeak2_2;
	}

	/**
	 * @return the _dBaseRateForNotPeak3_1
	 */
	public double get_dBaseRateForNotPeak3_1()
	{
		return _dBaseRateForNotPeak3_1;
	}

	/**
	 * @return the _dBaseRateForNotPeak3_2
	 */
	public double get_dBaseRateForNotPeak3_2()
	{
		return _dBaseRateForNotPeak3_2;
	}

	/**
	 * @return the _dBaseRateForNotPeak3_3
	 */
	public double get_dBaseRateForNotPeak3_3()
	{
		return _dBaseRateForNotPeak3_3;
	}

	/**
	 * @return the _dBaseRateForPeak1_1
	 */
	public double get_dBaseRateForPeak1_1()
	{
		return _dBaseRateForPeak1_1;
	}

	/**
	 * @return the _dBaseRateForPeak2_1
	 */
	public double get_dBaseRateForPeak2_1()
	{
		return _dBaseRateForPeak2_1;
	}

	/**
	 * @return the _dBaseRateForPeak2_2
	 */
	public double get_dBaseRateForPeak2_2()
	{
		return _dBaseRateForPeak2_2;
	}

	/**
	 * @return the _dBaseRateForPeak3_1
	 */
	public double get_dBaseRateForPeak3_1()
	{
		return _dBaseRateForPeak3_1;
	}

	/**
	 * @return the _dBaseRateForPeak3_2
	 */
	public double get_dBaseRateForPeak3_2()
	{
		return _dBaseRateForPeak3_2;
	}

	/**
	 * @return the _dBaseRateForPeak3_3
	 */
	public double get_dBaseRateForPeak3_3()
	{
		return _dBaseRateForPeak3_3;
	}

	/**
	 * @return the _dCentralMeridian
	 */
	public double get_dCentralMeridian()
	{
		return _dCentralMeridian;
	}

	/**
	 * @return the _dDayFirstUnitPriceInMeter
	 */
	public double get_dDayFirstUnitPriceInMeter()
	{
		return _dDayFirstUnitPriceInMeter;
	}

	/**
	 * @return the _dDayFirstUnitPriceInMeterRange
	 */
	public double get_dDayFirstUnitPriceInMeterRange()
	{
		return _dDayFirstUnitPriceInMeterRange;
	}

	/**
	 * @return the _dDaySecondUnitPriceInMeter
	 */
	public double get_dDaySecondUnitPriceInMeter()
	{
		return _dDaySecondUnitPriceInMeter;
	}

	/**
	 * @return the _dDaySecondUnitPriceInMeterRange
	 */
	public double get_dDaySecondUnitPriceInMeterRange()
	{
		return _dDaySecondUnitPriceInMeterRange;
	}

	/**
	 * @return the _dDayStartPriceInRMB
	 */
	public double get_dDayStartPriceInRMB()
	{
		return _dDayStartPriceInRMB;
	}

	/**
	 * @return the _dDayThirdlyUnitPriceInMeter
	 */
	public double get_dDayThirdlyUnitPriceInMeter()
	{
		return _dDayThirdlyUnitPriceInMeter;
	}

	/**
	 * @return the _dFuelSurchargeInYuan
	 */
	public double get_dFuelSurchargeInYuan()
	{
		return _dFuelSurchargeInYuan;
	}

	/**
	 * @return the _dHowWaitTimeIsOneKilometerInSecondWithOutPeak
	 */
	public double get_dHowWaitTimeIsOneKilometerInSecondWithOutPeak()
	{
		return _dHowWaitTimeIsOneKilometerInSecondWithOutPeak;
	}

	/**
	 * @return the _dHowWaitTimeIsOneKilometerInSecondWithPeak
	 */
	public double get_dHowWaitTimeIsOneKilometerInSecondWithPeak()
	{
		return _dHowWaitTimeIsOneKilometerInSecondWithPeak;
	}

	/**
	 * @return the _dMinSpeedEexpressStopInKmPreHour
	 */
	public double get_dMinSpeedEexpressStopInKmPreHour()
	{
		return _dMinSpeedEexpressStopInKmPreHour;
	}

	/**
	 * @return the _dNightFirstUnitPriceInMeter
	 */
	public double get_dNightFirstUnitPriceInMeter()
	{
		return _dNightFirstUnitPriceInMeter;
	}

	/**
	 * @return the _dNightSecondUnitPriceInMeter
	 */
	public double get_dNightSecondUnitPriceInMeter()
	{
		return _dNightSecondUnitPriceInMeter;
	}

	/**
	 * @return the _dNightStartPriceInRMB
	 */
	public double get_dNightStartPriceInRMB()
	{
		return _dNightStartPriceInRMB;
	}

	/**
	 * @return the _dNightThirdlyUnitPriceInMeter
	 */
	public double get_dNightThirdlyUnitPriceInMeter()
	{
		return _dNightThirdlyUnitPriceInMeter;
	}

	/**
	 * @return the _dUnitOneKilometerForWaitTimeInMeter
	 */
	public double get_dUnitOneKilometerForWaitTimeInMeter()
	{
		return _dUnitOneKilometerForWaitTimeInMeter;
	}

	/**
	 * @return the _iEndHourForNight
	 */
	public int get_iEndHourForNight()
	{
		return _iEndHourForNight;
	}

	/**
	 * @return the _iEndHourForPeakOfMorning
	 */
	public int get_iEndHourForPeakOfMorning()
	{
		return _iEndHourForPeakOfMorning;
	}

	/**
	 * @return the _iEndHourForPeakOfNight
	 */
	public int get_iEndHourForPeakOfNight()
	{
		return _iEndHourForPeakOfNight;
	}

	/**
	 * @return the _iEndMinuteForNight
	 */
	public int get_iEndMinuteForNight()
	{
		return _iEndMinuteForNight;
	}

	/**
	 * @return the _iEndMinuteForPeakOfMorning
	 */
	public int get_iEndMinuteForPeakOfMorning()
	{
		return _iEndMinuteForPeakOfMorning;
	}

	/**
	 * @return the _iEndMinuteForPeakOfNight
	 */
	public int get_iEndMinuteForPeakOfNight()
	{
		return _iEndMinuteForPeakOfNight;
	}

	/**
	 * @return the _iStartHourForNight
	 */
	public int get_iStartHourForNight()
	{
		return _iStartHourForNight;
	}

	/**
	 * @return the _iStartHourForPeakOfMorning
	 */
	public int get_iStartHourForPeakOfMorning()
	{
		return _iStartHourForPeakOfMorning;
	}

	/**
	 * @return the _iStartHourForPeakOfNight
	 */
	public int get_iStartHourForPeakOfNight()
	{
		return _iStartHourForPeakOfNight;
	}

	/**
	 * @return the _iStartMinuteForNight
	 */
	public int get_iStartMinuteForNight()
	{
		return _iStartMinuteForNight;
	}

	/**
	 * @return the _iStartMinuteForPeakOfMorning
	 */
	public int get_iStartMinuteForPeakOfMorning()
	{
		return _iStartMinuteForPeakOfMorning;
	}

	/**
	 * @return the _iStartMinuteForPeakOfNight
	 */
	public int get_iStartMinuteForPeakOfNight()
	{
		return _iStartMinuteForPeakOfNight;
	}

	/**
	 * @return the _iTheDriverNumberOfDefault
	 */
	public int get_iTheDriverNumberOfDefault()
	{
		return _iTheDriverNumberOfDefault;
	}

	/**
	 * @param _dBaseRateForNotPeak1_1
	 *            the _dBaseRateForNotPeak1_1 to set
	 */
	public void set_dBaseRateForNotPeak1_1(double _dBaseRateForNotPeak1_1)
	{
		this._dBaseRateForNotPeak1_1 = _dBaseRateForNotPeak1_1;
	}

	/**
	 * @param _dBaseRateForNotPeak2_1
	 *            the _dBaseRateForNotPeak2_1 to set
	 */
	public void set_dBaseRateForNotPeak2_1(double _dBaseRateForNotPeak2_1)
	{
		this._dBaseRateForNotPeak2_1 = _dBaseRateForNotPeak2_1;
	}

	/**
	 * @param _dBaseRateForNotPeak2_2
	 *            the _dBaseRateForNotPeak2_2 to set
	 */
	public void set_dBaseRateForNotPeak2_2(double _dBaseRateForNotPeak2_2)
	{
		this._dBaseRateForNotPeak2_2 = _dBaseRateForNotPeak2_2;
	}

	/**
	 * @param _dBaseRateForNotPeak3_1
	 *            the _dBaseRateForNotPeak3_1 to set
	 */
	public void set_dBaseRateForNotPeak3_1(double _dBaseRateForNotPeak3_1)
	{
		this._dBaseRateForNotPeak3_1 = _dBaseRateForNotPeak3_1;
	}

	/**
	 * @param _dBaseRateForNotPeak3_2
	 *            the _dBaseRateForNotPeak3_2 to set
	 */
	public void set_dBaseRateForNotPeak3_2(double _dBaseRateForNotPeak3_2)
	{
		this._dBaseRateForNotPeak3_2 = _dBaseRateForNotPeak3_2;
	}

	/**
	 * @param _dBaseRateForNotPeak3_3
	 *            the _dBaseRateForNotPeak3_3 to set
	 */
	public void set_dBaseRateForNotPeak3_3(double _dBaseRateForNotPeak3_3)
	{
		this._dBaseRateForNotPeak3_3 = _dBaseRateForNotPeak3_3;
	}

	/**
	 * @param _dBaseRateForPeak1_1
	 *            the _dBaseRateForPeak1_1 to set
	 */
	public void set_dBaseRateForPeak1_1(double _dBaseRateForPeak1_1)
	{
		this._dBaseRateForPeak1_1 = _dBaseRateForPeak1_1;
	}

	/**
	 * @param _dBaseRateForPeak2_1
	 *            the _dBaseRateForPeak2_1 to set
	 */
	public void set_dBaseRateForPeak2_1(double _dBaseRateForPeak2_1)
	{
		this._dBaseRateForPeak2_1 = _dBaseRateForPeak2_1;
	}

	/**
	 * @param _dBaseRateForPeak2_2
	 *            the _dBaseRateForPeak2_2 to set
	 */
	public void set_dBaseRateForPeak2_2(double _dBaseRateForPeak2_2)
	{
		this._dBaseRateForPeak2_2 = _dBaseRateForPeak2_2;
	}

	/**
	 * @param _dBaseRateForPeak3_1
	 *            the _dBaseRateForPeak3_1 to set
	 */
	public void set_dBaseRateForPeak3_1(double _dBaseRateForPeak3_1)
	{
		this._dBaseRateForPeak3_1 = _dBaseRateForPeak3_1;
	}

	/**
	 * @param _dBaseRateForPeak3_2
	 *            the _dBaseRateForPeak3_2 to set
	 */
	public void set_dBaseRateForPeak3_2(double _dBaseRateForPeak3_2)
	{
		this._dBaseRateForPeak3_2 = _dBaseRateForPeak3_2;
	}

	/**
	 * @param _dBaseRateForPeak3_3
	 *            the _dBaseRateForPeak3_3 to set
	 */
	public void set_dBaseRateForPeak3_3(double _dBaseRateForPeak3_3)
	{
		this._dBaseRateForPeak3_3 = _dBaseRateForPeak3_3;
	}

	/**
	 * @param _dCentralMeridian
	 *            the _dCentralMeridian to set
	 */
	public void set_dCentralMeridian(double _dCentralMeridian)
	{
		this._dCentralMeridian = _dCentralMeridian;
	}

	/**
	 * @param _dDayFirstUnitPriceInMeter
	 *            the _dDayFirstUnitPriceInMeter to set
	 */
	public void set_dDayFirstUnitPriceInMeter(double _dDayFirstUnitPriceInMeter)
	{
		this._dDayFirstUnitPriceInMeter = _dDayFirstUnitPriceInMeter;
	}

	/**
	 * @param _dDayFirstUnitPriceInMeterRange
	 *            the _dDayFirstUnitPriceInMeterRange to set
	 */
	public void set_dDayFirstUnitPriceInMeterRange(double _dDayFirstUnitPriceInMeterRange)
	{
		this._dDayFirstUnitPriceInMeterRange = _dDayFirstUnitPriceInMeterRange;
	}

	/**
	 * @param _dDaySecondUnitPriceInMeter
	 *            the _dDaySecondUnitPriceInMeter to set
	 */
	public void set_dDaySecondUnitPriceInMeter(double _dDaySecondUnitPriceInMeter)
	{
		this._dDaySecondUnitPriceInMeter = _dDaySecondUnitPriceInMeter;
	}

	/**
	 * @param _dDaySecondUnitPriceInMeterRange
	 *            the _dDaySecondUnitPriceInMeterRange to set
	 */
	public void set_dDaySecondUnitPriceInMeterRange(double _dDaySecondUnitPriceInMeterRange)
	{
		this._dDaySecondUnitPriceInMeterRange = _dDaySecondUnitPriceInMeterRange;
	}

	/**
	 * @param _dDayStartPriceInRMB
	 *            the _dDayStartPriceInRMB to set
	 */
	public void set_dDayStartPriceInRMB(double _dDayStartPriceInRMB)
	{
		this._dDayStartPriceInRMB = _dDayStartPriceInRMB;
	}

	/**
	 * @param _dDayThirdlyUnitPriceInMeter
	 *            the _dDayThirdlyUnitPriceInMeter to set
	 */
	public void set_dDayThirdlyUnitPriceInMeter(double _dDayThirdlyUnitPriceInMeter)
	{
		this._dDayThirdlyUnitPriceInMeter = _dDayThirdlyUnitPriceInMeter;
	}

	/**
	 * @param _dFuelSurchargeInYuan
	 *            the _dFuelSurchargeInYuan to set
	 */
	public void set_dFuelSurchargeInYuan(double _dFuelSurchargeInYuan)
	{
		this._dFuelSurchargeInYuan = _dFuelSurchargeInYuan;
	}

	/**
	 * @param _dHowWaitTimeIsOneKilometerInSecondWithOutPeak
	 *            the _dHowWaitTimeIsOneKilometerInSecondWithOutPeak to set
	 */
	public void set_dHowWaitTimeIsOneKilometerInSecondWithOutPeak(double _dHowWaitTimeIsOneKilometerInSecondWithOutPeak)
	{
		this._dHowWaitTimeIsOneKilometerInSecondWithOutPeak = _dHowWaitTimeIsOneKilometerInSecondWithOutPeak;
	}

	/**
	 * @param _dHowWaitTimeIsOneKilometerInSecondWithPeak
	 *            the _dHowWaitTimeIsOneKilometerInSecondWithPeak to set
	 */
	public void set_dHowWaitTimeIsOneKilometerInSecondWithPeak(double _dHowWaitTimeIsOneKilometerInSecondWithPeak)
	{
		this._dHowWaitTimeIsOneKilometerInSecondWithPeak = _dHowWaitTimeIsOneKilometerInSecondWithPeak;
	}

	/**
	 * @param _dMinSpeedEexpressStopInKmPreHour
	 *            the _dMinSpeedEexpressStopInKmPreHour to set
	 */
	public void set_dMinSpeedEexpressStopInKmPreHour(double _dMinSpeedEexpressStopInKmPreHour)
	{
		this._dMinSpeedEexpressStopInKmPreHour = _dMinSpeedEexpressStopInKmPreHour;
	}

	/**
	 * @param _dNightFirstUnitPriceInMeter
	 *            the _dNightFirstUnitPriceInMeter to set
	 */
	public void set_dNightFirstUnitPriceInMeter(double _dNightFirstUnitPriceInMeter)
	{
		this._dNightFirstUnitPriceInMeter = _dNightFirstUnitPriceInMeter;
	}

	/**
	 * @param _dNightSecondUnitPriceInMeter
	 *            the _dNightSecondUnitPriceInMeter to set
	 */
	public void set_dNightSecondUnitPriceInMeter(double _dNightSecondUnitPriceInMeter)
	{
		this._dNightSecondUnitPriceInMeter = _dNightSecondUnitPriceInMeter;
	}

	/**
	 * @param _dNightStartPriceInRMB
	 *            the _dNightStartPriceInRMB to set
	 */
	public void set_dNightStartPriceInRMB(double _dNightStartPriceInRMB)
	{
		this._dNightStartPriceInRMB = _dNightStartPriceInRMB;
	}

	/**
	 * @param _dNightThirdlyUnitPriceInMeter
	 *            the _dNightThirdlyUnitPriceInMeter to set
	 */
	public void set_dNightThirdlyUnitPriceInMeter(double _dNightThirdlyUnitPriceInMeter)
	{
		this._dNightThirdlyUnitPriceInMeter = _dNightThirdlyUnitPriceInMeter;
	}

	/**
	 * @param _dUnitOneKilometerForWaitTimeInMeter
	 *            the _dUnitOneKilometerForWaitTimeInMeter to set
	 */
	public void set_dUnitOneKilometerForWaitTimeInMeter(double _dUnitOneKilometerForWaitTimeInMeter)
	{
		this._dUnitOneKilometerForWaitTimeInMeter = _dUnitOneKilometerForWaitTimeInMeter;
	}

	/**
	 * @param _iEndHourForNight
	 *            the _iEndHourForNight to set
	 */
	public void set_iEndHourForNight(int _iEndHourForNight)
	{
		this._iEndHourForNight = _iEndHourForNight;
	}

	/**
	 * @param _iEndHourForPeakOfMorning
	 *            the _iEndHourForPeakOfMorning to set
	 */
	public void set_iEndHourForPeakOfMorning(int _iEndHourForPeakOfMorning)
	{
		this._iEndHourForPeakOfMorning = _iEndHourForPeakOfMorning;
	}

	/**
	 * @param _iEndHourForPeakOfNight
	 *            the _iEndHourForPeakOfNight to set
	 */
	public void set_iEndHourForPeakOfNight(int _iEndHourForPeakOfNight)
	{
		this._iEndHourForPeakOfNight = _iEndHourForPeakOfNight;
	}

	/**
	 * @param _iEndMinuteForNight
	 *            the _iEndMinuteForNight to set
	 */
	public void set_iEndMinuteForNight(int _iEndMinuteForNight)
	{
		this._iEndMinuteForNight = _iEndMinuteForNight;
	}

	/**
	 * @param _iEndMinuteForPeakOfMorning
	 *            the _iEndMinuteForPeakOfMorning to set
	 */
	public void set_iEndMinuteForPeakOfMorning(int _iEndMinuteForPeakOfMorning)
	{
		this._iEndMinuteForPeakOfMorning = _iEndMinuteForPeakOfMorning;
	}

	/**
	 * @param _iEndMinuteForPeakOfNight
	 *            the _iEndMinuteForPeakOfNight to set
	 */
	public void set_iEndMinuteForPeakOfNight(int _iEndMinuteForPeakOfNight)
	{
		this._iEndMinuteForPeakOfNight = _iEndMinuteForPeakOfNight;
	}

	/**
	 * @param _iStartHourForNight
	 *            the _iStartHourForNight to set
	 */
	public void set_iStartHourForNight(int _iStartHourForNight)
	{
		this._iStartHourForNight = _iStartHourForNight;
	}

	/**
	 * @param _iStartHourForPeakOfMorning
	 *            the _iStartHourForPeakOfMorning to set
	 */
	public void set_iStartHourForPeakOfMorning(int _iStartHourForPeakOfMorning)
	{
		this._iStartHourForPeakOfMorning = _iStartHourForPeakOfMorning;
	}

	/**
	 * @param _iStartHourForPeakOfNight
	 *            the _iStartHourForPeakOfNight to set
	 */
	public void set_iStartHourForPeakOfNight(int _iStartHourForPeakOfNight)
	{
		this._iStartHourForPeakOfNight = _iStartHourForPeakOfNight;
	}

	/**
	 * @param _iStartMinuteForNight
	 *            the _iStartMinuteForNight to set
	 */
	public void set_iStartMinuteForNight(int _iStartMinuteForNight)
	{
		this._iStartMinuteForNight = _iStartMinuteForNight;
	}

	/**
	 * @param _iStartMinuteForPeakOfMorning
	 *            the _iStartMinuteForPeakOfMorning to set
	 */
	public void set_iStartMinuteForPeakOfMorning(int _iStartMinuteForPeakOfMorning)
	{
		this._iStartMinuteForPeakOfMorning = _iStartMinuteForPeakOfMorning;
	}

	/**
	 * @param _iStartMinuteForPeakOfNight
	 *            the _iStartMinuteForPeakOfNight to set
	 */
	public void set_iStartMinuteForPeakOfNight(int _iStartMinuteForPeakOfNight)
	{
		this._iStartMinuteForPeakOfNight = _iStartMinuteForPeakOfNight;
	}

	/**
	 * @param _iTheDriverNumberOfDefault
	 *            the _iTheDriverNumberOfDefault to set
	 */
	public void set_iTheDriverNumberOfDefault(int _iTheDriverNumberOfDefault)
	{
		this._iTheDriverNumberOfDefault = _iTheDriverNumberOfDefault;
	}

	public String getCityName()
	{
		return CityName;
	}

	public void setCityName(String cityName)
	{
		CityName = cityName;
	}

}
