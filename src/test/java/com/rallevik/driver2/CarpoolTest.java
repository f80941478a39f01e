/*
 * Drives carpool orders end to end on the main screen. Each test signs a driver in and starts
 * operating, then uses the backend to request, board, cancel or complain while clicking the seat
 * panels and waiting until the screen and the backend agree. The helpers nest in a fixed order:
 * operating first, then offer inside accept, and accept inside charging. They share the uid, the
 * activity and the running longitude held in fields. The main looper is paused, so time moves only
 * through seconds, ticking and drive, and the app's one-second loops run only then.
 */
package com.rallevik.driver2;

import static com.rallevik.driver2.TestSupport.LAT;
import static com.rallevik.driver2.TestSupport.LNG;
import static com.rallevik.driver2.TestSupport.await;
import static com.rallevik.driver2.TestSupport.click;
import static com.rallevik.driver2.TestSupport.dialog;
import static com.rallevik.driver2.TestSupport.in;
import static com.rallevik.driver2.TestSupport.showing;
import static com.rallevik.driver2.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.rallevik.driver2.widget.ComplaintDialog;
import com.rallevik.driver2.widget.KeyboardInputDialog;
import com.rallevik.driver2.widget.LoadingProgressDialog;
import com.rallevik.driver2.widget.PaymentToastDialog;
import com.rallevik.driver2.widget.ServerExceptionDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: carpool orders on the main screen against the backend stand-in, one test per job. */
@RunWith(RobolectricTestRunner.class)
public class CarpoolTest {

	/**
	 * The three seat panels, indexed 0 to 2 by the seat arguments of the helpers; a fourth rider
	 * has no entry here and is refused.
	 */
	private static final int[] SEATS = { R.id.passenger_one, R.id.passenger_two, R.id.passenger_three };

	private final backend.Backend server = TestSupport.server();
	private String uid;
	private MainActivity main;
	/**
	 * Longitude of the last position fed to the app; drive adds to it, and JUnit builds a new
	 * instance per test, so each test starts again from LNG.
	 */
	private double lng = LNG;

	@After
	public void stopPolling() {
		// Null when a test failed before reaching the main screen; otherwise stopRun ends the
		// app's polling so it does not run on after the test.
		if (main != null) {
			main.stopRun();
		}
	}

	/** A driver signed in by the launcher's chain starts operating on the main screen. */
	private void operating() {
		uid = TestSupport.signIn();
		main = TestSupport.main().get();
		click(main, R.id.meter, R.id.lay_meter_switch);
		// Waiting on both the backend's duty state and an enabled first seat means the later
		// helpers find the app able to take an offer.
		await("operating", () -> "on".equals(server.dutyState(uid)) && in(main, SEATS[0], R.id.iv_pass_num).isEnabled());
	}

	/** A passenger near the driver asks for a ride; the offer shows. */
	private String offer(String destination) {
		// requestRide returns the passenger id, not an order; the order exists only after accept
		// looks it up with orderOf.
		String passer = server.requestRide(uid, destination);
		// Matching the destination makes sure the panel shows this request and not one left over
		// from an earlier offer.
		await("the offer", () -> shown(R.id.pickup_toast) && destination.equals(text(main, R.id.pickup_toast, R.id.tv_title_to)));
		return passer;
	}

	/** The driver takes the offer into the seat (0..2); returns the order. */
	private String accept(String destination, int seat) {
		String passer = offer(destination);
		click(main, R.id.pickup_toast, R.id.tv_pickup);
		// A taken seat shows both its meter and passenger blocks; seat names the panel the app is
		// expected to fill.
		await("the seat waiting", () -> in(main, SEATS[seat], R.id.lay_pass_meter_info).getVisibility() == View.VISIBLE
				&& in(main, SEATS[seat], R.id.lay_pass_passenger_info).getVisibility() == View.VISIBLE);
		return server.orderOf(passer);
	}

	/** The passenger boards and the driver starts the seat's meter with its own button. */
	private String charging(String destination, int seat) {
		String order = accept(destination, seat);
		server.board(order);
		// The seat's button must first show its charge label and be visible; only then is it
		// clicked.
		await("charging allowed", () -> "计费".equals(text(main, SEATS[seat], R.id.tv_pass_start_charge))
				&& in(main, SEATS[seat], R.id.tv_pass_start_charge).getVisibility() == View.VISIBLE);
		click(main, SEATS[seat], R.id.tv_pass_start_charge);
		// After the click the same button carries the checkout label and the geton panel opens.
		await("charging", () -> "结账".equals(text(main, SEATS[seat], R.id.tv_pass_start_charge)) && shown(R.id.geton_info));
		return order;
	}

	/** One GPS fix a second, each about 100 m further east. */
	private void drive(int seconds) {
		for (int i = 0; i < seconds; i++) {
			// Five steps move 0.006 degrees, about 500 m at the rate above, which lets the mileage
			// check in the charging test pass its 300 m bound.
			lng += 0.0012;
			TestSupport.fix(LAT, lng, 10);
			// One idle second after each position lets the app's one-second loop take it before
			// the next arrives.
			seconds(1);
		}
	}

	private static void seconds(int seconds) {
		// With the looper paused, idleFor both moves the clock and runs every task that falls due
		// within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Waits while the clock moves on a second at a time, so the app's one-second loops run. */
	private static void ticking(String what, BooleanSupplier condition) {
		await(what, () -> {
			// await calls the supplier repeatedly; moving the clock inside it lets timed work,
			// such as the live distance, make the condition true.
			seconds(1);
			return condition.getAsBoolean();
		});
	}

	private double money(int seat) {
		return Double.parseDouble(text(main, SEATS[seat], R.id.tv_pass_money));
	}

	private boolean shown(int panel) {
		return in(main, panel).getVisibility() == View.VISIBLE;
	}

	/**
	 * Free only when the number icon is visible and the meter block is GONE, not merely INVISIBLE.
	 */
	private boolean free(int seat) {
		return in(main, SEATS[seat], R.id.iv_pass_num).getVisibility() == View.VISIBLE
				&& in(main, SEATS[seat], R.id.lay_pass_meter_info).getVisibility() == View.GONE;
	}

	@Test
	public void offerIsSpokenThenTakesTheLowestFreeSeatOrIsRefused() {
		operating();
		String ignored = offer("国贸");
		List<String> spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
		String said = spoken.get(spoken.size() - 1);
		assertTrue(said, said.startsWith("收到拼车请求，从") && said.contains(",到国贸,距离0.4") && said.endsWith("公里"));
		// 26 seconds takes the clock past the 25 s the offer stays open, so the app refuses it
		// with no click.
		seconds(26);
		await("refused after 25 s", () -> "refused".equals(server.passengerStatus(ignored)));
		assertFalse(shown(R.id.pickup_toast));

		String order = accept("王府井", 0);
		assertEquals("1.0", server.order(order, "prerate"));
		assertEquals("王先生", text(main, SEATS[0], R.id.tv_pass_name));
		// The distance fills in only through timed polling, so ticking moves the clock until the
		// label reads digits then m, such as 350m.
		ticking("the live distance", () -> text(main, SEATS[0], R.id.tv_pass_distance).matches("\\d+m"));

		accept("天安门", 1);
		accept("北京站", 2);
		// Seats 0, 1 and 2 are taken, so clicking take shows the no-seat toast and the backend
		// marks this passenger refused.
		String fourth = offer("鸟巢");
		click(main, R.id.pickup_toast, R.id.tv_pickup);
		assertEquals(main.getString(R.string.not_have_seat), ShadowToast.getTextOfLatestToast());
		await("refused for want of a seat", () -> "refused".equals(server.passengerStatus(fourth)));
	}

	@Test
	public void allowedChargingStartsTheMeterWhichFollowsGpsUploadsPastAFailurePausesAndResumes() {
		operating();
		String order = accept("国贸", 0);
		server.board(order);
		await("charging allowed", () -> in(main, R.id.carpool_info, R.id.iv_carpool_info_start_charge).isEnabled()
				&& "计费".equals(text(main, SEATS[0], R.id.tv_pass_start_charge)));
		// Charging here starts from the carpool_info panel instead of the seat's own button, so
		// the wait also needs that panel's start icon enabled.
		click(main, SEATS[0], R.id.lay_pass_meter_info);
		assertTrue(shown(R.id.carpool_info));
		click(main, R.id.carpool_info, R.id.iv_carpool_info_start_charge);
		await("charging", () -> shown(R.id.geton_info) && "charging".equals(server.order(order, "status")));
		assertFalse(shown(R.id.carpool_info));
		assertEquals("费率：100%", text(main, SEATS[0], R.id.tv_pass_rate));
		double start = money(0);

		// The next setcharging upload fails; the error dialog must show, and the later wait proves
		// uploads go on after it.
		server.failNext("/driveroperation/setcharging");
		ticking("a failed upload", () -> showing(ServerExceptionDialog.class) != null);
		drive(5);
		// Mileage above 300 needs roughly three of the five 100 m steps to have been counted and
		// uploaded.
		ticking("the fare follows the fixes and is uploaded", () -> money(0) > start && server.lastCharging(order) != null
				&& Double.parseDouble(server.lastCharging(order).get("mileage")) > 300);
		assertEquals(text(main, SEATS[0], R.id.tv_pass_money), text(main, R.id.geton_info, R.id.tv_geton_info_money));

		click(main, SEATS[0], R.id.iv_pass_pause);
		double paused = money(0);
		drive(5);
		// Five steps while paused leave the fare exactly unchanged, delta 0; the second click on
		// the same icon resumes.
		assertEquals(paused, money(0), 0);
		click(main, SEATS[0], R.id.iv_pass_pause);
		drive(3);
		await("resumed", () -> money(0) > paused);

		// another rule rebuilds the meter, which has no fare for the seat yet: pausing keeps the last one shown
		DriverApplication app = (DriverApplication) main.getApplication();
		app.setModel(app.getTaxiMeterList().get(1));
		app.sendBroadcast(new Intent("com.rallevik.driver.taximeterchanged"));
		seconds(1);
		String shown = text(main, SEATS[0], R.id.tv_pass_money);
		click(main, SEATS[0], R.id.iv_pass_pause);
		assertEquals(shown, text(main, SEATS[0], R.id.tv_pass_money));
	}

	@Test
	public void checkoutSettlesShowsTheAmountFreesTheSeatAndUpdatesIncome() {
		operating();
		String order = charging("国贸", 0);
		drive(4);
		click(main, SEATS[0], R.id.tv_pass_start_charge);
		assertTrue(shown(R.id.payment_info));
		String fare = text(main, R.id.payment_info, R.id.tv_payment_money);
		click(main, R.id.payment_info, R.id.tv_payment_enter_btn);
		Dialog notice = dialog(PaymentToastDialog.class);
		assertEquals(fare, text(notice, R.id.tv_payment_toast_money));
		assertNotNull(((ImageView) notice.findViewById(R.id.iv_payment_toast_image)).getDrawable());
		assertEquals("settled", server.order(order, "status"));
		assertTrue(free(0));
		// The income label drops the decimals the payment panel shows: a fare of 25.00 matches an
		// income text of 25.
		await("today's income", () -> fare.equals(text(main, R.id.meter, R.id.tv_meter_income_money) + ".00"));
		seconds(5);
		assertFalse(notice.isShowing());
		main.stopRun();
		seconds(6);
		// After stopRun and six idle seconds, ZERO means no task is left queued on the looper, so
		// nothing keeps rescheduling itself.
		assertEquals("the freed seat's refresh has stopped", Duration.ZERO,
				shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void twoRidersShareByTheTableAndTheIncomeIsTheirSum() {
		operating();
		charging("国贸", 0);
		drive(2);
		assertEquals("费率：100%", text(main, SEATS[0], R.id.tv_pass_rate));
		click(main, R.id.geton_info);
		charging("王府井", 1);
		drive(3);
		seconds(2);
		// With two riders both pay 60%, down from the 100% the first paid alone.
		assertEquals("费率：60%", text(main, SEATS[0], R.id.tv_pass_rate));
		assertEquals("费率：60%", text(main, SEATS[1], R.id.tv_pass_rate));
		assertEquals(main.getString(R.string.current_income), text(main, R.id.meter, R.id.tv_meter_income_lable));
		// The sum is compared with a delta of 0.011, just over one cent.
		assertEquals(money(0) + money(1), Double.parseDouble(text(main, R.id.meter, R.id.tv_meter_income_money)), 0.011);
	}

	@Test
	public void allowedComplaintSendsReasonsShowsTheReplyAndFreesTheSeat() {
		operating();
		String order = accept("国贸", 0);
		server.allowComplaint(order);
		await("complaint allowed", () -> in(main, R.id.carpool_info, R.id.iv_carpool_info_complaint).isEnabled());
		click(main, SEATS[0], R.id.lay_pass_meter_info);
		click(main, R.id.carpool_info, R.id.iv_carpool_info_complaint);
		assertTrue(shown(R.id.complatint_info));
		click(main, R.id.complatint_info, R.id.tv_complatint_info_enter_btn);
		// Sending with no reason ticked and no text is refused with a toast.
		assertEquals(main.getString(R.string.not_complatint_conten), ShadowToast.getTextOfLatestToast());

		((CheckBox) in(main, R.id.complatint_info, R.id.cb_complatint_info_no_come)).setChecked(true);
		((EditText) in(main, R.id.complatint_info, R.id.et_complatint_info_content)).setText("等了十分钟");
		click(main, R.id.complatint_info, R.id.tv_complatint_info_enter_btn);
		assertNotNull(((ImageView) dialog(ComplaintDialog.class).findViewById(R.id.iv_complaints_toast_image)).getDrawable());
		// The ticked no-show box arrives as complainttype and the typed text as content.
		assertEquals("找不到人", server.order(order, "complainttype"));
		assertEquals("等了十分钟", server.order(order, "content"));
		assertFalse(shown(R.id.complatint_info));
		assertTrue(free(0));
	}

	@Test
	public void passengerComplaintOrCancelClosesThatOrdersPanelsAndFreesTheSeat() throws InterruptedException {
		operating();
		String order = charging("国贸", 0);
		server.complain(order);
		await("the passenger's complaint", () -> showing(ComplaintDialog.class) != null && !shown(R.id.geton_info));
		Dialog complaint = showing(ComplaintDialog.class);
		assertNotNull(((ImageView) complaint.findViewById(R.id.iv_complaints_toast_image)).getDrawable());
		assertTrue(free(0));
		assertEquals(View.VISIBLE, in(main, R.id.meter, R.id.lay_meter_switch).getVisibility());

		server.failNext("/driverdata/getpassdistance"); // this passenger's distance polling ends at once
		String second = accept("王府井", 0);
		click(main, SEATS[0], R.id.lay_pass_meter_info);
		assertTrue(shown(R.id.carpool_info));
		server.cancel(second);
		await("the cancellation", () -> !shown(R.id.carpool_info) && free(0));
		Dialog quit = showing(ComplaintDialog.class);
		assertTrue(quit != null && quit != complaint);
		assertEquals("cancelled", server.order(second, "status"));

		String third = accept("天安门", 0);
		// Distance polling runs for this third passenger, so the failure set up for the second did
		// not stop it.
		ticking("the next passenger's live distance", () -> text(main, SEATS[0], R.id.tv_pass_distance).matches("\\d+m"));
		server.board(third);
		await("charging allowed", () -> "计费".equals(text(main, SEATS[0], R.id.tv_pass_start_charge)));
		server.cancel(third); // reaches the app before the reply to the begin-bill request below
		// pendingEvents counts events the app's listener has not taken yet; up to 200 sleeps of 20
		// ms, 4 s of real time, let it take the cancellation before the click.
		for (int i = 0; i < 200 && server.pendingEvents(uid) > 0; i++) {
			Thread.sleep(20);
		}
		click(main, SEATS[0], R.id.tv_pass_start_charge);
		// The seat ends free, with no geton panel and no loading dialog left open.
		await("the cancellation", () -> free(0) && !shown(R.id.geton_info) && showing(LoadingProgressDialog.class) == null);
	}

	@Test
	public void streetHailAsksTheDestinationAndChargesAtOnce() {
		operating();
		// Clicking a free seat's number icon starts a street hail, asking the destination in the
		// keyboard dialog.
		click(main, SEATS[0], R.id.iv_pass_num);
		Dialog keyboard = showing(KeyboardInputDialog.class);
		((EditText) keyboard.findViewById(R.id.et_keyboard_input_content)).setText("国贸");
		ListView pois = (ListView) keyboard.findViewById(R.id.lv_keyboard_input_result);
		await("the places found", () -> pois.getAdapter().getCount() == 2);
		shadowOf(pois).performItemClick(0);
		// A street hail has no boarding step: the checkout label shows at once.
		await("charging at once", () -> "结账".equals(text(main, SEATS[0], R.id.tv_pass_start_charge))
				&& in(main, SEATS[0], R.id.tv_pass_start_charge).getVisibility() == View.VISIBLE);
		// The backend files the street hail's order under the driver as virtualorder.
		String order = server.driver(uid, "virtualorder");
		assertEquals("国贸", server.order(order, "to"));
		assertEquals("国贸", text(main, SEATS[0], R.id.tv_pass_geton_1));
		await("uploaded", () -> server.lastCharging(order) != null);
		click(main, SEATS[0], R.id.lay_pass_meter_info);
		// The rider is named by the passenger label followed by 01.
		assertEquals(main.getString(R.string.passenger) + "01", text(main, R.id.geton_info, R.id.tv_title_passenger_name));
	}
}
