/*
 * Applies speech-synthesis settings to a SpeechSynthesizer supplied by the caller, reading engine
 * type, voice, speed, pitch and volume from a SharedPreferences, with a default for each. The two
 * static listeners only log the codes and progress values they receive; they keep no state and are
 * shared by every instance. A caller builds the helper with both objects and then calls setParam,
 * which reads the preferences afresh on each call, so changed settings take effect only when
 * setParam runs again.
 */
package com.rallevik.driver2.utils;

import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;

import com.iflytek.speech.ISpeechModule;
import com.iflytek.speech.InitListener;
import com.iflytek.speech.SpeechSynthesizer;
import com.iflytek.speech.SynthesizerListener;

public  class  TtsSpeechUtil {

    private static String TAG = "TtsSpeechUtil";
    // 语音合成对象
    private SpeechSynthesizer mTts;
    private SharedPreferences mSharedPreferences ;
    /**
     * 初始化监听。
     */
    public   static InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(ISpeechModule arg0, int code) {
            Log.d(TAG, "InitListener init() code = " + code);
        }
    };
    /**
     * 合成回调监听。
     */
    public static SynthesizerListener mTtsListener = new SynthesizerListener.Stub() {

        @Override
        public void onBufferProgress(int progress) throws RemoteException {
            Log.d(TAG, "onBufferProgress :" + progress);

        }

        @Override
        public void onCompleted(int code) throws RemoteException {
            Log.d(TAG, "onCompleted code =" + code);
        }

        @Override
        public void onSpeakBegin() throws RemoteException {
            Log.d(TAG, "onSpeakBegin");

        }

        @Override
        public void onSpeakPaused() throws RemoteException {
            Log.d(TAG, "onSpeakPaused.");
        }

        @Override
        public void onSpeakProgress(int progress) throws RemoteException {
            Log.d(TAG, "onSpeakProgress :" + progress);

        }

        @Override
        public void onSpeakResumed() throws RemoteException {
            Log.d(TAG, "onSpeakResumed.");
        }
    };

    /**
     * Both arguments are stored as given; setParam dereferences both, so neither may be null.
     */
    public TtsSpeechUtil(SpeechSynthesizer tts , SharedPreferences sharedPreferences){
        this.mTts = tts ;
        this.mSharedPreferences = sharedPreferences ;
    }

    /**
     * 参数配置.
     */
    public void setParam() {

        //设置合成引擎,默认是本地合成
        mTts.setParameter("engine_type",
                mSharedPreferences.getString("engine_preference", "local"));


        // The comparison ignores case, so a stored "LOCAL" counts as local. Either branch reads
        // the voice from role_cn_preference with the default "xiaoyan".
        if (mSharedPreferences.getString("engine_preference", "local").equalsIgnoreCase("local")) {
            mTts.setParameter("voice_name",
                    mSharedPreferences.getString("role_cn_preference", "xiaoyan"));
        } else {
            //设置发音人
            mTts.setParameter("voice_name", mSharedPreferences
                    .getString("role_cn_preference", "xiaoyan"));
        }
       
        //设置合成语速
        mTts.setParameter("speed",
                mSharedPreferences.getString("speed_preference", "50"));
        //设置合成音调
        mTts.setParameter("pitch",
                mSharedPreferences.getString("pitch_preference", "50"));
        //设置合成音量
        mTts.setParameter("volume",
                mSharedPreferences.getString("volume_preference", "50"));
    }
}
