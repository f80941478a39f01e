/*
 * Base for encrypted requests to the server; the subclass's execute() posts a request through
 * NetWorkRequestService, and the engine reports the outcome to
 * handleXianxianCommunicationAndroidClientEngineResult. A normal reply is decrypted and parsed
 * into isSuccess and resultMessage, then the subclass's callBack() runs. Failures are also posted
 * to the static mHandler with this request as msg.obj, so the handler can read serverExceptionMsg
 * and the exit flags. The static application and mHandler must be set before any request is sent
 * or answered.
 */
package com.rallevik.driver2.net.service;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.rallevik.driver.utils.JNIUtil;
import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.utils.MyLog;

import java.io.ByteArrayOutputStream;
import java.util.Map;

/**
 * 数据请求基类
 */
public abstract class BaseRequest implements
		MXianxianCommunicationAndroidClientEngineObserver {
	private static final String TAG = "BaseRequest";
	/**
	 * Used to look up NetWorkRequestService when posting and stopping, so it must be assigned
	 * before start() or stop().
	 */
	public static DriverApplication application;

	/**
	 * Static defaults shared by every request instance.
	 */
	protected static String cityHost = "server.example";
	protected static int cityPort = 25599;
	protected static String cityApi = "/api";

	protected boolean isSuccess;
	protected String resultMessage;
	protected boolean isStop = false;
	protected String serverExceptionMsg;
	protected boolean isErrorGoMain = false;
	protected boolean isErrorExit = false;
	/**
	 * Guards the network-failure branch so callBack() and the failure message fire at most once
	 * per instance; nothing here resets it.
	 */
	protected boolean isSecondCallBack = false;
	/**
	 * When true, a server reply with a non-success flag still sets isSuccess but posts no
	 * REQUEST_FIAL_WHAT message.
	 */
	protected boolean isNotSendFailMessage = false;

	protected abstract void callBack();

	protected abstract void execute();

	/**
	 * Id returned by the service for the posted request; -1 means nothing has been posted, so
	 * stop() has nothing to remove.
	 */
	private int taskId = -1;

	@Override
	public void handleXianxianCommunicationAndroidClientEngineResult(
			int taskId,
			TCXianxianCommunicationAndroidClientEngineState state, byte[] result) {
		// 终止请求后就不再响应回调
		if (isStop)
			return;

		switch (state) {
		case ECXianxianCommunicationAndroidClientEngineState_NormalState:
			// Any exception from decryption or parsing lands in the catch below, which reports it
			// and clears the result before callBack() runs.
			try {
				// SERVICE_EXCEPTION_WHAT is sent only when parsing throws. Server-reported failures
				// use REQUEST_FIAL_WHAT.
				resolveResult(result);
			} catch (Exception ex) {
				ex.printStackTrace();

				Message msg1 = mHandler.obtainMessage(DriverApplication.SERVICE_EXCEPTION_WHAT);
				serverExceptionMsg = "接口返回数据验证失败";
				msg1.obj = this;
				msg1.sendToTarget();

				isSuccess = false;
				resultMessage = null;
			} finally {
				// finally makes callBack() run for both a parsed reply and a parse failure, after
				// any handler message has been queued.
				callBack();
			}
			break;
		case ECXianxianCommunicationAndroidClientEngineState_UnknownHost:
		case ECXianxianCommunicationAndroidClientEngineState_NetworkIsUnreachable:
		case ECXianxianCommunicationAndroidClientEngineState_DomainError:
			if (!isSecondCallBack) {
				isSecondCallBack = true;
				isSuccess = false;
				resultMessage = null;
				// Here callBack() runs before the failure message is sent, the reverse of the
				// parse-failure order above.
				callBack();

				Message msg1 = mHandler.obtainMessage(DriverApplication.REQUEST_FIAL_WHAT);
				serverExceptionMsg = "无可用网络";
				isErrorExit = false;
				msg1.obj = this;
				msg1.sendToTarget();
			}
			break;
		// A timeout only logs; neither callBack() nor a handler message is produced.
		case ECXianxianCommunicationAndroidClientEngineState_Timeout: // 传输超时
			MyLog.d(TAG, "TimeoutException");
			break;

		default:
			break;
		}
	}

	/**
	 * 启动任务
	 */
	public void start() {
		isStop = false;
		execute();
	}

	/**
	 * 停止任务
	 */
	public void stop() {
		// The flag is set before removing the task so a result arriving meanwhile is ignored by
		// the check at the top of the result handler.
		isStop = true;
		if (taskId != -1) {
			NetWorkRequestService service = NetWorkRequestService
					.getRequestService(application);
			service.removeRequest(taskId);
		}
	}

	/**
	 * 处理返回的数据
	 */
	private void resolveResult(byte[] data) throws Exception {
		String result = new String(JNIUtil.decrypt(data));
		MyLog.d(TAG, "result: " + result);

		// Example: "state=1&textmsg=ok" splits into ["state=1", "ok"], giving isSuccess true and
		// resultMessage "ok"; without "&textmsg=" the length is 1 and resultMessage is null.
		String[] values = result.split("&textmsg=");
		int len = values.length;

		// If the first part has no "=", indexing [1] throws and the caller treats it as a parse
		// failure.
		isSuccess = "1".equals(values[0].split("=")[1]);
		resultMessage = len > 1 ? values[1] : null;

		if (!isSuccess && !isNotSendFailMessage) {
			serverExceptionMsg = resultMessage != null ? resultMessage : "";
			
			// This one server message marks the failure with isErrorExit so the handler can tell
			// it apart from other failures.
			if ("系统暂时没有覆盖到您所在的城市".equals(serverExceptionMsg))
				isErrorExit = true;
			
			Message msg = mHandler
					.obtainMessage(DriverApplication.REQUEST_FIAL_WHAT);
			msg.obj = this;
			msg.sendToTarget();
		}
	}

	/**
	 * Returns false if building or posting throws, for example on an empty map; true only means
	 * the request was handed to the service.
	 */
	protected boolean sendRequest(String host, int port, String path,
			Map<String, String> map) {
		boolean state = true;

		try {
			postRequest(host, port, path, map);
		} catch (Exception ex) {
			ex.printStackTrace();
			state = false;
		}

		return state;
	}

	protected boolean sendImageRequest(String host, int port, String path,
			Map<String, String> map, Bitmap bm) {
		boolean state = true;

		try {
			postImage(host, port, path, map, bm);
		} catch (Exception ex) {
			ex.printStackTrace();
			state = false;
		}

		return state;
	}

	protected boolean sendImageRequest(String host, int port, String path,
			Map<String, String> map, Bitmap bm, Bitmap bm2) {
		boolean state = true;

		try {
			postImage(host, port, path, map, bm, bm2);
		} catch (Exception ex) {
			ex.printStackTrace();
			state = false;
		}

		return state;
	}

	// ============================== 网络请求 ==============================//

	// 封装请求参数, 加密后发送请求
	private void postRequest(String host, int port, String path,
			Map<String, String> params) throws Exception {
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append(entry.getKey()).append("=").append(entry.getValue());
			sb.append("&");
		}
		// Drops the trailing "&"; an empty map leaves nothing to delete and throws.
		String data = sb.deleteCharAt(sb.length() - 1).toString();

		MyLog.d(TAG, "url: " + host + ":" + port + path + "?" + data);

		byte[] sendbytes = JNIUtil.encryption(data.getBytes("utf-8"));
		NetWorkRequestService service = NetWorkRequestService
				.getRequestService(application);
		taskId = service.postRequest(this, host, port, path, sendbytes);
	}

	protected void postImage(String host, int port, String path,
			Map<String, String> params, Bitmap bm) throws Exception {
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append(entry.getKey()).append("=").append(entry.getValue());
			sb.append("&");
		}
		String data = sb.deleteCharAt(sb.length() - 1).toString();

		MyLog.d(TAG, "url: " + host + ":" + port + path + "?" + data);

		// Body layout: 4-byte length of the parameter text, the text itself, then the JPEG at
		// quality 30; unlike postRequest, nothing is passed through JNIUtil.encryption.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		byte[] sendbytes = data.getBytes("utf-8");
		int len = sendbytes.length;
		byte[] lenByte = int2byte(len);
		baos.write(lenByte, 0, lenByte.length);
		baos.write(sendbytes, 0, sendbytes.length);

		if (bm != null)
			bm.compress(Bitmap.CompressFormat.JPEG, 30, baos);

		NetWorkRequestService service = NetWorkRequestService
				.getRequestService(application);
		taskId = service.postRequest(this, host, port, path,
				baos.toByteArray());

		// 释放资源
		baos.close();
	}

	protected void postImage(String host, int port, String path,
			Map<String, String> params, Bitmap bm, Bitmap bm2) throws Exception {
		// Both images are compressed first so their byte counts can go into the parameters;
		// reset() lets the same stream be reused for the next image and then the body.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] bm1ToByte = null;
		if (bm != null) {
			bm.compress(Bitmap.CompressFormat.JPEG, 30, baos);
			bm1ToByte = baos.toByteArray();
			baos.reset();
		}

		byte[] bm2ToByte = null;
		if (bm2 != null) {
			bm2.compress(Bitmap.CompressFormat.JPEG, 30, baos);
			bm2ToByte = baos.toByteArray();
			baos.reset();
		}

		// These puts change the caller's map. Example: a 1500-byte first image and a null second
		// give pic=1500 and pic2=0, while piccounts stays "2".
		params.put("piccounts", "2");
		params.put("pic", (bm1ToByte != null ? bm1ToByte.length : 0) + "");
		params.put("pic2", (bm2ToByte != null ? bm2ToByte.length : 0) + "");

		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append(entry.getKey()).append("=").append(entry.getValue());
			sb.append("&");
		}
		String data = sb.deleteCharAt(sb.length() - 1).toString();

		MyLog.d(TAG, "url: " + host + ":" + port + path + "?" + data);

		byte[] sendbytes = data.getBytes("utf-8");
		int len = sendbytes.length;
		byte[] lenByte = int2byte(len);
		baos.write(lenByte, 0, lenByte.length);
		baos.write(sendbytes, 0, sendbytes.length);

		if (bm1ToByte != null)
			baos.write(bm1ToByte, 0, bm1ToByte.length);

		if (bm2ToByte != null)
			baos.write(bm2ToByte, 0, bm2ToByte.length);

		NetWorkRequestService service = NetWorkRequestService
				.getRequestService(application);
		taskId = service.postRequest(this, host, port, path,
				baos.toByteArray());

		// 释放资源
		baos.close();
	}

	/**
	 * Little-endian: 300 (0x12C) becomes {0x2C, 0x01, 0x00, 0x00}.
	 */
	private byte[] int2byte(int res) {
		byte[] targets = { (byte) (res & 0xff), (byte) ((res >> 8) & 0xff),
				(byte) ((res >> 16) & 0xff), (byte) (res >>> 24) };
		return targets;
	}

	public String getServerExceptionMsg() {
		return serverExceptionMsg;
	}

	public void setServerExceptionMsg(String serverExceptionMsg) {
		this.serverExceptionMsg = serverExceptionMsg;
	}

	public boolean isErrorGoMain() {
		return isErrorGoMain;
	}

	public void setErrorGoMain(boolean isErrorGoMain) {
		this.isErrorGoMain = isErrorGoMain;
	}

	public boolean isErrorExit() {
		return isErrorExit;
	}

	public void setErrorExit(boolean isErrorExit) {
		this.isErrorExit = isErrorExit;
	}

	/**
	 * Receives every failure message; it must be assigned before a response arrives or
	 * obtainMessage fails.
	 */
	public static Handler mHandler;
}
