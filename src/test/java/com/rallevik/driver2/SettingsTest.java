/*
 * Drives SettingDetailActivity, opened with a "page" extra from 0 to 5, through each page's job
 * against the Backend server, and checks both what the screens show and what the server stores
 * afterwards. Each test first signs a driver in through the launcher chain in TestSupport, so the
 * application already holds the driver info, meter list and city before a page is opened. Screens
 * that a page starts are caught as intents with started and then built with open or next. Results
 * between activities are fed back by hand through the shadow's receiveResult, since no real
 * activity stack runs. Asynchronous replies are waited for with await, which idles the main
 * looper.
 */
package com.rallevik.driver2;

import static com.rallevik.driver2.TestSupport.await;
import static com.rallevik.driver2.TestSupport.camera;
import static com.rallevik.driver2.TestSupport.develop;
import static com.rallevik.driver2.TestSupport.dialog;
import static com.rallevik.driver2.TestSupport.next;
import static com.rallevik.driver2.TestSupport.open;
import static com.rallevik.driver2.TestSupport.started;
import static com.rallevik.driver2.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rallevik.driver2.utils.Util;
import com.rallevik.driver2.widget.ReceiveCarpoolDialog;
import com.rallevik.driver2.widget.SelectDialog;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Issue 8: the settings pager and the screens it opens, against the backend stand-in; one test per job. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Started once per JVM, so data from earlier tests stays on it; each test signs in a new
	 * driver and works only under that id.
	 */
	private Backend server;
	/**
	 * Set by each test's sign-in; the key under which the server's driver record is read and
	 * changed.
	 */
	private String userId;
	private DriverApplication app;

	@Before
	public void setUp() {
		server = TestSupport.server();
		app = (DriverApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * Builds and fully sets up the settings screen at the given pager page directly, without going
	 * through the app's own navigation.
	 */
	private Activity settings(int page) {
		return open(new Intent(app, SettingDetailActivity.class).putExtra("page", page));
	}

	/**
	 * The view's drawable must be a BitmapDrawable; any other drawable type makes the cast throw
	 * ClassCastException.
	 */
	private static int pixel(View image, int x, int y) {
		return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getPixel(x, y);
	}

	/**
	 * For each of the six pages, the pager must open at that page, and only the dot at that index
	 * may have the colour 0xFFFAFAFA at (8, 8). Then the menu icon must start MainActivity and
	 * finish the settings screen.
	 */
	@Test
	public void opensAtEachPageWithItsDotAndMenuGoesToMain() {
		userId = TestSupport.signIn();
		for (int page = 0; page < 6; page++) {
			Activity a = settings(page);
			ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
			ViewGroup dots = (ViewGroup) a.findViewById(R.id.lay_bottom_viewpager_group);
			// The pager attaches its page views asynchronously, so the current item and the dots
			// are checked only after a child exists.
			await("page shown", () -> pager.getChildCount() > 0);
			assertEquals(page, pager.getCurrentItem());
			for (int i = 0; i < 6; i++) {
				assertEquals("dot " + i + " on page " + page, i == page, pixel(dots.getChildAt(i), 8, 8) == 0xFFFAFAFA);
			}
		}
		Activity a = settings(3);
		a.findViewById(R.id.iv_settings_menu).performClick();
		started(MainActivity.class);
		assertTrue(a.isFinishing());
	}

	/**
	 * The carplate page shows the stored plate and licence, and its title button opens
	 * ModifyRegisterActivity. There the plate is split into a head and the rest, and submit is
	 * enabled only after a change and while the plate is not empty. After the upload the server
	 * holds the new plate and a new image, and the app comes back to page 0.
	 */
	@Test
	public void carplatePageEditsPlateAndPhotosUntilAuthenticated() throws IOException {
		userId = TestSupport.signIn();
		Activity a = settings(0);
		assertEquals("京A12345", text(a, R.id.tv_lay_set_carplate));
		assertEquals(0xFF808080, pixel(a.findViewById(R.id.iv_lay_set_license), 1, 1));
		a.findViewById(R.id.lay_set_title).findViewById(R.id.common_title_right).performClick();

		// Built from the intent the carplate page started, so every extra the page passed reaches
		// ModifyRegisterActivity.
		ActivityController<ModifyRegisterActivity> modify = Robolectric.buildActivity(ModifyRegisterActivity.class,
				started(ModifyRegisterActivity.class)).setup();
		// retake the licence: the camera app turns the device, so the screen is made anew before the picture comes back
		Intent camera = camera(modify.get(), R.id.iv_modify_register_license);
		modify.recreate();
		Activity m = modify.get();
		View submit = m.findViewById(R.id.modify_register_title).findViewById(R.id.common_title_right);
		TextView head = (TextView) m.findViewById(R.id.tv_modify_register_carplate_head);
		assertEquals("京", head.getText().toString());
		assertEquals("A12345", text(m, R.id.et_modify_register_carplate));
		assertFalse(submit.isEnabled());
		// With no crop app resolvable, the code reads the camera's file itself.
		develop(m, camera, null);
		head.performClick();
		GridView heads = (GridView) dialog(SelectDialog.class).findViewById(R.id.gv_carplate_head);
		// The third head in the grid; the assertion below expects 沪 there.
		heads.performItemClick(null, 2, 2);
		assertEquals("沪", head.getText().toString());
		EditText plate = (EditText) m.findViewById(R.id.et_modify_register_carplate);
		plate.setText("B54321");
		assertTrue(submit.isEnabled());
		m.findViewById(R.id.iv_modify_register_carplate_del).performClick();
		// Submit turns off as soon as the plate field is emptied by its delete icon, even though
		// the head and the licence photo were already changed.
		assertFalse("cleared plate", submit.isEnabled());
		plate.setText("B54321");
		// a crop app that answers without the picture changes nothing
		develop(m, camera(m, R.id.iv_modify_register_qualification), new Intent().putExtra("outputX", 266));
		// Still enabled from the earlier head, plate and licence changes.
		assertTrue(submit.isEnabled());
		// Read before submitting, so that the check after the upload proves the image was replaced
		// and not merely present.
		String oldLicence = server.driver(userId, "image");
		submit.performClick();
		// The modify screen finishes only once the server has answered the upload.
		await("the upload", m::isFinishing);
		assertEquals("沪B54321", server.driver(userId, "carplate"));
		assertNotEquals(oldLicence, server.driver(userId, "image"));
		// After saving, the modify screen sends the driver back to settings with a new intent on
		// page 0.
		Intent back = started(SettingDetailActivity.class);
		assertEquals(0, back.getIntExtra("page", -1));
		Activity b = open(back);
		assertEquals("沪B54321", text(b, R.id.tv_lay_set_carplate));
		// the retaken photo, scaled for this 480x800 screen (the server's pictures are 64x64)
		Bitmap shown = ((BitmapDrawable) ((ImageView) b.findViewById(R.id.iv_lay_set_license)).getDrawable()).getBitmap();
		assertEquals(410, shown.getWidth());

		// the platform authenticates the driver: the screen's refresh brings it, and pages built later offer no edit
		server.setDriver(userId, "isauth", "1");
		// This screen's pages were built before the refresh turned isAuth on; opening it only
		// starts that refresh.
		settings(0);
		await("the driver info refreshed", () -> app.getDriverInfo().isAuth());
		View edit = settings(0).findViewById(R.id.lay_set_title).findViewById(R.id.common_title_right);
		assertFalse(edit.isEnabled());
		// Cleared so that the null check below sees only what the click itself starts, not intents
		// left by earlier steps.
		shadowOf(app).clearNextStartedActivities();
		edit.performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * Signs in with a three-character name, a bank and a card number stored on the server. The
	 * account page shows the name masked down to its last character, for example "**丰". The modify
	 * screen picks a bank from the bank list and posts bank and card. The name must reach the
	 * server unchanged.
	 */
	@Test
	public void accountPageChangesBankThroughTheBankList() {
		userId = TestSupport.signIn("name", "张三丰", "bank", "工商银行", "cardno", "6222020200112233");
		Activity a = settings(1);
		assertEquals("**丰", text(a, R.id.tv_setting_detail_name));
		assertEquals("工商银行", text(a, R.id.tv_setting_detail_bank));
		// The expected value goes through the same Util.hideCardNo the screen uses, so the test is
		// bound to that masking rather than to a fixed string.
		assertEquals(Util.hideCardNo("6222020200112233"), text(a, R.id.tv_setting_detail_cardno));
		a.findViewById(R.id.bt_setting_detail_modify).performClick();

		Activity m = next(ModifyBankInfoActivity.class);
		assertEquals("工商银行", text(m, R.id.tv_modify_bank));
		m.findViewById(R.id.tv_modify_bank).performClick();
		// The bank list is started for a result, so its intent comes from the modify activity's
		// for-result queue and not from the application's.
		Intent request = shadowOf(m).getNextStartedActivityForResult().intent;
		Activity banks = open(request);
		GridView grid = (GridView) banks.findViewById(R.id.gv_banklist);
		// The grid gets its adapter only after the server's bank list arrives, and that list holds
		// six banks.
		await("the banks", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
		View item = grid.getAdapter().getView(1, null, grid);
		assertEquals("建设银行", text(item, R.id.tv_bank_item_name));
		assertEquals(0xFF0066B3, pixel(item.findViewById(R.id.iv_bank_item), 1, 1));
		grid.performItemClick(item, 1, 1);
		assertTrue(banks.isFinishing());
		// The bank list set its result before finishing. The same request intent, result code and
		// data are replayed into the modify screen by hand.
		shadowOf(m).receiveResult(request, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
		assertEquals("建设银行", text(m, R.id.tv_modify_bank));
		((EditText) m.findViewById(R.id.et_modify_cardno)).setText("6217000011112222");
		m.findViewById(R.id.bt_modify_submit).performClick();
		await("the bank data posted", m::isFinishing);
		assertEquals("建设银行", server.driver(userId, "bank"));
		assertEquals("6217000011112222", server.driver(userId, "cardno"));
		assertEquals("张三丰", server.driver(userId, "name"));
		Intent back = started(SettingDetailActivity.class);
		assertEquals(1, back.getIntExtra("page", -1));
		Activity b = open(back);
		assertEquals("建设银行", text(b, R.id.tv_setting_detail_bank));
		assertEquals(Util.hideCardNo("6217000011112222"), text(b, R.id.tv_setting_detail_cardno));
	}

	/**
	 * Three receipts are stored: two in the current month (30.5 one second ago, 12 now) and one of
	 * 20 forty days earlier. The bill list is a flat tree of month, day and receipt rows. The
	 * current month's day opens by itself, and clicks expand or collapse rows. Clicking a receipt
	 * opens BillInfoActivity, which can share a picture of it.
	 */
	@Test
	public void billTreeExpandsCollapsesAndSharesAReceipt() {
		userId = TestSupport.signIn();
		long now = System.currentTimeMillis();
		String receipt = server.addReceipt(userId, now - 1000, 30.5, false);
		server.addReceipt(userId, now, 12, true);
		server.addReceipt(userId, now - 40L * 24 * 3600 * 1000, 20, true);
		Activity a = settings(2);
		ListView bill = (ListView) a.findViewById(R.id.lv_set_bill_list);
		// the current month's half opens by itself with its day (today)
		await("the month tree", () -> bill.getAdapter().getCount() == 3);
		// The expected 43, and 31 for the receipt row below, match the current month's 42.5 total
		// and the 30.5 receipt rounded to whole units.
		assertEquals("43", text(bill.getAdapter().getView(0, null, bill), R.id.tv_bill_month_count));
		View day = bill.getAdapter().getView(1, null, bill);
		assertEquals("今天", text(day, R.id.tv_bill_day_date));
		bill.performItemClick(day, 1, 1);
		bill.performItemClick(null, 2, 2); // the older half opens before the day's receipts are in
		// Rows are then: current month, today, its two receipts, the older month, and that month's
		// day, six in all.
		await("the day's receipts and the older half's day", () -> bill.getAdapter().getCount() == 6);
		assertEquals("31", text(bill.getAdapter().getView(2, null, bill), R.id.tv_bill_hour_money));
		assertNotNull(bill.getAdapter().getView(4, null, bill).findViewById(R.id.tv_bill_month_date));
		assertNotNull(bill.getAdapter().getView(5, null, bill).findViewById(R.id.tv_bill_day_date));
		// Collapsing drops today's two receipt rows at once, so no wait is needed for the count of
		// 4.
		bill.performItemClick(null, 1, 1);
		assertEquals(4, bill.getAdapter().getCount());
		bill.performItemClick(null, 1, 1);
		// Expanding again needs a wait, because the receipt rows come back asynchronously.
		await("the day's receipts again", () -> bill.getAdapter().getCount() == 6);
		// Position 2 is the first receipt row, the 30.5 one whose id is kept in receipt.
		bill.performItemClick(null, 2, 2);

		Intent info = started(BillInfoActivity.class);
		assertEquals(receipt, info.getStringExtra("receiptid"));
		Activity b = open(info);
		// The amount is shown with two decimals, and only after the receipt's details have loaded.
		await("the receipt", () -> text(b, R.id.tv_bill_info_money).equals("31.00"));
		assertTrue(text(b, R.id.tv_bill_info_geton).endsWith(server.receipt(receipt, "geton")));
		b.findViewById(R.id.iv_bill_info_share).performClick();
		// Sharing goes through a chooser; the ACTION_SEND intent carries a PNG as EXTRA_STREAM
		// inside the chooser's EXTRA_INTENT.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		assertTrue(send.hasExtra(Intent.EXTRA_STREAM));
	}

	/**
	 * The signed-in driver's main screen shows the first meter. The taximeter page lists two
	 * meters with one checked. Checking the second unchecks the first, and saving stores the rule
	 * on the server. The already open main screen then updates its label without being rebuilt.
	 */
	@Test
	public void taximeterChoiceIsSavedAndFollowedByTheMainScreen() {
		userId = TestSupport.signIn();
		MainActivity main = TestSupport.main().get();
		assertEquals("北京标准", text(main, R.id.tv_meter_city));
		Activity a = settings(3);
		ListView meters = (ListView) a.findViewById(R.id.lv_setting_detail_taximeter);
		// Waits for both rows to be laid out as child views, because the checkboxes are taken from
		// them.
		await("the meters", () -> meters.getChildCount() == 2);
		CheckBox first = (CheckBox) meters.getChildAt(0).findViewById(R.id.cb_setting_detail_taximeter);
		CheckBox second = (CheckBox) meters.getChildAt(1).findViewById(R.id.cb_setting_detail_taximeter);
		assertTrue(first.isChecked());
		second.performClick();
		await("the check moved", () -> second.isChecked() && !first.isChecked());
		a.findViewById(R.id.bt_setting_detail_modify_taximeter).performClick();
		await("saved", () -> "计价器设置成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("北京合乘优惠", server.driver(userId, "rule"));
		assertEquals("北京合乘优惠", text(main, R.id.tv_meter_city));
		// Saving also starts MainActivity, and that intent must be the next one the application
		// started.
		started(MainActivity.class);
	}

	/**
	 * Page 4 must hold the service protocol text. Page 5 is an expandable help list of 26
	 * questions, where answers differ in colour from questions, and only one answer is open at a
	 * time.
	 */
	@Test
	public void protocolAndHelpPages() {
		userId = TestSupport.signIn();
		ViewPager pager = (ViewPager) settings(4).findViewById(R.id.viewpager);
		await("the protocol", () -> pager.getChildCount() > 0);
		boolean protocol = false;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// The pager also keeps neighbouring pages attached, so every child is searched and not
			// only the current one.
			protocol |= page instanceof ScrollView && ((TextView) ((ScrollView) page).getChildAt(0)).getText().toString().startsWith("服务协议");
		}
		assertTrue(protocol);

		ExpandableListView help = (ExpandableListView) settings(5).findViewById(R.id.exlist_set_help);
		ExpandableListAdapter adapter = help.getExpandableListAdapter();
		assertEquals(26, adapter.getGroupCount());
		int question = 0xFF1E5AC8, answer = 0xFF28A046;
		for (int group : new int[] { 0, 25 }) {
			assertEquals(question, pixel(adapter.getGroupView(group, false, null, help), 1, 1));
		}
		// Flat position and group index agree only while every earlier group is collapsed; here
		// all groups are, so position 25 is the last group.
		help.performItemClick(null, 25, 25);
		assertTrue(help.isGroupExpanded(25));
		assertEquals(answer, pixel(adapter.getChildView(25, 0, true, null, help), 1, 1));
		help.performItemClick(null, 0, 0);
		assertTrue(help.isGroupExpanded(0));
		assertFalse("one answer at a time", help.isGroupExpanded(25));
		help.performItemClick(null, 0, 0);
		assertFalse(help.isGroupExpanded(0));
	}

	/**
	 * The driver goes on duty from the main screen, which is then paused, and the bill page is
	 * opened. A ride request on the server must raise ReceiveCarpoolDialog over settings. Its look
	 * button closes the dialog and finishes the settings screen.
	 */
	@Test
	public void carpoolOfferWhileOpenShowsTheDialogAndLookGoesBack() {
		userId = TestSupport.signIn();
		ActivityController<MainActivity> main = TestSupport.main();
		main.get().findViewById(R.id.meter).findViewById(R.id.lay_meter_switch).performClick();
		// The switch only sends a request; the duty state is confirmed by reading it back from the
		// server.
		await("operating", () -> "on".equals(server.dutyState(userId)));
		// Paused as when another screen covers it, so that the offer arrives while settings is in
		// front.
		main.pause();
		Activity a = settings(2);
		server.requestRide(userId, "国家大剧院");
		Dialog offer = dialog(ReceiveCarpoolDialog.class);
		offer.findViewById(R.id.tv_look_passenger_btn).performClick();
		assertFalse(offer.isShowing());
		assertTrue(a.isFinishing());
		main.get().stopRun();
	}
}
