/*
 * Carries the outcome of one request: the state that the engine switches on and the response bytes
 * it passes to the observer; m_iContentLengthForAnalysts starts at 0.
 */
package com.rallevik.driver2.net.service;

class TCXianxianCommunicationAndroidClientEngineResult
{
	public TCXianxianCommunicationAndroidClientEngineResult(MXianxianCommunicationAndroidClientEngineObserver.TCXianxianCommunicationAndroidClientEngineState _eState,byte[] _lpByteResult)
	{
		m_eState = _eState;
		m_lpByteResult = _lpByteResult;
		m_iContentLengthForAnalysts = 0;
	}
	public MXianxianCommunicationAndroidClientEngineObserver.TCXianxianCommunicationAndroidClientEngineState m_eState;
	public byte[] m_lpByteResult;
	public int m_iContentLengthForAnalysts;
}
