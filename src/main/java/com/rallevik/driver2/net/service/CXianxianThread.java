/*
 * Wraps one Java thread whose run method passes two stored user-data values to an observer
 * callback. _Start can be called only once, because it starts the same Thread object each time.
 */
package com.rallevik.driver2.net.service;

public class CXianxianThread implements Runnable{
	private Thread m_thread = new Thread(this);
	private MXianxianThreadObserver m_observer = null;
	private Object m_lpUserData1 = null;
	private Object m_lpUserData2 = null;
	
	public CXianxianThread(MXianxianThreadObserver _observer){
		m_observer = _observer;
	}
	
	public void _Start(Object _lpUserData1,Object _lpUserData2){
		m_lpUserData1 = _lpUserData1;
		m_lpUserData2 = _lpUserData2;
		m_thread.start();
	}
	
	public void run() {
		m_observer.handleXianxianThreadRun(m_lpUserData1, m_lpUserData2);
	}
}
