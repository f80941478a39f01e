// Stand-in for the iFlytek speech SDK's ISpeechModule: the speech engine module an InitListener is told about.
package com.iflytek.speech;

public interface ISpeechModule {
}
