/*
 * Lets one thread block in Wait until another thread calls Signal, using wait and notify on a
 * private monitor; a Signal sent while no thread is waiting has no lasting effect.
 */
package com.rallevik.driver2.net.service;

public class CXianxianThreadEvent {
	boolean m_bIsWaitting = false;
	Object m_hEvent = new Object();
	Object m_hLock = new Object();
	
	CXianxianThreadEvent(){
		
	}

	public void Wait() {
		synchronized (m_hEvent) {
			try {
				m_hEvent.wait();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void Signal() {
		synchronized (m_hEvent) {
			m_hEvent.notify();
		}
	}
}
