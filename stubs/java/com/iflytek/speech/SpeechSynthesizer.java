// Stand-in for the iFlytek speech SDK's SpeechSynthesizer: speaks through Android's TextToSpeech.
// Parameters "speed" and "pitch" (0..100, 50 = normal) are handed on to it.
package com.iflytek.speech;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.os.RemoteException;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

public class SpeechSynthesizer implements ISpeechModule {

	private final TextToSpeech tts;
	private final Map<String, String> parameters = new HashMap<String, String>();
	private SynthesizerListener listener;

	public SpeechSynthesizer(Context context, final InitListener initListener) {
		tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (initListener != null) {
					initListener.onInit(SpeechSynthesizer.this, status);
				}
			}
		});
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
				try {
					if (listener != null) {
						listener.onSpeakBegin();
					}
				} catch (RemoteException e) {
				}
			}

			@Override
			public void onDone(String utteranceId) {
				try {
					if (listener != null) {
						listener.onCompleted(0);
					}
				} catch (RemoteException e) {
				}
			}

			@Override
			public void onError(String utteranceId) {
				try {
					if (listener != null) {
						listener.onCompleted(TextToSpeech.ERROR);
					}
				} catch (RemoteException e) {
				}
			}
		});
	}

	public void setParameter(String key, String value) {
		parameters.put(key, value);
	}

	public int startSpeaking(String text, SynthesizerListener listener) {
		this.listener = listener;
		tts.setSpeechRate(level("speed") / 50f);
		tts.setPitch(level("pitch") / 50f);
		// Here the listener only hears begin and completion; the iFlytek synthesizer also calls
		// onBufferProgress and onSpeakProgress while it works.
		return tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "iflytek");
	}

	private int level(String key) {
		String value = parameters.get(key);
		return value == null ? 50 : Integer.parseInt(value);
	}

	public void stopSpeaking(SynthesizerListener listener) {
		tts.stop();
	}

	public void destory() {
		tts.shutdown();
	}
}
