/*
 * Lets the driver edit the stored car plate and replace the license and qualification photos, then
 * upload the result. The plate is split into a one-character head, chosen from a SelectDialog, and
 * the rest, typed into an EditText; checkView decides after each edit whether the submit button is
 * enabled. Tapping a photo records which photo is being replaced in viewId, sends the camera to a
 * fixed file, passes that file to a crop activity and scales what comes back. If the crop activity
 * cannot start, the photo is decoded directly instead. On a successful upload the DriverModel is
 * updated in the application and the screen returns to SettingDetailActivity.
 */
package com.rallevik.driver2;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevik.driver2.model.DriverModel;
import com.rallevik.driver2.net.PostDriverImageRequest;
import com.rallevik.driver2.utils.MyLog;
import com.rallevik.driver2.widget.SelectDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ModifyRegisterActivity extends BaseActivity implements
		View.OnClickListener {

	/*
	 * declare widget
	 */
	private LinearLayout modifyCarplateTitle;

	private ImageView exitImage;
	private ImageView nextImage;
	private TextView titleText;
	private TextView carPlateHead;
	private EditText carPlate;
	private ImageView delImage;
	private ImageView driveLicense;
	private ImageView driveQualification;

	/*
	 * declare properties
	 */
	private DriverModel driverModel;
	private static final String TAG = "ModifyRegisterActivity";
	private static final int SELECT_PIC_BY_TAKE_PHOTO = 1;
	private static final int SET_PHOTO = 2;
	/**
	 * Set to true when a new picture replaces the matching photo. They are static, so every
	 * instance of this screen shares them, and this class never sets them back to false.
	 */
	private static boolean licenseIsChanged = false;
	private static boolean qualificationIsChanged = false;

	private Uri photoUri;
	/**
	 * Holds R.id.iv_register_license or R.id.iv_register_qualification for the current camera and
	 * crop round. These ids only tag which photo is meant; they are not the ids of this screen's
	 * image views.
	 */
	private int viewId;

	private Bitmap licenseBitmap;
	private Bitmap qualificationBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*
		 * set basic properties
		 */
		setContentView(R.layout.modify_register_info);
		MyLog.d(TAG, "this is ModifyRegisterActivity");
		// The bitmaps start as the stored images, so a submit that replaces no photo uploads the
		// existing ones.
		driverModel = application.getDriverInfo();
		licenseBitmap = driverModel.getLicenseImage();
		qualificationBitmap = driverModel.getQualificationImage();
		// A screen recreated while the camera app was open gets back the photo being taken.
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
			viewId = savedInstanceState.getInt("viewId");
		}

		/*
		 * initialize widget
		 */
		initView();
	}

	/**
	 * initialize widget
	 */
	private void initView() {

		/*
		 * initial widget
		 */
		modifyCarplateTitle = (LinearLayout) findViewById(R.id.modify_register_title);
		exitImage = (ImageView) modifyCarplateTitle
				.findViewById(R.id.common_title_left);
		nextImage = (ImageView) modifyCarplateTitle
				.findViewById(R.id.common_title_right);
		titleText = (TextView) modifyCarplateTitle
				.findViewById(R.id.common_title_center);

		carPlateHead = (TextView) findViewById(R.id.tv_modify_register_carplate_head);
		delImage = (ImageView) findViewById(R.id.iv_modify_register_carplate_del);
		carPlate = (EditText) findViewById(R.id.et_modify_register_carplate);
		driveLicense = (ImageView) findViewById(R.id.iv_modify_register_license);
		driveQualification = (ImageView) findViewById(R.id.iv_modify_register_qualification);

		/*
		 * set onclick listener
		 */
		exitImage.setOnClickListener(this);
		nextImage.setOnClickListener(this);

		carPlateHead.setOnClickListener(this);
		delImage.setOnClickListener(this);
		driveLicense.setOnClickListener(this);
		driveQualification.setOnClickListener(this);

		/*
		 * set basic properties
		 */
		titleText.setText(getResources().getString(R.string.modify_title_text));
		exitImage.setImageResource(R.drawable.add_back);
		nextImage.setImageResource(R.drawable.add_reg_disable);

		// Expects a non-empty stored plate. For example, "X123456" shows "X" in the head and
		// "123456" in the text field.
		carPlateHead.setText(driverModel.getCarplate().substring(0, 1));
		carPlate.setText(driverModel.getCarplate().substring(1));
		driveLicense.setImageBitmap(licenseBitmap);
		driveQualification.setImageBitmap(qualificationBitmap);
		// Starts disabled because nothing differs from the stored data yet.
		nextImage.setEnabled(false);
		/*
		 * set text change listener
		 */
		carPlate.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The check runs on every change, so clearing or shortening the plate disables the
				// button again.
				checkView();

			}
		});

		/*
		 * set onfocus change listener
		 */
		carPlate
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							delImage.setVisibility(View.VISIBLE);
						} else {
							delImage.setVisibility(View.INVISIBLE);
						}
					}
				});
	}

	/**
	 * onclick function
	 */
	@Override
	public void onClick(View v) {
		// Declared final so the upload callback can store the plate that was actually sent.
		final String plateString;
		switch (v.getId()) {

		case R.id.common_title_left:
			Intent intent = new Intent();
			intent.putExtra("page", 0);
			intent.setClass(this,
					SettingDetailActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.common_title_right:
			// Disabled before the request starts so that a second tap cannot send it twice. If the
			// request fails, only a later checkView can enable the button again.
			nextImage.setImageResource(R.drawable.add_reg_disable);
			nextImage.setEnabled(false);
			plateString = carPlateHead.getText().toString() + carPlate.getText().toString();
			new PostDriverImageRequest(new PostDriverImageRequest.PostDriverImageRequestInterface() {

				@Override
				public void onPostDriverImageResult(boolean result,
						Bitmap bitmap, Bitmap bitmap2) {
					// A failed result leaves the model unchanged and keeps the screen open.
					if (result) {
						driverModel.setCarplate(plateString);
						// Only a replaced photo is written back, so the model keeps its own bitmap
						// for a photo that was not retaken.
						if(licenseIsChanged){
							driverModel.setLicenseImage(licenseBitmap);
						}
						if(qualificationIsChanged){
							driverModel.setQualificationImage(qualificationBitmap);
						}
						application.setDriverInfo(driverModel);
						Intent intent = new Intent();
						intent.putExtra("page", 0);
						intent.setClass(ModifyRegisterActivity.this,
								SettingDetailActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}, application.getDriverUserId(), application.getDpi(), plateString, licenseBitmap,
					qualificationBitmap).start();
			break;
		case R.id.tv_modify_register_carplate_head:

			// The chosen head character replaces the current one, and checkView is run again
			// because the head is part of the compared plate.
			Dialog dialog = new SelectDialog(this,
					R.style.MyDialogStyle, new SelectDialog.PriorityListener() {
						@Override
						public void refreshPriorityUI(String priority) {
							carPlateHead.setText(priority);
							checkView();
						}
					});
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			break;
		case R.id.iv_modify_register_carplate_del:
			// Clearing the text fires afterTextChanged, and the empty field then disables the
			// submit button.
			carPlate.setText("");
			break;
		case R.id.iv_modify_register_license:
			// Must be set before takePhoto, which uses it to pick the file name. It is kept after
			// the camera returns so the result goes to the right photo.
			viewId = R.id.iv_register_license;
			takePhoto();
			break;
		case R.id.iv_modify_register_qualification:
			viewId = R.id.iv_register_qualification;
			takePhoto();
			break;
		default:
			break;
		}
	}

	/**
	 * check if next step is activited
	 */
	private void checkView() {
		// Example: head "X" plus "123456" equals a stored "X123456", so the button stays disabled
		// unless a photo was replaced.
		String plate = carPlateHead.getText().toString()
				+ carPlate.getText().toString();
		// The button is enabled if the plate text has all six characters and the combined plate
		// differs from the stored one or either photo was replaced, and disabled otherwise.
		if (carPlate.getText().toString().length() == 6
				&& (!plate.equals(driverModel.getCarplate()) || licenseIsChanged || qualificationIsChanged)) {
			nextImage.setImageResource(R.drawable.add_reg);
			nextImage.setEnabled(true);
		} else {
			nextImage.setImageResource(R.drawable.add_reg_disable);
			nextImage.setEnabled(false);
		}
	}

	private void takePhoto() {
		// The photo file lives on external storage, so without mounted storage only a toast is
		// shown.
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File path = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/shunfengpin/driver/photo/");
			if (!path.exists()) {
				path.mkdirs();
			}

			// Each photo kind has one fixed file name, so a new shot overwrites the previous shot
			// of the same kind.
			if (viewId == R.id.iv_register_qualification) {
				photoUri = Uri.fromFile(new File(path, "DriverQualification"
						+ ".jpg"));
			} else {
				photoUri = Uri.fromFile(new File(path, "DriverLicense" + ".jpg"));
			}

			// With EXTRA_OUTPUT the camera writes the full image to photoUri, which is why the
			// camera result is read from that file and not from the returned intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			intent.putExtra("VIEWID", viewId);
			startActivityForResult(intent, SELECT_PIC_BY_TAKE_PHOTO);
		} else {
			Toast.makeText(this,
					"\u5185\u5b58\u5361\u4e0d\u5b58\u5728", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Asks a crop activity for a 266x150 image (266/150 is about 1.77, matching aspectX:aspectY). With
	 * return-data set, the cropped bitmap comes back in the "data" extra that setPicToView reads.
	 * If the crop intent cannot be started, the full photo is decoded and scaled directly instead.
	 */
	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 177);
		intent.putExtra("aspectY", 100);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 266);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		// A missing crop activity makes the call throw. In that case the uncropped photo is read
		// from the file and scaled, and the flag and view are updated the same way as in
		// setPicToView.
		try {
			startActivityForResult(intent, SET_PHOTO);
		} catch (Exception e) {
			// 解析返回图片保存 
			ContentResolver resovler = getContentResolver();
			Bitmap bitmap = null;
			try {
				InputStream in = resovler.openInputStream(uri);
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
				bitmap = scaleImg(bitmap, application.getDpi());
				if (viewId == R.id.iv_register_license) {
					driveLicense.setImageBitmap(bitmap);
					licenseBitmap = bitmap;
					licenseIsChanged = true;
				} else {
					driveQualification.setImageBitmap(bitmap);
					qualificationBitmap = bitmap;
					qualificationIsChanged = true;
				}
				checkView();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored entirely, including the call to super.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_PIC_BY_TAKE_PHOTO:
				// Uses the saved photoUri, which onCreate restores if the screen was recreated
				// while the camera was open.
				startPhotoZoom(photoUri);
				break;
			case SET_PHOTO:
				if (data != null) {
					setPicToView(data);
				}
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Takes the cropped bitmap from the "data" extra and scales it. A bundle without extras, or
	 * without the "data" extra, changes nothing.
	 */
	private void setPicToView(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null && bundle.getParcelable("data") != null) {
			Bitmap bitmap = bundle.getParcelable("data");
			bitmap = scaleImg(bitmap,application.getDpi());
			Log.d(TAG, String.valueOf(viewId));
			if (viewId == R.id.iv_register_license) {
				driveLicense.setImageBitmap(bitmap);
				licenseBitmap = bitmap;
				licenseIsChanged = true;
			} else {
				driveQualification.setImageBitmap(bitmap);
				qualificationBitmap = bitmap;
				qualificationIsChanged = true;
			}
			checkView();
		}
	}

	/**
	 * Stretches the bitmap to a fixed size that depends on the screen-size string, scaling width
	 * and height separately. Example: a 266x150 crop on "720x1280" gets factors 613/266 ≈ 2.30 and
	 * 345/150 = 2.30, giving 613x345.
	 */
	private Bitmap scaleImg(Bitmap bm, String dpi) {
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();

		int wd = 0, hg = 0;
		if (dpi.equals("720x1280")) {
			wd = 613;
			hg = 345;
		} else if (dpi.equals("800x1280")) {
			wd = 680;
			hg = 425;
		} else if (dpi.equals("1080x1920")) {
			wd = 920;
			hg = 518;
		} else if (dpi.equals("720x1184")){
			wd = 613;
			hg = 345;
		} else if (dpi.equals("480x854")) {
			wd = 410;
			hg = 230;
		} else {
			// Any screen-size string not listed above falls back to 410x245.
			wd = 410;
			hg = 245;
		}
		// 计算缩放比例
		float scaleWidth = ((float) wd) / width;
		float scaleHeight = ((float) hg) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		// Passing true to createBitmap turns on filtering, which smooths the result when the image
		// is scaled up.
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the pending photo target so that a screen recreated during the camera round trip
		// still knows which file and photo to use.
		outState.putParcelable("photoUri", photoUri);
		outState.putInt("viewId", viewId);
	}

}
