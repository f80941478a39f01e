/*
 * Lets the driver edit the name, bank and card number held in the application's shared
 * DriverModel. The fields are filled from that model on create, and tapping the bank field opens
 * BankListActivity, whose result replaces the bank text. Submit closes the screen when nothing
 * changed, or else posts the fields through PostDriverInfoRequest. On success it updates the
 * shared model and opens SettingDetailActivity on page 1.
 */
package com.rallevik.driver2;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.rallevik.driver2.model.DriverModel;
import com.rallevik.driver2.net.PostDriverInfoRequest;
import com.rallevik.driver2.utils.MyLog;

import java.util.HashMap;

public class ModifyBankInfoActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Result code, not request code, that BankListActivity returns along with a "bank" extra;
	 * BANK_NAME_CODE is the request code sent when starting it.
	 */
	private static final int REFESH_BANK_NAME = 9999;
	private static final int BANK_NAME_CODE = 1024;
	private EditText modifyName;
	private TextView modifyBank;
	private EditText modifyCardno;
	private Button submit;
	private DriverModel driverInfo;
	private static final String TAG = "ModifyBankInfoActivity";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_modify_account);
		// Turns off Umeng's automatic activity tracking, so this screen is recorded by TAG through
		// the onPageStart and onPageEnd calls below.
		MobclickAgent.openActivityDurationTrack(false);
		// Driver info must already be set on the application, because initView reads its fields at
		// once.
		driverInfo = application.getDriverInfo();

		initView();
	}

	private void initView() {
		modifyName = (EditText) findViewById(R.id.et_modify_name);
		modifyBank = (TextView) findViewById(R.id.tv_modify_bank);
		modifyCardno = (EditText) findViewById(R.id.et_modify_cardno);
		submit = (Button) findViewById(R.id.bt_modify_submit);

		modifyBank.setOnClickListener(this);
		submit.setOnClickListener(this);

		modifyBank.setText(driverInfo.getBank());
		modifyName.setText(driverInfo.getName());
		modifyCardno.setText(driverInfo.getCardno());

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, so data must be non-null and carry a "bank" string
		// whenever 9999 comes back.
		if (REFESH_BANK_NAME == resultCode) {
			Bundle bundle = data.getExtras();
			String bankNameStr = bundle.getString("bank");
			modifyBank.setText(bankNameStr);
		}
		super.onActivityResult(requestCode, resultCode, data);
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_modify_bank:
			MyLog.v(TAG, "transfer to bankListActivity");
			Intent intent = new Intent(this,
					BankListActivity.class);
			intent.putExtra("bundleTag", "modify");
			startActivityForResult(intent, BANK_NAME_CODE);
			break;
		case R.id.bt_modify_submit:
			postDriverInfoRequest();
			break;
		default:
			break;
		}
	}

	private void postDriverInfoRequest() {
		// If all three fields still equal the stored values, the screen closes without a request,
		// for example when the same bank is picked again. The stored name, bank and card number
		// must be non-null for these equals calls.
		if (driverInfo.getName().equals(modifyName.getText().toString())
				&& driverInfo.getBank().equals(
						modifyBank.getText().toString())
				&& driverInfo.getCardno().equals(
						modifyCardno.getText().toString())) {
			finish();
		} else {
			MyLog.v(TAG, "start to post driver information");
			new PostDriverInfoRequest(
					new PostDriverInfoRequest.PostDriverInfoRequestInterface() {

						@Override
						public void onPostDriverInfoResult(boolean isSuccess,
								HashMap<String, Object> data) {
							// On failure nothing happens and the edits stay on screen. On success
							// the field values are read again at callback time and written into
							// the shared model.
							if (isSuccess) {
								DriverModel driver = application
										.getDriverInfo();
								driver.setName(modifyName.getText()
										.toString());
								driver.setBank(modifyBank.getText()
										.toString());
								driver.setCardno(modifyCardno.getText()
										.toString());
								application.setDriverInfo(driver);
								
								Intent intent = new Intent();
								intent.putExtra("page", 1);
								intent.setClass(ModifyBankInfoActivity.this,
										SettingDetailActivity.class);
								startActivity(intent);
								finish();
							}
						}
					}, application.getDriverUserId(), driverInfo.getCarplate(),
					modifyBank.getText().toString(), "", modifyCardno
							.getText().toString(), modifyName.getText()
							.toString(), driverInfo.getTelno(), "",
					application.getDpi(), Build.MODEL, "android",
					Build.VERSION.RELEASE).start();
		}

	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	};

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	};

}
