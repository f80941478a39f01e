// Stand-in for the iFlytek speech SDK's SynthesizerListener (an AIDL interface) and its Stub: progress of one
// spoken text.
package com.iflytek.speech;

import android.os.RemoteException;

public interface SynthesizerListener {

	void onBufferProgress(int progress) throws RemoteException;

	void onCompleted(int code) throws RemoteException;

	void onSpeakBegin() throws RemoteException;

	void onSpeakPaused() throws RemoteException;

	void onSpeakProgress(int progress) throws RemoteException;

	void onSpeakResumed() throws RemoteException;

	abstract class Stub implements SynthesizerListener {
	}
}
