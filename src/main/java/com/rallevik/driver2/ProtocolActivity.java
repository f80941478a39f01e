/*
 * Shows the driver registration protocol with a single accept button in the title bar; the exit
 * button is hidden. Accepting opens RegisterCarplateActivity and finishes this screen. Page and
 * session tracking go to the Umeng analytics agent in onResume and onPause.
 */
package com.rallevik.driver2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.rallevik.driver2.utils.MyLog;

/**
 * 展示司机注册服务协议的Activity
 */
public class ProtocolActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "ProtocolActivity";

	private LinearLayout protocolTitle;
	private ImageView exitImage;
	private ImageView nextImage;
	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*
		 * set basic properties
		 */
		setContentView(R.layout.protocol_activity);
		MyLog.v(TAG, "now you're at ProtocolActivity");

		initView();

	}

	/**
	 * initialize widget
	 */
	private void initView() {
		protocolTitle = (LinearLayout) findViewById(R.id.protocol_activity_title);
		exitImage = (ImageView) protocolTitle
				.findViewById(R.id.common_title_left);
		nextImage = (ImageView) protocolTitle
				.findViewById(R.id.common_title_right);
		titleText = (TextView) protocolTitle
				.findViewById(R.id.common_title_center);

		/*
		 * set basic properties
		 */
		titleText.setText(getResources().getString(R.string.protocol_title_text));
		exitImage.setImageResource(R.drawable.add_exit);
		// Hidden and given no click listener, so leaving the protocol screen from the title bar is
		// only possible by accepting.
		exitImage.setVisibility(View.INVISIBLE);
		nextImage.setImageResource(R.drawable.add_accept);
		/*
		 * set onclick listener
		 */
		nextImage.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.common_title_right:
			Intent intent = new Intent(this,
					RegisterCarplateActivity.class);
			startActivity(intent);
			// Finishing removes this screen from the back stack, so going back from the plate
			// screen does not show the protocol again.
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the page before pausing the session, the reverse of the order used in onResume.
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
