/*
 * Runs one speech recognition pass, started from the constructor: it checks that the device can
 * recognise speech, shows the listening layout, and starts a free-form recognizer for zh-CN. From
 * then on the RecognitionListener callbacks drive the dialog. Only onResults and onError act, and
 * both end in dismiss, which also destroys the recognizer. All other callbacks are empty on
 * purpose.
 */
package com.rallevik.driver2.speech;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.Toast;

import com.rallevik.driver2.DriverApplication;
import com.rallevik.driver2.R;
import com.rallevik.driver2.widget.RecognizerResultDialog;
import com.rallevik.driver2.widget.SearchPoiResultDialog;

import java.util.ArrayList;

/**
 * Listens for a spoken destination with the device's speech recognizer and shows itself while it
 * listens. The recognized texts go on to a RecognizerResultDialog with the same callback. Without a
 * recognizer on the device only a toast is shown.
 */
public class VoiceDialog extends Dialog implements RecognitionListener {

	private DriverApplication application;
	private Context mContext;
	private SearchPoiResultDialog.SearchPoiResultInterface resultCallback;
	private SpeechRecognizer recognizer;

	/**
	 * anchor is the view the voice input was asked from; the dialog is centred on the screen.
	 */
	public VoiceDialog(DriverApplication application, Context context, View anchor,
			SearchPoiResultDialog.SearchPoiResultInterface resultCallback) {
		super(context, R.style.MyDialogStyle);
		this.application = application;
		this.mContext = context;
		this.resultCallback = resultCallback;
		// Without a recognizer the constructor returns before any layout or recognizer exists. The
		// dialog is never shown and recognizer stays null, so a later dismiss has nothing to
		// destroy.
		if (!SpeechRecognizer.isRecognitionAvailable(context)) {
			Toast.makeText(context, R.string.speech_install_toast, Toast.LENGTH_LONG).show();
			return;
		}
		setContentView(R.layout.voice_dialog);
		recognizer = SpeechRecognizer.createSpeechRecognizer(context);
		// The listener is set before startListening, so no callback can arrive unheard.
		recognizer.setRecognitionListener(this);
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
		// The dialog is shown before listening starts, so it is on screen by the time the first
		// callback can close it.
		show();
		recognizer.startListening(intent);
	}

	/**
	 * Closing the dialog, by Back or after a result, also ends the listening.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		// Clearing the field after destroy makes a repeated dismiss harmless: the null check skips
		// a second destroy.
		if (recognizer != null) {
			recognizer.destroy();
			recognizer = null;
		}
	}

	@Override
	public void onResults(Bundle results) {
		ArrayList<String> resultList = results
				.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		// A missing or empty list opens nothing, and the dialog still closes below.
		if (resultList != null && !resultList.isEmpty()) {
			// The result dialog is shown before this one is dismissed, so there is no moment when
			// neither is on screen.
			new RecognizerResultDialog(application, mContext, R.style.MyDialogStyle, resultList,
					resultCallback).show();
		}
		dismiss();
	}

	/**
	 * Nothing understood (silence, no match, no service): the dialog closes and the driver can ask
	 * again.
	 */
	@Override
	public void onError(int error) {
		dismiss();
	}

	@Override
	public void onRmsChanged(float rmsdB) {
	}

	@Override
	public void onReadyForSpeech(Bundle params) {
	}

	@Override
	public void onBeginningOfSpeech() {
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
	}

	@Override
	public void onEndOfSpeech() {
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
	}
}
