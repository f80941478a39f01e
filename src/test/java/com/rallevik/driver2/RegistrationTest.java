/*
 * Walks a new driver through sign-up: the protocol screen, the plate and two photos, the phone
 * number and SMS code, then the verified dialog, plus the account info screen that verifies a
 * driver. The helpers chain in order, protocol then carplate then phone, each acting on its screen
 * and picking up the next one started. askCode types the number, asks for a code and reads the one
 * the backend recorded for it.
 */
package com.rallevik.driver2;

import static com.rallevik.driver2.TestSupport.LAT;
import static com.rallevik.driver2.TestSupport.LNG;
import static com.rallevik.driver2.TestSupport.await;
import static com.rallevik.driver2.TestSupport.camera;
import static com.rallevik.driver2.TestSupport.develop;
import static com.rallevik.driver2.TestSupport.dialog;
import static com.rallevik.driver2.TestSupport.launchAt;
import static com.rallevik.driver2.TestSupport.next;
import static com.rallevik.driver2.TestSupport.photo;
import static com.rallevik.driver2.TestSupport.showing;
import static com.rallevik.driver2.TestSupport.started;
import static com.rallevik.driver2.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.rallevik.driver2.utils.Preferences;
import com.rallevik.driver2.widget.DriverInfoVerifyDialog;
import com.rallevik.driver2.widget.LoadingProgressDialog;
import com.rallevik.driver2.widget.SelectDialog;
import com.rallevik.driver2.widget.ServerExceptionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A new driver signs up: protocol, plate and photos, phone and code, the verified dialog (issue 4). */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	final backend.Backend server = TestSupport.server();
	final DriverApplication app = (DriverApplication) RuntimeEnvironment.getApplication();

	/** A new install: the launcher's chain ends in the protocol. */
	ProtocolActivity protocol() {
		launchAt(LAT, LNG);
		// A fresh launch with a position ends on the protocol screen for a driver not yet
		// registered.
		return next(ProtocolActivity.class);
	}

	RegisterCarplateActivity carplate() {
		ProtocolActivity protocol = protocol();
		// The title's right button accepts the protocol and finishes its screen.
		protocol.findViewById(R.id.common_title_right).performClick();
		assertTrue(protocol.isFinishing());
		return next(RegisterCarplateActivity.class);
	}

	/** Plate and both photos filled in, then Next. */
	RegisterPhoneActivity phone() throws Exception {
		RegisterCarplateActivity carplate = carplate();
		((EditText) carplate.findViewById(R.id.et_register_carplate)).setText("A12345");
		photo(carplate, R.id.iv_register_license, false);
		photo(carplate, R.id.iv_register_qualification, false);
		carplate.findViewById(R.id.common_title_right).performClick();
		return next(RegisterPhoneActivity.class);
	}

	/** Types the phone, asks for the code and returns the one the SMS gateway sent. */
	String askCode(Activity activity, int phoneField, int getCode, String phone) {
		((EditText) activity.findViewById(phoneField)).setText(phone);
		// The get-code button is enabled once a phone number is typed.
		assertTrue(activity.findViewById(getCode).isEnabled());
		activity.findViewById(getCode).performClick();
		await("sms code", () -> server.lastSmsCode(phone) != null);
		// After sending, the countdown disables both the button and the phone field.
		assertFalse("countdown runs", activity.findViewById(getCode).isEnabled());
		assertFalse(activity.findViewById(phoneField).isEnabled());
		return server.lastSmsCode(phone);
	}

	static void touchOutside(Dialog dialog) {
		long t = SystemClock.uptimeMillis();
		// A down then up at point (1,1); the verified dialog answers it by opening the main
		// screen, as accountInfoVerifiesDriver checks.
		dialog.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		dialog.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void protocolAcceptOpensCarplate() {
		assertEquals("京", text(carplate(), R.id.tv_register_carplate_head));
	}

	@Test
	public void plateAndPhotosEnableNext() throws Exception {
		RegisterCarplateActivity carplate = carplate();
		TextView head = (TextView) carplate.findViewById(R.id.tv_register_carplate_head);
		head.performClick();
		SelectDialog select = dialog(SelectDialog.class);
		GridView grid = (GridView) select.findViewById(R.id.gv_carplate_head);
		// Position 2 of the head grid sets the head and closes the dialog.
		grid.performItemClick(null, 2, 2);
		assertEquals("沪", head.getText().toString());
		assertFalse(select.isShowing());

		EditText plate = (EditText) carplate.findViewById(R.id.et_register_carplate);
		View nextImage = carplate.findViewById(R.id.common_title_right);
		plate.setText("A12345");
		photo(carplate, R.id.iv_register_license, false);
		// Next needs both photos as well as the plate; one photo is not enough.
		assertFalse(nextImage.isEnabled());
		photo(carplate, R.id.iv_register_qualification, false);
		assertTrue(nextImage.isEnabled());
		carplate.findViewById(R.id.iv_register_carplate_del).performClick();
		assertFalse("cleared plate", nextImage.isEnabled());
		plate.setText("A1234");
		// Five characters are too short; six enable Next again.
		assertFalse("short plate", nextImage.isEnabled());
		plate.setText("A12345");
		assertTrue(nextImage.isEnabled());
		nextImage.performClick();
		next(RegisterPhoneActivity.class);
		// The head and the typed plate are stored joined.
		assertEquals("沪A12345", app.getCarPlate());
		assertNotNull(app.getDriverLicense());
		assertNotNull(app.getDriverQualification());
	}

	/** The camera app turns the device, so the screen is made anew before the picture comes back; a crop app answers without the picture. */
	@Test
	public void photoReachesRecreatedScreenAndCropWithoutPictureChangesNothing() throws Exception {
		protocol();
		// Built directly so that the controller can recreate the screen as a turned device would.
		ActivityController<RegisterCarplateActivity> controller = Robolectric.buildActivity(RegisterCarplateActivity.class).setup();
		Intent camera = camera(controller.get(), R.id.iv_register_license);
		controller.recreate();
		RegisterCarplateActivity carplate = controller.get();
		develop(carplate, camera, null);
		((EditText) carplate.findViewById(R.id.et_register_carplate)).setText("A12345");
		// The crop reply carries only outputX and no picture, so the qualification stays empty and
		// Next stays off.
		develop(carplate, camera(carplate, R.id.iv_register_qualification), new Intent().putExtra("outputX", 266));
		assertFalse(carplate.findViewById(R.id.common_title_right).isEnabled());
		photo(carplate, R.id.iv_register_qualification, true);
		assertTrue(carplate.findViewById(R.id.common_title_right).isEnabled());
	}

	@Test
	public void phoneAndCodeRegister() throws Exception {
		RegisterPhoneActivity phone = phone();
		String code = askCode(phone, R.id.et_register_phone_num, R.id.iv_register_phone_get_code, "13900000001");
		((EditText) phone.findViewById(R.id.et_register_phone_code)).setText(code);
		assertTrue(phone.findViewById(R.id.common_title_right).isEnabled());
		phone.findViewById(R.id.common_title_right).performClick();
		// The id saved in Preferences must match the application's driver id and the backend
		// record.
		DriverInfoVerifyDialog verified = dialog(DriverInfoVerifyDialog.class);
		String id = new Preferences(app).getUserId();
		assertEquals(id, app.getDriverUserId());
		assertEquals("京A12345", server.driver(id, "carplate"));
		// Every JPEG file starts with the byte 0xFF, so both uploads are checked to be JPEG data.
		assertEquals("uploaded JPEG", (byte) 0xFF, server.image(server.driver(id, "image"))[0]);
		assertEquals("uploaded JPEG", (byte) 0xFF, server.image(server.driver(id, "image2"))[0]);
		assertEquals("京A12345", app.getDriverInfo().getCarplate());
		// Price rules and the service phone arrive after registration, so they are awaited.
		await("price rules and service phone", () -> app.getTaxiMeterList() != null
				&& new Preferences(app).getServicePhone() != null);

		verified.findViewById(R.id.lay_verify_success_set_img).performClick();
		Intent settings = started(SettingDetailActivity.class);
		// The setting entry opens page 4 and finishes the phone screen.
		assertEquals(4, settings.getIntExtra("page", 0));
		assertTrue(phone.isFinishing());

		// the next launch takes the registered driver to the main screen
		TestSupport.signedIn(launchAt(LAT, LNG));
	}

	@Test
	public void wrongCodeOrRefusedPhotosShowServerReason() throws Exception {
		RegisterPhoneActivity phone = phone();
		String code = askCode(phone, R.id.et_register_phone_num, R.id.iv_register_phone_get_code, "13900000002");
		EditText codeField = (EditText) phone.findViewById(R.id.et_register_phone_code);
		codeField.setText("0000");
		phone.findViewById(R.id.common_title_right).performClick();
		ServerExceptionDialog error = dialog(ServerExceptionDialog.class);
		assertEquals("验证码错误", text(error, R.id.tv_exception_msg));
		await("loading dialog closed", () -> showing(LoadingProgressDialog.class) == null);
		// A wrong code shows the backend's reason, and no user id is saved.
		assertEquals(null, new Preferences(app).getUserId());

		// the right code, but the server refuses the photos
		error.findViewById(R.id.tv_exception_enter_btn).performClick();
		// The upload of the photos fails this time, so the error dialog shows the generic busy
		// message, and the loading dialog still closes.
		server.failNext("/driverperson/setuserimage");
		codeField.setText(code);
		phone.findViewById(R.id.common_title_right).performClick();
		assertEquals("服务器繁忙，请稍后再试", text(dialog(ServerExceptionDialog.class), R.id.tv_exception_msg));
		await("loading dialog closed", () -> showing(LoadingProgressDialog.class) == null);
	}

	@Test
	public void accountInfoVerifiesDriver() {
		protocol();
		AccountInfoActivity account = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
		EditText plate = (EditText) account.findViewById(R.id.et_account_info_lience);
		// The plate field starts with the default head, so appending gives the whole plate.
		assertEquals("京", plate.getText().toString());
		plate.append("B54321");
		String code = askCode(account, R.id.et_account_info_telno, R.id.tv_account_info_getcode, "13900000003");
		// The countdown label starts from 60 seconds.
		assertEquals("60秒后重新获取", text(account, R.id.tv_account_info_getcode));
		((EditText) account.findViewById(R.id.et_account_info_code)).setText(code);
		account.findViewById(R.id.bt_account_info_identify).performClick();
		DriverInfoVerifyDialog verified = dialog(DriverInfoVerifyDialog.class);
		String id = new Preferences(app).getUserId();
		assertEquals("京B54321", server.driver(id, "carplate"));
		assertEquals("京B54321", app.getDriverInfo().getCarplate());

		// The touch opens the main screen and finishes the account screen.
		touchOutside(verified);
		started(MainActivity.class);
		assertTrue(account.isFinishing());
	}
}
