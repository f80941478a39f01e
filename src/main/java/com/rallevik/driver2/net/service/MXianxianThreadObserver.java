/*
 * Callback run on a CXianxianThread's own thread, receiving its two user-data values.
 */
package com.rallevik.driver2.net.service;

public interface MXianxianThreadObserver {
	public void handleXianxianThreadRun(Object _lpUserData1,Object _lpUserData2); 
}
