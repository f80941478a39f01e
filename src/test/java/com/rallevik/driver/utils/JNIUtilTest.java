/*
 * Drives the native fare meter through JNIUtil in two scenarios and checks each seat's reading
 * against fares worked out by hand. Each test builds a meter with init and stores the handle in
 * JNIUtil.s_handle, so getCurrentPassengerCharge reads the same meter. It then feeds fixes with
 * gps and boards or ends riders with the Startup, End, Pause and Resume calls; release frees the
 * handle after every test. Expected fares follow from the stage prices in DAY and NIGHT, the start
 * prices and the rate tables given to init.
 */
package com.rallevik.driver.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.rallevik.driver2.model.ChargingInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The fare meter in libTaximeter, called as the app calls it. Fixes carry explicit times; the reads
 * (getCurrentPassengerCharge, wall clock) are checked only where the rule makes the time irrelevant.
 */
@RunWith(RobolectricTestRunner.class)
public class JNIUtilTest {

	/**
	 * Metres per degree of latitude on a sphere of radius 6371 km, about 111195 m.
	 */
	private static final double METRES_PER_DEGREE = 6371000 * Math.PI / 180;
	/**
	 * Price per metre in stages 1, 2 and 3: up to 1000 m, up to 3000 m, and beyond.
	 */
	private static final double[] DAY = { 0.002, 0.003, 0.004 };
	private static final double[] NIGHT = { 0.0025, 0.0035, 0.0045 };
	private static final int[] NONE = { 0, 0, 0, 0 };

	@After
	public void release() {
		// A test that already freed its handle set s_handle to 0 first, so here it passes 0.
		JNIUtil._CarSharingMeter_Uninit(JNIUtil.s_handle);
		JNIUtil.s_handle = 0;
	}

	/**
	 * Init in MainActivity.initMeter's order. Stages end at 1000 m and 3000 m; below 12 km/h is
	 * waiting, 300 s count as 1 km at 0.002 yuan/m (2 yuan).
	 */
	private static int init(double nightStart, double[] night, int[] nightWindow, int[] morning, int[] evening,
			double[] peak, double[] offPeak, double fuel) {
		// The day start price is 10 and the night start price is nightStart. fuel is added once
		// per fare, which is why the first reading is 11 = 10 + 1.
		return JNIUtil._CarSharingMeter_Init(116.4, 1000, 3000, 10, DAY[0], DAY[1], DAY[2], nightStart, night[0],
				night[1], night[2], nightWindow[0], nightWindow[1], nightWindow[2], nightWindow[3], 12, 300, 300,
				0.002, morning[0], morning[1], morning[2], morning[3], evening[0], evening[1], evening[2],
				evening[3], peak[0], peak[1], peak[2], peak[3], peak[4], peak[5], offPeak[0], offPeak[1],
				offPeak[2], offPeak[3], offPeak[4], offPeak[5], fuel, 3);
	}

	/** A fix at the given time, atMetre metres north along one meridian, as the GPS observer sends it. */
	private static void gps(int hour, int min, int sec, double atMetre, double speed) {
		// Longitude stays fixed while latitude grows from 39.9, so atMetre is the distance from
		// the start; for example, 1500 m is 1500 / 111195 ≈ 0.01349 degrees.
		JNIUtil._CarSharingMeter_InputGPSLatLongDataWithGPSChanged(JNIUtil.s_handle, hour, min, sec, 116.4,
				39.9 + atMetre / METRES_PER_DEGREE, speed);
	}

	private static ChargingInfo check(int seat, double mileage, double full, double total, double rate) {
		ChargingInfo info = JNIUtil.getCurrentPassengerCharge(seat);
		assertEquals(mileage, info.getMileage(), 1e-6);
		assertEquals(full, info.getFullPrice(), 1e-6);
		assertEquals(total, info.getTotal(), 1e-6);
		assertEquals(rate, info.getRate(), 1e-9);
		// saving is expected as fullPrice minus total, rounded to thousandths and never below 0;
		// for example, 12 − 10.8 gives 1.2.
		assertEquals(Math.max(0, Math.round((full - total) * 1000) / 1000.0), info.getSaving(), 1e-9);
		return info;
	}

	@Test
	public void loneRiderPaysStartStagesNightAndWaitingUntilEnd() {
		// Night 00:00-05:00, no peak, a lone rider pays the whole fare; fuel surcharge 1 yuan.
		double[] rates = { 1, 0.8, 0.7, 0.6, 0.5, 0.4 };
		JNIUtil.s_handle = init(12, NIGHT, new int[] { 0, 0, 5, 0 }, NONE, NONE, rates, rates, 1);
		// Before any Startup the seat has no reading.
		assertNull(JNIUtil.getCurrentPassengerCharge(1));
		gps(23, 58, 0, 0, 15);
		JNIUtil._CarSharingMeter_Startup1(JNIUtil.s_handle, 23, 58, 0, 0);
		check(1, 0, 11, 11, 1); // day start price + surcharge
		gps(23, 59, 50, 1500, 15); // day: 1000 m * 0.002 + 500 m * 0.003
		check(1, 1500, 14.5, 14.5, 1);
		// The clock wraps here. 23:59:50 to 00:04:50 must count as 300 s of waiting, as the
		// waittime check below confirms.
		gps(0, 4, 50, 1500, 0); // standing still across midnight: 300 s waiting = 2 yuan
		gps(0, 6, 0, 3500, 15); // night: 1500 m * 0.0035 + 500 m * 0.0045
		// 24 = 14.5 + 2 for waiting + 7.5 for distance at night prices.
		ChargingInfo info = check(1, 3500, 24, 24, 1);
		assertEquals(300, info.getWaittime());
		assertEquals(24, JNIUtil.getCurrentPassengerCharge(1).getTotal(), 1e-6); // reads change nothing

		JNIUtil._CarSharingMeter_End1(JNIUtil.s_handle, 0, 6, 0);
		assertNull(JNIUtil.getCurrentPassengerCharge(1));
		// Seat 2 boards after seat 1 has ended, so it rides at the lone rate 1, not a second-rider
		// rate.
		JNIUtil._CarSharingMeter_Startup2(JNIUtil.s_handle, 0, 7, 0, 0);
		check(2, 0, 13, 13, 1); // night start price + surcharge, alone again

		// Handle 0, a freed handle and a seat outside 1..3 answer invalid.
		assertNull(JNIUtil.getCurrentPassengerCharge(4));
		int freed = JNIUtil.s_handle;
		JNIUtil._CarSharingMeter_Uninit(freed);
		assertNull(JNIUtil.getCurrentPassengerCharge(2));
		JNIUtil.s_handle = 0;
		gps(0, 8, 0, 0, 0);
		// With handle 0, the Startup and GPS calls are ignored instead of failing, and the peak
		// selector answers 0.
		JNIUtil._CarSharingMeter_Startup1(0, 0, 8, 0, 0);
		assertNull(JNIUtil.getCurrentPassengerCharge(1));
		assertEquals(0, JNIUtil._CarSharingMeter_IsPeakTimeStepSelection(0, 8, 0, 0));
	}

	@Test
	public void ridersShareByTableAndOrderAndPauseStopsAccrual() {
		// Peak all day (00:00-12:00 and 12:00-24:00), day and night priced alike, no surcharge.
		double[] peak = { 0.9, 0.8, 0.7, 0.6, 0.5, 0.4 };
		double[] offPeak = { 1, 0.85, 0.75, 0.65, 0.55, 0.45 };
		// Day and night both use DAY and start price 10, so the clock never changes prices, and
		// the morning and evening windows together cover the whole day.
		JNIUtil.s_handle = init(10, DAY, NONE, new int[] { 0, 0, 12, 0 }, new int[] { 12, 0, 0, 0 }, peak,
				offPeak, 0);
		int h = JNIUtil.s_handle;
		gps(10, 0, 0, 0, 15);
		JNIUtil._CarSharingMeter_Startup1(h, 10, 0, 0, 0);
		gps(10, 1, 0, 1000, 15);
		// 12 = 10 + 1000 m × 0.002; at the lone peak rate of 0.9 the rider pays 10.8.
		check(1, 1000, 12, 10.8, 0.9);

		// The rate a second rider would get, by the peak selector; seat 2 then boards second.
		assertEquals(0.7, JNIUtil._CarSharingMeter_GetRateOfPassenger(h,
				JNIUtil._CarSharingMeter_IsPeakTimeStepSelection(h, 10, 1, 0), 2), 1e-9);
		// With selector 0 (off-peak), the same seat would get offPeak[2] = 0.75 instead of 0.7.
		assertEquals(0.75, JNIUtil._CarSharingMeter_GetRateOfPassenger(h, 0, 2), 1e-9);
		JNIUtil._CarSharingMeter_Startup2(h, 10, 1, 0, 0);
		gps(10, 2, 0, 2000, 15);
		// Seat 1's new 1000 m costs 3 yuan in stage 2 at the two-rider rate 0.8, giving 10.8 + 2.4
		// = 13.2; seat 2 pays 12 × 0.7.
		check(1, 2000, 15, 13.2, 0.8);
		check(2, 1000, 12, 8.4, 0.7);

		JNIUtil._CarSharingMeter_Startup3(h, 10, 2, 0, 0);
		gps(10, 3, 0, 3000, 15);
		// Three riders take peak[3], peak[4] and peak[5]: 13.2 + 3 × 0.6 = 15, 8.4 + 3 × 0.5 =
		// 9.9, and 12 × 0.4 = 4.8.
		check(1, 3000, 18, 15, 0.6);
		check(2, 2000, 15, 9.9, 0.5);
		check(3, 1000, 12, 4.8, 0.4);

		// The first rider leaves: the others move up from now on.
		JNIUtil._CarSharingMeter_End1(h, 10, 3, 0);
		assertNull(JNIUtil.getCurrentPassengerCharge(1));
		assertEquals(0.4, JNIUtil._CarSharingMeter_GetRateOfPassenger(h, 1, 1), 1e-9);
		gps(10, 4, 0, 4000, 15);
		// Back to the two-rider rates: seat 2 adds 3 × 0.8 and seat 3 adds 3 × 0.7.
		check(2, 3000, 18, 12.3, 0.8);
		check(3, 2000, 15, 6.9, 0.7);

		// A paused rider accrues nothing, stays valid and still shares; Resume goes on.
		JNIUtil._CarSharingMeter_Pause3(h, 10, 4, 0);
		gps(10, 5, 0, 5000, 15);
		// Seat 2 is in stage 3 at 4 yuan per km: 12.3 + 3.2 = 15.5, still at 0.8 because paused
		// seat 3 counts as riding.
		check(2, 4000, 22, 15.5, 0.8);
		assertEquals(3.0, check(3, 2000, 15, 6.9, 0.7).getPrice(), 1e-9); // stage 2, yuan/km
		JNIUtil._CarSharingMeter_Resume3(h, 10, 5, 0);
		gps(10, 6, 0, 6000, 15);
		assertEquals(4.0, check(2, 5000, 26, 18.7, 0.8).getPrice(), 1e-9);
		// Seat 3 adds only the kilometre driven after Resume: 6.9 + 3 × 0.7 = 9.
		check(3, 3000, 18, 9, 0.7);
	}
}
