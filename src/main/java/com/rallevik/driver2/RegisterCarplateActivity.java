/*
 * Collects a vehicle plate number and two cropped photos, then hands them to the shared
 * application object and opens RegisterPhoneActivity. Tapping either photo slot records the slot
 * in viewId and starts the camera, which writes to the file at photoUri. The camera result starts
 * a crop request, and the crop result (or the uncropped file if cropping cannot start) is scaled
 * and stored in that slot. After each picture or text change, checkView decides whether the next
 * button is enabled. viewId must be set before takePhoto runs, because both the output file name
 * and the slot that gets the result are chosen from it.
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

import com.umeng.analytics.MobclickAgent;
import com.rallevik.driver2.utils.MyLog;
import com.rallevik.driver2.widget.SelectDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Description: 完善车牌信息界面
 */
public class RegisterCarplateActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Used both as the log tag and as the page name passed to the analytics page start and end
	 * calls.
	 */
	private static final String TAG = "RegisterCarplateActivity";

	private ImageView exitImage;// 返回上一步
	private ImageView nextImage;// 下一步
	private TextView titleText;// 标题内容
	private LinearLayout registerCarplateTitle;// 注册标题布局

	/**
	 * Its text is put in front of the typed plate when the next button is pressed, so the stored
	 * plate is this text plus the EditText contents.
	 */
	private TextView carPlateHead;// 活动汉字
	private ImageView delImage;// 清空车牌号
	private EditText carPlate;// 车牌号

	private ImageView driveLicense;// 行驶证
	private ImageView driveQualification;// 从业资格证
	/**
	 * Both bitmaps stay null until a picture result arrives for their slot, and checkView needs
	 * both to be non-null.
	 */
	private Bitmap licenseBitmap;// 行驶证位图
	private Bitmap qualificationBitmap;// 从业资格证位图

	/** 获取照片id */
	private static int viewId;
	/** 选择图片方式--照相 */
	private static final int SELECT_PIC_BY_TAKE_PHOTO = 1;
	/** 设置照片 */
	private static final int SET_PHOTO = 2;
	/** 获取图片地址 */
	private Uri photoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity_carplate);
		MyLog.d(TAG, "this is RegisterCarplateActivity");
		// A screen recreated while the camera app was open gets back the file the camera writes to.
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		initView();
	}

	private void initView() {
		// 初始化注册车牌视图
		registerCarplateTitle = (LinearLayout) findViewById(R.id.register_activty_carplate_title);
		// These three views are looked up inside the title layout rather than the whole screen.
		exitImage = (ImageView) registerCarplateTitle
				.findViewById(R.id.common_title_left);
		nextImage = (ImageView) registerCarplateTitle
				.findViewById(R.id.common_title_right);
		titleText = (TextView) registerCarplateTitle
				.findViewById(R.id.common_title_center);

		carPlateHead = (TextView) findViewById(R.id.tv_register_carplate_head);
		delImage = (ImageView) findViewById(R.id.iv_register_carplate_del);
		carPlate = (EditText) findViewById(R.id.et_register_carplate);
		driveLicense = (ImageView) findViewById(R.id.iv_register_license);
		driveQualification = (ImageView) findViewById(R.id.iv_register_qualification);

		exitImage.setOnClickListener(this);
		nextImage.setOnClickListener(this);
		carPlateHead.setOnClickListener(this);
		delImage.setOnClickListener(this);
		driveLicense.setOnClickListener(this);
		driveQualification.setOnClickListener(this);

		titleText.setText(getResources().getString(
				R.string.register_title_text));
		exitImage.setImageResource(R.drawable.add_forword);
		nextImage.setImageResource(R.drawable.add_next_disable);
		carPlateHead.setText(application.getCarplateHead());

		// Only checkView turns the button back on, so until then the next tap does nothing.
		nextImage.setEnabled(false);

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
				// checkView runs on every change, so clearing or shortening the plate disables the
				// next button again. Picture results also call checkView, so the plate and the two
				// photos can be filled in any order.
				checkView();
			}
		});

		// 设置焦点事件
		carPlate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The clear icon is shown only while the plate field has focus.
				if (hasFocus) {
					delImage.setVisibility(View.VISIBLE);
				} else {
					delImage.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_left:
			// finish() removes this screen, so going back from ProtocolActivity does not return
			// here.
			Intent intent = new Intent(this, ProtocolActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.common_title_right:
			// For example, a head of one character and a typed "AB1234" store a seven-character
			// plate.
			application.setCarPlate(carPlateHead.getText().toString()
					+ carPlate.getText().toString());
			application.setDriverLicense(licenseBitmap);
			application.setDriverQualification(qualificationBitmap);
			Intent right = new Intent(this,
					RegisterPhoneActivity.class);
			startActivity(right);
			finish();
			break;
		case R.id.tv_register_carplate_head:
			Dialog dialog = new SelectDialog(this,
					R.style.MyDialogStyle,
					new SelectDialog.PriorityListener() {
						@Override
						public void refreshPriorityUI(String head) {
							carPlateHead.setText(head);
						}
					});
			// Only a choice made in the dialog changes the head text through the callback.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			break;
		case R.id.iv_register_carplate_del:
			// Clearing the text fires afterTextChanged, so the next button is disabled again.
			carPlate.setText("");
			break;
		case R.id.iv_register_license:
			// Set first because takePhoto picks the file name from it, and both picture result
			// paths pick the target ImageView from it.
			viewId = R.id.iv_register_license;
			takePhoto();
			break;
		case R.id.iv_register_qualification:
			viewId = R.id.iv_register_qualification;
			takePhoto();
			break;
		}
	}

	/**
	 * 拍照
	 */
	private void takePhoto() {
		// 判断内存卡是否存在
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// EXTRA_OUTPUT makes the camera write the full image to photoUri. Each slot reuses a
			// fixed file name, so a new photo replaces the earlier one for that slot.
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File path = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/shunfengpin/driver/photo/");
			if (!path.exists()) {
				path.mkdirs();
			}
			if (viewId == R.id.iv_register_qualification) {
				photoUri = Uri.fromFile(new File(path,
						"DriverQualification.jpg"));
			} else {
				photoUri = Uri.fromFile(new File(path, "DriverLicense.jpg"));
			}
			i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			i.putExtra("VIEWID", viewId);
			startActivityForResult(i, SELECT_PIC_BY_TAKE_PHOTO);
		} else {
			Toast.makeText(this, "\u5185\u5b58\u5361\u4e0d\u5b58\u5728", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 剪切图片
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {
		// The crop asks for a 266x150 output at a 177:100 ratio, which is about the same shape:
		// 266/150 is about 1.77.
		Intent i = new Intent("com.android.camera.action.CROP");
		i.setDataAndType(uri, "image/*");

		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		i.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		i.putExtra("aspectX", 177);
		i.putExtra("aspectY", 100);
		// outputX,outputY 是剪裁图片的宽高
		i.putExtra("outputX", 266);
		i.putExtra("outputY", 150);
		// 设置为返回裁剪后的数据
		i.putExtra("return-data", true);
		// If no app handles the crop action, startActivityForResult throws. The catch then reads
		// the camera file directly, so the slot still gets a picture.
		try {
			startActivityForResult(i, SET_PHOTO);
		} catch (Exception e) {
			// 无法裁剪时直接读取原图
			ContentResolver resolver = getContentResolver();
			try {
				InputStream in = resolver.openInputStream(uri);
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				// The uncropped picture is scaled to the same screen-dependent size as a cropped
				// one, whatever its original size.
				bitmap = scaleImg(bitmap, application.getDpi());
				if (viewId == R.id.iv_register_license) {
					driveLicense.setImageBitmap(bitmap);
					licenseBitmap = bitmap;
				} else {
					driveQualification.setImageBitmap(bitmap);
					qualificationBitmap = bitmap;
				}
				checkView();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

		}
	}

	/**
	 * 获取拍照后的信息
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, which leaves both bitmaps and the next button
		// as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_PIC_BY_TAKE_PHOTO:
				// The crop works on the file the camera just wrote. photoUri comes from the field,
				// which onCreate restores if the screen was recreated while the camera was open.
				startPhotoZoom(photoUri);
				break;

			case SET_PHOTO:
				if (data != null) {
					setPicToView(data);
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		Bitmap photo = null;
		// The "data" extra holds the cropped bitmap because the crop request set return-data to
		// true. A crop result without it leaves both pictures unchanged.
		if (extras != null && extras.getParcelable("data") != null) {
			photo = extras.getParcelable("data");
			photo = scaleImg(photo, application.getDpi());
			Log.d(TAG, String.valueOf(viewId));
			// Any viewId other than the license id sends the picture to the qualification slot.
			if (viewId == R.id.iv_register_license) {
				driveLicense.setImageBitmap(photo);
				licenseBitmap = photo;
			} else {
				driveQualification.setImageBitmap(photo);
				qualificationBitmap = photo;
			}
			checkView();
		}
	}

	/**
	 * 缩放照片
	 * 
	 * @param bm
	 * @param dpi
	 * @return
	 */
	private Bitmap scaleImg(Bitmap bm, String dpi) {
		// 获得图片的宽，高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 设置想要的大小
		int newWidth = 0;
		int newHeight = 0;
		// The target size is chosen by an exact match on the string from application.getDpi(). Any
		// value not listed falls through to 410x245.
		if (dpi.equals("720x1280")) {
			newWidth = 613;
			newHeight = 345;
		} else if (dpi.equals("800x1280")) {
			newWidth = 680;
			newHeight = 425;
		} else if (dpi.equals("1080x1920")) {
			newWidth = 920;
			newHeight = 518;
		} else if (dpi.equals("720x1184")) {
			newWidth = 613;
			newHeight = 345;
		} else if (dpi.equals("480x854")) {
			newWidth = 410;
			newHeight = 230;
		} else {
			newWidth = 410;
			newHeight = 245;
		}

		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
	}

	/**
	 * 检查页面输入信息，是否可进行下一步事件
	 */
	private void checkView() {
		// Enables the next button once the plate text has all six characters and both bitmaps are
		// set, and disables it otherwise.
		if (carPlate.getText().toString().length() == 6
				&& licenseBitmap != null && qualificationBitmap != null) {
			// Both the image and the enabled state change together, so the button's look matches
			// whether it responds.
			nextImage.setImageResource(R.drawable.add_next);
			nextImage.setEnabled(true);

		} else {
			nextImage.setImageResource(R.drawable.add_next_disable);
			nextImage.setEnabled(false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Kept so that a screen destroyed while the camera app is open can still pass the right
		// file to the crop step. onCreate reads it back.
		outState.putParcelable("photoUri", photoUri);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics page started in onResume under the same TAG, so each visible period
		// is counted once.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}
}
