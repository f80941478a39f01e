/*
 * Defines the callback through which the engine reports each request's outcome, and the states
 * that it can report.
 */
package com.rallevik.driver2.net.service;

public interface MXianxianCommunicationAndroidClientEngineObserver {
	/**
	 * NormalState results are delivered from the response worker, and all other states from the
	 * request worker. Of those, UnknownHost, DomainError and PermissionDenied also clear the
	 * pending request queue.
	 */
	enum TCXianxianCommunicationAndroidClientEngineState{
		ECXianxianCommunicationAndroidClientEngineState_NormalState,
		ECXianxianCommunicationAndroidClientEngineState_UnknownHost,
		ECXianxianCommunicationAndroidClientEngineState_NetworkIsUnreachable,
		ECXianxianCommunicationAndroidClientEngineState_PermissionDenied,
		ECXianxianCommunicationAndroidClientEngineState_Timeout,
		ECXianxianCommunicationAndroidClientEngineState_Socket,
		ECXianxianCommunicationAndroidClientEngineState_Unknown,
		ECXianxianCommunicationAndroidClientEngineState_DomainError,
		ECXianxianCommunicationAndroidClientEngineState_HostProtocl,;
	}
	/**
	 * Runs on an engine worker thread, not on the thread that submitted the request.
	 */
	public void handleXianxianCommunicationAndroidClientEngineResult(int _iTaskId,TCXianxianCommunicationAndroidClientEngineState _eState,byte[] _lpByteResult);
}
