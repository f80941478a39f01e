package com.rallevik.driver2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.rallevik.driver2.utils.Preferences;
import com.rallevik.driver2.widget.DriverInfoVerifyDialog;
import com.rallevik.driver2.widget.LoadingProgressDialog;
import com.rallevik.driver2.widget.SelectDialog;
import com.rallevik.driver2.widget.ServerExceptionDialog;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** A new driver signs up: protocol, plate and photos, phone and code, the verified dialog (issue 4). */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	final backend.Backend server = TestSupport.server();
	final DriverApplication app = (DriverApplication) RuntimeEnvironment.getApplication();

	/**
	 * The device's media store. For an app targeting SDK 17 Android scans the camera's output file through it
	 * before the camera starts and hands the camera the scanned file's address; here that is the file itself.
	 */
	public static class MediaStoreProvider extends ContentProvider {
		public boolean onCreate() { return true; }
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File(path)));
			return out;
		}
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, StartChainTest.started(from, type)).setup().get();
	}

	/** A new install: the launcher's chain ends in the protocol. */
	ProtocolActivity protocol() throws Exception {
		return next(StartChainTest.launchAt(StartChainTest.LAT, StartChainTest.LNG), ProtocolActivity.class);
	}

	RegisterCarplateActivity carplate() throws Exception {
		ProtocolActivity protocol = protocol();
		protocol.findViewById(R.id.common_title_right).performClick();
		assertTrue(protocol.isFinishing());
		return next(protocol, RegisterCarplateActivity.class);
	}

	/** Takes the picture with the camera; the device has no crop app, so the code reads the file itself. */
	static void photo(Activity activity, int view) throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		activity.findViewById(view).performClick();
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream file = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, file);
		}
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
	}

	/** Plate and both photos filled in, then Next. */
	RegisterPhoneActivity phone() throws Exception {
		RegisterCarplateActivity carplate = carplate();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		((EditText) carplate.findViewById(R.id.et_register_carplate)).setText("A12345");
		photo(carplate, R.id.iv_register_license);
		photo(carplate, R.id.iv_register_qualification);
		carplate.findViewById(R.id.common_title_right).performClick();
		return next(carplate, RegisterPhoneActivity.class);
	}

	/** Types the phone, asks for the code and returns the one the SMS gateway sent. */
	String askCode(Activity activity, int phoneField, int getCode, String phone) {
		((EditText) activity.findViewById(phoneField)).setText(phone);
		assertTrue(activity.findViewById(getCode).isEnabled());
		activity.findViewById(getCode).performClick();
		TestSupport.await("sms code", 10000, () -> server.lastSmsCode(phone) != null);
		assertFalse("countdown runs", activity.findViewById(getCode).isEnabled());
		assertFalse(activity.findViewById(phoneField).isEnabled());
		return server.lastSmsCode(phone);
	}

	static void touchOutside(Dialog dialog) {
		long t = SystemClock.uptimeMillis();
		dialog.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		dialog.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void protocolAcceptOpensCarplate() throws Exception {
		assertEquals("京", ((TextView) carplate().findViewById(R.id.tv_register_carplate_head)).getText().toString());
	}

	@Test
	public void plateAndPhotosEnableNext() throws Exception {
		RegisterCarplateActivity carplate = carplate();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TextView head = (TextView) carplate.findViewById(R.id.tv_register_carplate_head);
		head.performClick();
		SelectDialog select = StartChainTest.dialog(SelectDialog.class);
		GridView grid = (GridView) select.findViewById(R.id.gv_carplate_head);
		grid.performItemClick(null, 2, 2);
		assertEquals("沪", head.getText().toString());
		assertFalse(select.isShowing());

		((EditText) carplate.findViewById(R.id.et_register_carplate)).setText("A12345");
		photo(carplate, R.id.iv_register_license);
		assertFalse(carplate.findViewById(R.id.common_title_right).isEnabled());
		photo(carplate, R.id.iv_register_qualification);
		assertTrue(carplate.findViewById(R.id.common_title_right).isEnabled());
		carplate.findViewById(R.id.common_title_right).performClick();
		next(carplate, RegisterPhoneActivity.class);
		assertEquals("沪A12345", app.getCarPlate());
		assertNotNull(app.getDriverLicense());
		assertNotNull(app.getDriverQualification());
	}

	@Test
	public void phoneAndCodeRegister() throws Exception {
		RegisterPhoneActivity phone = phone();
		String code = askCode(phone, R.id.et_register_phone_num, R.id.iv_register_phone_get_code, "13900000001");
		((EditText) phone.findViewById(R.id.et_register_phone_code)).setText(code);
		assertTrue(phone.findViewById(R.id.common_title_right).isEnabled());
		phone.findViewById(R.id.common_title_right).performClick();
		DriverInfoVerifyDialog verified = StartChainTest.dialog(DriverInfoVerifyDialog.class);
		String id = new Preferences(app).getUserId();
		assertEquals(id, app.getUserId_2());
		assertEquals("京A12345", server.driver(id, "carplate"));
		assertNotNull(server.image(server.driver(id, "image")));
		assertNotNull(server.image(server.driver(id, "image2")));
		assertEquals("京A12345", app.getDriverInfo().getCarplate());

		verified.findViewById(R.id.lay_verify_success_set_img).performClick();
		Intent settings = StartChainTest.started(phone, SettingDetailActivity.class);
		assertEquals(4, settings.getIntExtra("page", 0));
		assertTrue(phone.isFinishing());

		// the next launch takes the registered driver to the main screen
		StartChainTest.started(StartChainTest.launchAt(StartChainTest.LAT, StartChainTest.LNG), MainActivity.class);
	}

	@Test
	public void wrongCodeShowsServerReason() throws Exception {
		RegisterPhoneActivity phone = phone();
		askCode(phone, R.id.et_register_phone_num, R.id.iv_register_phone_get_code, "13900000002");
		((EditText) phone.findViewById(R.id.et_register_phone_code)).setText("0000");
		phone.findViewById(R.id.common_title_right).performClick();
		ServerExceptionDialog error = StartChainTest.dialog(ServerExceptionDialog.class);
		assertEquals("验证码错误", ((TextView) error.findViewById(R.id.tv_exception_msg)).getText().toString());
		Dialog loading = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof LoadingProgressDialog)
				.findFirst().get();
		assertFalse("loading dialog closed", loading.isShowing());
		assertEquals(null, new Preferences(app).getUserId());
	}

	@Test
	public void accountInfoVerifiesDriver() throws Exception {
		protocol();
		AccountInfoActivity account = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
		EditText plate = (EditText) account.findViewById(R.id.et_account_info_lience);
		assertEquals("京", plate.getText().toString());
		plate.append("B54321");
		String code = askCode(account, R.id.et_account_info_telno, R.id.tv_account_info_getcode, "13900000003");
		assertEquals("60秒后重新获取", ((TextView) account.findViewById(R.id.tv_account_info_getcode)).getText().toString());
		((EditText) account.findViewById(R.id.et_account_info_code)).setText(code);
		account.findViewById(R.id.bt_account_info_identify).performClick();
		DriverInfoVerifyDialog verified = StartChainTest.dialog(DriverInfoVerifyDialog.class);
		String id = new Preferences(app).getUserId();
		assertEquals("京B54321", server.driver(id, "carplate"));
		assertEquals("京B54321", app.getDriverInfo().getCarplate());

		touchOutside(verified);
		StartChainTest.started(account, MainActivity.class);
		assertTrue(account.isFinishing());
	}
}
