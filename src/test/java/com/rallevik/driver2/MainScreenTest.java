/*
 * Checks the main screen's jobs, one per test: what it loads from the backend, the settings menu,
 * starting and stopping operation with invite codes, GPS and the polling listener, the go-home
 * run, rule changes, the back key and voice search. Each test signs in, opens MainActivity through
 * TestSupport, drives it with clicks, then waits until the screen and the backend agree.
 * JNIUtil.s_handle is 0 while the meter is stopped and nonzero while it runs, and the GPS listener
 * count rises by one on start and falls back on stop.
 */
package com.rallevik.driver2;

import static com.rallevik.driver2.TestSupport.await;
import static com.rallevik.driver2.TestSupport.click;
import static com.rallevik.driver2.TestSupport.dialog;
import static com.rallevik.driver2.TestSupport.in;
import static com.rallevik.driver2.TestSupport.showing;
import static com.rallevik.driver2.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.rallevik.driver.utils.JNIUtil;
import com.rallevik.driver2.model.TargetLocationModel;
import com.rallevik.driver2.speech.VoiceDialog;
import com.rallevik.driver2.utils.Preferences;
import com.rallevik.driver2.widget.InviteCodeDialog;
import com.rallevik.driver2.widget.KeyboardInputDialog;
import com.rallevik.driver2.widget.RecognizerResultDialog;
import com.rallevik.driver2.widget.SearchPoiResultDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: MainActivity's screen against the backend stand-in, one test per job. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private final backend.Backend server = TestSupport.server();
	private final DriverApplication app = (DriverApplication) RuntimeEnvironment.getApplication();
	private MainActivity main;

	@After
	public void stopPolling() {
		// stopRun is called only while the meter handle is set; tests that stopped already, or
		// never started, skip it.
		if (main != null && JNIUtil.s_handle != 0) {
			main.stopRun();
		}
	}

	private void home(String uid) {
		// Writes the home into the driver's backend record; a MainActivity opened afterwards loads
		// it.
		server.setDriver(uid, "home", "北京站");
		server.setDriver(uid, "homelat", "39.909");
		server.setDriver(uid, "homelng", "116.434");
	}

	private void operate(String uid) {
		click(main, R.id.meter, R.id.lay_meter_switch);
		await("operating", () -> "on".equals(server.dutyState(uid))
				&& in(main, R.id.passenger_one, R.id.iv_pass_num).isEnabled());
	}

	private static int imageOf(View view) {
		// Compares icons by the resource id their drawable came from, not by pixels.
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	private static int gpsListeners() {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService("location");
		// Counts GPS provider listeners only; starting adds one and stopping removes it.
		return shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size();
	}

	private static void toastIs(String expected) {
		await("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Types into a search dialog and picks the first place found. */
	private static void pick(Dialog dialog, int input, int list, String keyword) {
		// An input of 0 means the dialog already has its list, as the voice dialogs do, so nothing
		// is typed.
		if (input != 0) {
			((EditText) dialog.findViewById(input)).setText(keyword);
		}
		ListView places = (ListView) dialog.findViewById(list);
		// Waits for at least one row before clicking position 0.
		await("places for " + keyword, () -> places.getAdapter().getCount() > 0);
		shadowOf(places).performItemClick(0);
	}

	@Test
	public void opensWithRuleAndHomeFromServer() {
		String uid = TestSupport.signIn();
		main = TestSupport.main().get();
		assertEquals("北京标准", text(main, R.id.meter, R.id.tv_meter_city));
		assertEquals("13.00/2.30", text(main, R.id.meter, R.id.tv_meter_price));
		assertEquals(main.getString(R.string.run), text(main, R.id.meter, R.id.tv_meter_switch));
		await("no home: the enter icon", () -> in(main, R.id.lay_setting_home_state).getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.home_enter, imageOf(in(main, R.id.iv_setting_home_active)));

		home(uid);
		// A fresh MainActivity is needed to load the home just stored.
		main = TestSupport.main().get();
		await("the home labels",
				() -> "北京站".equals(text(main, R.id.lay_setting_home_modify, R.id.tv_setting_home_go_addr)));
		assertEquals("北京站", text(main, R.id.tv_setting_home_addr));
		assertEquals(View.VISIBLE, in(main, R.id.lay_setting_home_modify).getVisibility());
	}

	@Test
	public void menuTogglesAndOpensItsEntries() {
		TestSupport.signIn();
		main = TestSupport.main().get();
		int[] pages = { R.id.layout_setting_user, R.id.layout_setting_account, R.id.layout_setting_bill,
				R.id.layout_setting_taximeter, R.id.layout_setting_service_procol, R.id.layout_setting_usehelp };
		// Each entry starts SettingDetailActivity with its position in pages, 0 to 5, as the page
		// extra and closes the menu, which the next pass checks.
		for (int page = 0; page < pages.length; page++) {
			assertFalse(in(main, R.id.layout_setting_user).isShown());
			click(main, R.id.iv_main_set);
			assertTrue(in(main, R.id.layout_setting_user).isShown());
			click(main, pages[page]);
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(SettingDetailActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(page, intent.getIntExtra("page", -1));
		}
		click(main, R.id.iv_main_set);
		click(main, R.id.layout_setting_recommend);
		assertEquals("推荐暂未开通", ShadowToast.getTextOfLatestToast());

		click(main, R.id.tv_setting_customer_service); // the number the launch stored
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4006100131", call.getDataString());
		// With the stored number cleared, the same entry shows a toast instead of calling.
		new Preferences(app).setServicePhone(null);
		click(main, R.id.tv_setting_customer_service);
		assertEquals("客服暂未开通", ShadowToast.getTextOfLatestToast());

		// checkActivities(true) makes starting an intent that nothing resolves fail, so the first
		// click finds no market app, toasts and leaves the menu open.
		shadowOf(app).checkActivities(true);
		click(main, R.id.tv_setting_evaluate);
		assertEquals(main.getString(R.string.market_toast), ShadowToast.getTextOfLatestToast());
		assertTrue("stays open over the toast", in(main, R.id.layout_setting_user).isShown());
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + main.getPackageName()));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "com.example.store";
		store.activityInfo.name = "Store";
		// With a resolver for the market link, the second click starts it and the menu closes.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
		click(main, R.id.tv_setting_evaluate);
		assertEquals(market.getData(), shadowOf(main).getNextStartedActivity().getData());
		assertFalse(in(main, R.id.layout_setting_user).isShown());
	}

	@Test
	public void startNeedsAValidInviteCodeThenRunsMeterGpsAndListener() {
		// needinvite 1 makes the driver enter an invite code before operating; the receipt of 25
		// is the income shown later.
		String uid = TestSupport.signIn("needinvite", "1");
		server.addReceipt(uid, System.currentTimeMillis(), 25, true);
		main = TestSupport.main().get();
		int listeners = gpsListeners();
		click(main, R.id.meter, R.id.lay_meter_switch);
		InviteCodeDialog invite = dialog(InviteCodeDialog.class);
		// The meter handle stays 0 until a code is accepted.
		assertEquals(0, JNIUtil.s_handle);
		((EditText) invite.findViewById(R.id.et_invite_code)).setText("NOPE");
		invite.findViewById(R.id.tv_post_invite_code_btn).performClick();
		// A rejected code keeps the dialog open and shows the failure toast.
		toastIs(main.getString(R.string.check_invite_failed));
		assertTrue(invite.isShowing());

		((EditText) invite.findViewById(R.id.et_invite_code)).setText("RV2014");
		invite.findViewById(R.id.tv_post_invite_code_btn).performClick();
		await("operating", () -> "on".equals(server.dutyState(uid)) && !invite.isShowing()
				&& main.getString(R.string.runing).equals(text(main, R.id.meter, R.id.tv_meter_switch)));
		assertNotEquals(0, JNIUtil.s_handle);
		assertEquals(listeners + 1, gpsListeners());
		await("today's income", () -> "25".equals(text(main, R.id.meter, R.id.tv_meter_income_money)));
		assertEquals(main.getString(R.string.day_income), text(main, R.id.meter, R.id.tv_meter_income_lable));
		assertTrue(in(main, R.id.passenger_three, R.id.iv_pass_num).isEnabled());
		// A ride request queues an event; the count falling to 0 proves the listener is polling.
		server.requestRide(uid, "国贸");
		await("the listener polls /l", () -> server.pendingEvents(uid) == 0);
	}

	@Test
	public void startWithGpsOffKeepsTheMeterRunning() {
		String uid = TestSupport.signIn();
		main = TestSupport.main().get();
		TestSupport.gpsEnabled(false);
		operate(uid);
		// GPS was off before operating; two idle seconds run the GPS loop twice and the switch
		// still reads running.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the meter's once-a-second GPS loop
		assertEquals(main.getString(R.string.runing), text(main, R.id.meter, R.id.tv_meter_switch));
	}

	@Test
	public void stopIsRefusedWithAPassengerOtherwiseReleasesEverything() throws InterruptedException {
		String uid = TestSupport.signIn();
		home(uid);
		main = TestSupport.main().get();
		int listeners = gpsListeners();
		operate(uid);
		String passer = server.requestRide(uid, "国贸");
		await("the offer", () -> in(main, R.id.pickup_toast).getVisibility() == View.VISIBLE);
		click(main, R.id.pickup_toast, R.id.tv_pickup);
		await("the seat taken", () -> server.orderOf(passer) != null && main.isHavePassenger());
		click(main, R.id.iv_setting_home_go); // heading home with the passenger shows the switch again
		await("the go-home run", () -> "home".equals(server.dutyState(uid))
				&& in(main, R.id.meter, R.id.lay_meter_switch).getVisibility() == View.VISIBLE);
		click(main, R.id.meter, R.id.lay_meter_switch);
		// Stopping with a passenger aboard is refused by toast, and the duty stays home.
		assertEquals(main.getString(R.string.stop_operation_toast), ShadowToast.getTextOfLatestToast());
		assertEquals("home", server.dutyState(uid));

		server.cancel(server.orderOf(passer));
		await("the seat freed", () -> !main.isHavePassenger());
		click(main, R.id.meter, R.id.lay_meter_switch);
		await("stopped", () -> "off".equals(server.dutyState(uid))
				&& main.getString(R.string.run).equals(text(main, R.id.meter, R.id.tv_meter_switch)));
		// Stopping releases the meter handle and the GPS listener, disables the seats and shows
		// the rule again.
		assertEquals(0, JNIUtil.s_handle);
		assertEquals(listeners, gpsListeners());
		assertFalse(in(main, R.id.passenger_one, R.id.iv_pass_num).isEnabled());
		assertEquals(View.VISIBLE, in(main, R.id.meter, R.id.lay_meter_rule).getVisibility());
		// The sleeps are real time because polling runs off the main looper; a request made after
		// the last poll stays pending, so the count stays at 1.
		Thread.sleep(1200); // a poll already on its way lands
		server.requestRide(uid, "王府井");
		Thread.sleep(2200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("no more polls", 1, server.pendingEvents(uid));
	}

	@Test
	public void firstHomeAddressStartsTheGoHomeRunWhichTheHomeIconStops() {
		String uid = TestSupport.signIn("needinvite", "1");
		main = TestSupport.main().get();
		// With no home stored, the home icon opens the keyboard search; the picked place then asks
		// for an invite code because of needinvite.
		click(main, R.id.iv_setting_home_active);
		pick(showing(KeyboardInputDialog.class), R.id.et_keyboard_input_content, R.id.lv_keyboard_input_result, "国贸");
		InviteCodeDialog invite = dialog(InviteCodeDialog.class);
		((EditText) invite.findViewById(R.id.et_invite_code)).setText("688688");
		invite.findViewById(R.id.tv_post_invite_code_btn).performClick();
		// The accepted code starts the go-home run at once: duty home, the active icon and a meter
		// handle.
		await("the go-home run", () -> "home".equals(server.dutyState(uid))
				&& imageOf(in(main, R.id.iv_setting_home_active)) == R.drawable.home_active);
		assertEquals("国贸", server.home(uid));
		assertEquals("国贸", text(main, R.id.tv_setting_home_addr));
		assertEquals("国贸", text(main, R.id.tv_setting_home_go_addr));
		assertEquals(View.VISIBLE, in(main, R.id.meter, R.id.iv_meter_home).getVisibility());
		assertNotEquals(0, JNIUtil.s_handle);

		click(main, R.id.iv_setting_home_active);
		// The same icon ends the run and releases the meter handle.
		await("stopped", () -> "off".equals(server.dutyState(uid)) && JNIUtil.s_handle == 0);
		assertEquals(View.VISIBLE, in(main, R.id.lay_setting_home_modify).getVisibility());
		assertEquals(View.GONE, in(main, R.id.meter, R.id.iv_meter_home).getVisibility());
	}

	@Test
	public void ruleChangeRefreshesTheLabelAndRebuildsTheRunningMeter() {
		String uid = TestSupport.signIn();
		main = TestSupport.main().get();
		operate(uid);
		// The rate read for arguments 0 and 1 goes from 1.0 to 0.9 after the broadcast, so the
		// running meter is rebuilt and not just relabelled.
		assertEquals(1.0, JNIUtil._CarSharingMeter_GetRateOfPassenger(JNIUtil.s_handle, 0, 1), 0);
		app.setModel(app.getTaxiMeterList().get(1));
		app.sendBroadcast(new Intent("com.rallevik.driver.taximeterchanged"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("北京合乘优惠", text(main, R.id.meter, R.id.tv_meter_city));
		assertEquals(0.9, JNIUtil._CarSharingMeter_GetRateOfPassenger(JNIUtil.s_handle, 0, 1), 0);
	}

	@Test
	public void backIsRefusedWhileOperatingElseASecondPressWithinFiveSecondsFinishes() {
		String uid = TestSupport.signIn();
		main = TestSupport.main().get();
		operate(uid);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// While operating, back is consumed and refused with a toast.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("请停止运营后再退出", ShadowToast.getTextOfLatestToast());
		click(main, R.id.meter, R.id.lay_meter_switch);
		await("stopped", () -> !main.getString(R.string.runing).equals(text(main, R.id.meter, R.id.tv_meter_switch)));

		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
		// Six seconds is past the five-second window, so the next press counts as a first press
		// again and does not finish; the one right after it does.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void voiceSearchGoesFromPhrasesToPlacesToTheCallback() {
		TestSupport.signIn();
		main = TestSupport.main().get();
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.serviceInfo = new ServiceInfo();
		recognizer.serviceInfo.packageName = "com.example.speech";
		recognizer.serviceInfo.name = "Recognizer";
		// Registering a recognition service lets the device offer a speech recognizer to the voice
		// dialog.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE),
				recognizer);
		TargetLocationModel[] chosen = new TargetLocationModel[1];
		main.showVoiceDialog((ok, place) -> chosen[0] = place);
		assertTrue(showing(VoiceDialog.class) != null);

		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("国贸", "故宫")));
		// Two phrases make a two-row list; the first phrase is searched and the first place found
		// goes to the callback.
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
		shadowOf(Looper.getMainLooper()).idle();
		RecognizerResultDialog phrases = showing(RecognizerResultDialog.class);
		assertEquals(2, ((ListView) phrases.findViewById(R.id.lv_recognizer_result)).getAdapter().getCount());
		pick(phrases, 0, R.id.lv_recognizer_result, "国贸");
		pick(showing(SearchPoiResultDialog.class), 0, R.id.lv_poi_search_result, "国贸");
		assertEquals("国贸", chosen[0].getName());
		assertEquals(39.915, chosen[0].getLat(), 1e-9);
	}
}
