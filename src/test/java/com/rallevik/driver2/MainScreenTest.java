package com.rallevik.driver2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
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
import android.widget.TextView;

import com.rallevik.driver.utils.JNIUtil;
import com.rallevik.driver2.model.CityModel;
import com.rallevik.driver2.model.CityPriceRulesModel;
import com.rallevik.driver2.model.TargetLocationModel;
import com.rallevik.driver2.model.TaxiMeterModel;
import com.rallevik.driver2.net.GetCityPriceRulesRequest;
import com.rallevik.driver2.speech.VoiceDialog;
import com.rallevik.driver2.utils.Preferences;
import com.rallevik.driver2.widget.InviteCodeDialog;
import com.rallevik.driver2.widget.KeyboardInputDialog;
import com.rallevik.driver2.widget.RecognizerResultDialog;
import com.rallevik.driver2.widget.SearchPoiResultDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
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
		if (main != null && JNIUtil.s_handle != 0) {
			main.stopRun2();
		}
	}

	/** A registered driver in Beijing, logged in as the launcher leaves the app (city, price rules, a GPS fix). */
	private String login(boolean needsInvite) {
		String uid = server.addDriver("13900001111", "京B54321", needsInvite, true);
		app.setUserId(uid);
		app.setDpi("480x800");
		CityModel city = new CityModel();
		city.setCityCode("131");
		app.setCityModel(city);
		new GetCityPriceRulesRequest((ok, rules) -> {
			ArrayList<TaxiMeterModel> meters = new ArrayList<TaxiMeterModel>();
			for (CityPriceRulesModel rule : rules) {
				TaxiMeterModel meter = new TaxiMeterModel();
				meter.setPriceRule(rule);
				meters.add(meter);
			}
			app.setTaxiMeterList(meters);
		}, uid).start();
		TestSupport.gpsEnabled(true);
		TestSupport.fix(39.915, 116.404, 0);
		await("price rules and a position", () -> app.getTaxiMeterList() != null && app.getCurrentLocation() != null);
		return uid;
	}

	private void home(String uid) {
		server.setDriver(uid, "home", "北京站");
		server.setDriver(uid, "homelat", "39.909");
		server.setDriver(uid, "homelng", "116.434");
	}

	private void open() {
		MyService service = Robolectric.setupService(MyService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class),
				service.onBind(null));
		main = Robolectric.setupActivity(MainActivity.class);
	}

	private void operate(String uid) {
		click(R.id.meter, R.id.lay_meter_switch);
		await("operating", () -> "on".equals(server.dutyState(uid)) && main.findViewById(R.id.passenger_one)
				.findViewById(R.id.iv_pass_num).isEnabled());
	}

	private static void await(String what, BooleanSupplier condition) {
		TestSupport.await(what, 20000, condition);
	}

	private View view(int id) {
		return main.findViewById(id);
	}

	private View in(int panel, int id) {
		return view(panel).findViewById(id);
	}

	private String text(int panel, int id) {
		return ((TextView) in(panel, id)).getText().toString();
	}

	private void click(int panel, int id) {
		in(panel, id).performClick();
	}

	private static int imageOf(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	private static <T extends Dialog> T showing(Class<T> type) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(dialog) && dialog.isShowing()) {
				return type.cast(dialog);
			}
		}
		return null;
	}

	private static int gpsListeners() {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService("location");
		return shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size();
	}

	private static void toastIs(String expected) {
		await("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Types into a search dialog and picks the first place found. */
	private static void pick(Dialog dialog, int input, int list, String keyword) {
		if (input != 0) {
			((EditText) dialog.findViewById(input)).setText(keyword);
		}
		ListView places = (ListView) dialog.findViewById(list);
		await("places for " + keyword, () -> places.getAdapter().getCount() > 0);
		shadowOf(places).performItemClick(0);
	}

	@Test
	public void opensWithRuleAndHomeFromServer() {
		String uid = login(false);
		open();
		assertEquals("北京标准", text(R.id.meter, R.id.tv_meter_city));
		assertEquals("13.00/2.30", text(R.id.meter, R.id.tv_meter_price));
		assertEquals(main.getString(R.string.run), text(R.id.meter, R.id.tv_meter_switch));
		await("no home: the enter icon", () -> view(R.id.lay_setting_home_state).getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.home_enter, imageOf(view(R.id.iv_setting_home_active)));

		home(uid);
		open();
		await("the home labels", () -> "北京站".equals(text(R.id.lay_setting_home_modify, R.id.tv_setting_home_go_addr)));
		assertEquals("北京站", ((TextView) view(R.id.tv_setting_home_addr)).getText().toString());
		assertEquals(View.VISIBLE, view(R.id.lay_setting_home_modify).getVisibility());
	}

	@Test
	public void menuTogglesAndOpensItsEntries() {
		login(false);
		open();
		int[] pages = { R.id.layout_setting_user, R.id.layout_setting_account, R.id.layout_setting_bill,
				R.id.layout_setting_taximeter, R.id.layout_setting_service_procol, R.id.layout_setting_usehelp };
		for (int page = 0; page < pages.length; page++) {
			assertFalse(view(R.id.layout_setting_user).isShown());
			view(R.id.iv_main_set).performClick();
			assertTrue(view(R.id.layout_setting_user).isShown());
			view(pages[page]).performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(SettingDetailActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(page, intent.getIntExtra("page", -1));
		}
		view(R.id.iv_main_set).performClick();
		view(R.id.layout_setting_recommend).performClick();
		assertEquals("推荐暂未开通", ShadowToast.getTextOfLatestToast());

		view(R.id.tv_setting_customer_service).performClick();
		assertEquals("客服暂未开通", ShadowToast.getTextOfLatestToast());
		new Preferences(app).setServicePhone("4006100131");
		view(R.id.tv_setting_customer_service).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4006100131", call.getDataString());

		shadowOf(app).checkActivities(true);
		view(R.id.tv_setting_evaluate).performClick();
		assertEquals(main.getString(R.string.market_toast), ShadowToast.getTextOfLatestToast());
		assertTrue("stays open over the toast", view(R.id.layout_setting_user).isShown());
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + main.getPackageName()));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "com.example.store";
		store.activityInfo.name = "Store";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
		view(R.id.tv_setting_evaluate).performClick();
		assertEquals(market.getData(), shadowOf(main).getNextStartedActivity().getData());
		assertFalse(view(R.id.layout_setting_user).isShown());
	}

	@Test
	public void startNeedsAValidInviteCodeThenRunsMeterGpsAndListener() {
		String uid = login(true);
		server.addReceipt(uid, System.currentTimeMillis(), 25, true);
		open();
		int listeners = gpsListeners();
		click(R.id.meter, R.id.lay_meter_switch);
		await("the invite dialog", () -> showing(InviteCodeDialog.class) != null);
		InviteCodeDialog invite = showing(InviteCodeDialog.class);
		assertEquals(0, JNIUtil.s_handle);
		((EditText) invite.findViewById(R.id.et_invite_code)).setText("NOPE");
		invite.findViewById(R.id.tv_post_invite_code_btn).performClick();
		toastIs(main.getString(R.string.check_invite_failed));
		assertTrue(invite.isShowing());

		((EditText) invite.findViewById(R.id.et_invite_code)).setText("RV2014");
		invite.findViewById(R.id.tv_post_invite_code_btn).performClick();
		await("operating", () -> "on".equals(server.dutyState(uid)) && !invite.isShowing()
				&& main.getString(R.string.runing).equals(text(R.id.meter, R.id.tv_meter_switch)));
		assertNotEquals(0, JNIUtil.s_handle);
		assertEquals(listeners + 1, gpsListeners());
		await("today's income", () -> "25".equals(text(R.id.meter, R.id.tv_meter_income_money)));
		assertEquals(main.getString(R.string.day_income), text(R.id.meter, R.id.tv_meter_income_lable));
		assertTrue(in(R.id.passenger_three, R.id.iv_pass_num).isEnabled());
		server.requestRide(uid, "国贸");
		await("the listener polls /l", () -> server.pendingEvents(uid) == 0);
	}

	@Test
	public void stopIsRefusedWithAPassengerOtherwiseReleasesEverything() throws InterruptedException {
		String uid = login(false);
		home(uid);
		open();
		int listeners = gpsListeners();
		operate(uid);
		String passer = server.requestRide(uid, "国贸");
		await("the offer", () -> view(R.id.pickup_toast).getVisibility() == View.VISIBLE);
		click(R.id.pickup_toast, R.id.tv_pickup);
		await("the seat taken", () -> server.orderOf(passer) != null && main.isHavePassenger());
		view(R.id.iv_setting_home_go).performClick(); // heading home with the passenger shows the switch again
		await("the go-home run", () -> "home".equals(server.dutyState(uid))
				&& in(R.id.meter, R.id.lay_meter_switch).getVisibility() == View.VISIBLE);
		click(R.id.meter, R.id.lay_meter_switch);
		assertEquals(main.getString(R.string.stop_operation_toast), ShadowToast.getTextOfLatestToast());
		assertEquals("home", server.dutyState(uid));

		server.cancel(server.orderOf(passer));
		await("the seat freed", () -> !main.isHavePassenger());
		click(R.id.meter, R.id.lay_meter_switch);
		await("stopped", () -> "off".equals(server.dutyState(uid))
				&& main.getString(R.string.run).equals(text(R.id.meter, R.id.tv_meter_switch)));
		assertEquals(0, JNIUtil.s_handle);
		assertEquals(listeners, gpsListeners());
		assertFalse(in(R.id.passenger_one, R.id.iv_pass_num).isEnabled());
		assertEquals(View.VISIBLE, in(R.id.meter, R.id.lay_meter_rule).getVisibility());
		Thread.sleep(1200); // a poll already on its way lands
		server.requestRide(uid, "王府井");
		Thread.sleep(2200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("no more polls", 1, server.pendingEvents(uid));
	}

	@Test
	public void firstHomeAddressStartsTheGoHomeRunWhichTheHomeIconStops() {
		String uid = login(true);
		open();
		view(R.id.iv_setting_home_active).performClick();
		pick(showing(KeyboardInputDialog.class), R.id.et_keyboard_input_content, R.id.lv_keyboard_input_result, "国贸");
		await("the invite dialog", () -> showing(InviteCodeDialog.class) != null);
		InviteCodeDialog invite = showing(InviteCodeDialog.class);
		((EditText) invite.findViewById(R.id.et_invite_code)).setText("688688");
		invite.findViewById(R.id.tv_post_invite_code_btn).performClick();
		await("the go-home run", () -> "home".equals(server.dutyState(uid))
				&& imageOf(view(R.id.iv_setting_home_active)) == R.drawable.home_active);
		assertEquals("国贸", server.home(uid));
		assertEquals("国贸", ((TextView) view(R.id.tv_setting_home_addr)).getText().toString());
		assertEquals("国贸", ((TextView) view(R.id.tv_setting_home_go_addr)).getText().toString());
		assertEquals(View.VISIBLE, in(R.id.meter, R.id.iv_meter_home).getVisibility());
		assertNotEquals(0, JNIUtil.s_handle);

		view(R.id.iv_setting_home_active).performClick();
		await("stopped", () -> "off".equals(server.dutyState(uid)) && JNIUtil.s_handle == 0);
		assertEquals(View.VISIBLE, view(R.id.lay_setting_home_modify).getVisibility());
		assertEquals(View.GONE, in(R.id.meter, R.id.iv_meter_home).getVisibility());
	}

	@Test
	public void ruleChangeRefreshesTheLabelAndRebuildsTheRunningMeter() {
		String uid = login(false);
		open();
		operate(uid);
		assertEquals(1.0, JNIUtil._CarSharingMeter_GetRateOfPassenger(JNIUtil.s_handle, 0, 1), 0);
		app.setModel(app.getTaxiMeterList().get(1));
		app.sendBroadcast(new Intent("com.rallevik.driver.taximeterchanged"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("北京合乘优惠", text(R.id.meter, R.id.tv_meter_city));
		assertEquals(0.9, JNIUtil._CarSharingMeter_GetRateOfPassenger(JNIUtil.s_handle, 0, 1), 0);
	}

	@Test
	public void backIsRefusedWhileOperatingElseASecondPressWithinFiveSecondsFinishes() {
		String uid = login(false);
		open();
		operate(uid);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("请停止运营后再退出", ShadowToast.getTextOfLatestToast());
		click(R.id.meter, R.id.lay_meter_switch);
		await("stopped", () -> !main.getString(R.string.runing).equals(text(R.id.meter, R.id.tv_meter_switch)));

		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void voiceSearchGoesFromPhrasesToPlacesToTheCallback() {
		login(false);
		open();
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.serviceInfo = new ServiceInfo();
		recognizer.serviceInfo.packageName = "com.example.speech";
		recognizer.serviceInfo.name = "Recognizer";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE),
				recognizer);
		TargetLocationModel[] chosen = new TargetLocationModel[1];
		main.showVoiceDialog((ok, place) -> chosen[0] = place);
		assertTrue(showing(VoiceDialog.class) != null);

		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("国贸", "故宫")));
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
