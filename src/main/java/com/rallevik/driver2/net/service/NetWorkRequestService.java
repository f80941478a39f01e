/*
 * Holds one shared engine behind a lazily created singleton and exposes POST submission and
 * request removal with a fixed timeout. getRequestService creates the service, and its constructor
 * starts the engine. destroy stops the engine and clears both static fields, so the next
 * getRequestService call builds a new engine.
 */
package com.rallevik.driver2.net.service;

import android.content.Context;

import com.rallevik.driver2.utils.MyLog;

public class NetWorkRequestService {
    
    private static final String TAG = "NetWorkRequestService";
    /**
     * Passed to the engine as a timeout in seconds.
     */
    private static final int TIME_OUT = 5;

    
    private static CXianxianCommunicationAndroidClientEngine clientEngine = null;
    private static NetWorkRequestService service = null;
    
    /**
     * Not synchronized; the engine keeps the context passed on the first call.
     */
    public static NetWorkRequestService getRequestService(Context context) {
        if(service == null) {
            service = new NetWorkRequestService(context);
        }
        return service;
    }
    
    public NetWorkRequestService(Context context) {
        init(context);
    }
    
    private void init(Context context) {
        MyLog.d(TAG, "clientEngine create");
        clientEngine = new CXianxianCommunicationAndroidClientEngine();
        clientEngine._Start(context);
    }
    
    public static void destroy() {
        if(clientEngine != null) {
            // The returned value is the total traffic in megabytes, which is logged below.
            double mVlue = clientEngine._End();
            clientEngine = null;
            service = null;
            MyLog.d(TAG, "clientEngine destroy");
            MyLog.d(TAG, "clientEngine mVlue=" + mVlue);
        }
    }
    
    /**
     * Returns the engine's task id, which removeRequest accepts; the callback later runs on an
     * engine worker thread.
     */
    public int postRequest(MXianxianCommunicationAndroidClientEngineObserver callback, 
            String host, int port, String path, byte[] data) {
        return clientEngine._RequestAdd(callback,
                CXianxianCommunicationAndroidClientEngine.TXianxianCommunicationAndroidClientEngineResquestMode.eXianxianCommunicationAndroidClientEngineResquestMode_Post, 
                host, port, path, data, TIME_OUT);
        
    }
    
    public void removeRequest(int taskId) {
        clientEngine._RequestRemove(taskId);
    }
}
