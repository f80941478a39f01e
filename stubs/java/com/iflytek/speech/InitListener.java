// Stand-in for the iFlytek speech SDK's InitListener: told when a speech module is ready (code 0 = success).
package com.iflytek.speech;

public interface InitListener {

	void onInit(ISpeechModule module, int code);
}
