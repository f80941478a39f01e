/*
 * Shows the details of one receipt, whose id comes from the launching intent. initView binds the
 * views and starts a GetReceiptDetailRequest; on success the callback posts the model to mHandler,
 * which fills the text views. Tapping the bill layout closes the screen. Tapping the share icon
 * captures the screen and opens a share panel. onResume and onPause bracket manual page timing for
 * the analytics agent.
 */
package com.rallevik.driver2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.rallevik.driver2.model.ReceiptDetailModel;
import com.rallevik.driver2.net.GetReceiptDetailRequest;
import com.rallevik.driver2.utils.ScreenShot;
import com.rallevik.driver2.utils.Util;

/**
 * 账单信息
 * 
 */
public class BillInfoActivity extends BaseActivity implements View.OnClickListener {

	private final static String TAG = "BillInfoActivity";
	/**
	 * Intent extra the caller must set to the receipt id string; if it is absent, receiptId is
	 * null and is passed to the request as is.
	 */
	public final static String RECEIPT_ID_KEY = "receiptid";
	private final static int SET_BILL_INFO = 1;

	private LinearLayout billInfoLayout;
	private ImageView shareView;
	private TextView getOff, getOn, time, mileage, useTime, price, waitTime, totalMoney, memo, rate;
	private String receiptId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_info_activity);
		// Automatic activity duration tracking is turned off, so page timing comes only from the
		// onPageStart/onPageEnd pair in onResume and onPause.
		MobclickAgent.openActivityDurationTrack(false);
		receiptId = getIntent().getStringExtra(RECEIPT_ID_KEY);
		initView();
	}

	private void initView() {
		billInfoLayout = (LinearLayout) findViewById(R.id.layout_bill_info);
		shareView = (ImageView) findViewById(R.id.iv_bill_info_share);
		time = (TextView) findViewById(R.id.tv_bill_info_date);
		getOff = (TextView) findViewById(R.id.tv_bill_info_getoff);
		getOn = (TextView) findViewById(R.id.tv_bill_info_geton);
		price = (TextView) findViewById(R.id.tv_bill_info_price);
		mileage = (TextView) findViewById(R.id.tv_bill_info_mileage);
		useTime = (TextView) findViewById(R.id.tv_bill_info_time);
		waitTime = (TextView) findViewById(R.id.tv_bill_info_wait);
		totalMoney = (TextView) findViewById(R.id.tv_bill_info_money);
		memo = (TextView) findViewById(R.id.tv_bill_info_memo);
		rate = (TextView) findViewById(R.id.tv_bill_info_rate);
		shareView.setOnClickListener(this);
		billInfoLayout.setOnClickListener(this);
		// The request starts only after every view is bound, because the handler writes to these
		// fields when the result arrives.
		getReceiptDetail();
	}

	private void getReceiptDetail() {
		new GetReceiptDetailRequest(new GetReceiptDetailRequest.GetReceiptDetailRequestInterface() {
			@Override
			public void onGetReceiptDetailResult(boolean isSuccess, ReceiptDetailModel receiptDetailModel) {
				// On failure nothing is posted, so the text views keep whatever the layout gives
				// them.
				if (isSuccess) {
					// The model is handed to mHandler so the view updates run on the main thread,
					// whose looper the handler took when the activity was constructed.
					Message msg = mHandler.obtainMessage(SET_BILL_INFO);
					msg.obj = receiptDetailModel;
					msg.sendToTarget();
				}
			}
		}, application.getDriverUserId(), receiptId).start();
	}

	/**
	 * Receives SET_BILL_INFO messages carrying a ReceiptDetailModel in obj and ignores any other
	 * code.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SET_BILL_INFO:
				ReceiptDetailModel receipt = (ReceiptDetailModel) msg.obj;
				// Formats the bill time with the pattern "yyyy-MM-dd HH:mm".
				time.setText(Util.timeFormat(receipt.getBilltime(), "yyyy-MM-dd HH:mm"));
				getOn.setText(getString(R.string.goon_position) + receipt.getGeton());
				getOff.setText(getString(R.string.gooff_position) + receipt.getGetoff());
				price.setText("单价：" + receipt.getPrice());
				mileage.setText("里程：" + Util.distanceFormatKM(receipt.getMileage()));
				useTime.setText("用时：" + Util.secondsToMinutes(receipt.getTimeconsuming()));
				waitTime.setText("等待：" + Util.secondsToMinutes(receipt.getWaittime()));
				// The amount is formatted with 2 as the digit argument.
				totalMoney.setText(Util.roundAddZero(receipt.getAmount(), 2));
				memo.setText(receipt.getMemo());
				rate.setText("费率：" + Util.prerateFormat(receipt.getRate()));
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A tap anywhere on the bill layout closes the screen.
		case R.id.layout_bill_info:
			finish();
			break;

		case R.id.iv_bill_info_share:
			sharePaymentInfo();
			break;
		}
	}
	
	/**
	 * Builds a share service, orders and prunes its platforms, and registers the WeChat and QZone
	 * handlers. It then sets the text and a screenshot as content and opens the panel.
	 */
	private void sharePaymentInfo() {
		final UMSocialService mController = UMServiceFactory
		.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.SINA,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.SMS,SHARE_MEDIA.EMAIL,SHARE_MEDIA.QZONE);
		// These platforms are removed so they do not appear in the share panel.
		mController.getConfig().removePlatform( SHARE_MEDIA.TENCENT, SHARE_MEDIA.RENREN,SHARE_MEDIA.QQ,SHARE_MEDIA.DOUBAN);
		// 添加微信平台
		mController.getConfig().supportWXPlatform(this, "YOUR_WX_APP_ID", "http://www.carpool.example/");
		// 支持微信朋友圈
		mController.getConfig().supportWXCirclePlatform(this,"YOUR_WX_APP_ID", "http://www.carpool.example/");
		// 添加QQ空间qq分享
		mController.getConfig().setSsoHandler(new QZoneSsoHandler(this));
		mController.setShareContent(getResources().getString(R.string.share_content));
		// The screenshot is taken at tap time, so the shared image shows the bill as currently
		// displayed, even if the data has not yet arrived.
		mController.setShareMedia(new UMImage(this, ScreenShot.takeScreenShot(this)));
		// 是否只有已登录用户才能打开分享选择页
		mController.openShare(this, false);
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		// The page end is recorded before the agent's onPause, mirroring the start-then-resume
		// order in onResume.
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
