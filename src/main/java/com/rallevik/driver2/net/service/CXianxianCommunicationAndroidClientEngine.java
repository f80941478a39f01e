/*
 * Queues HTTP requests, sends them on one worker thread and hands the results to observers on a
 * second worker thread. _RequestAdd builds the raw request bytes with pack, appends an op to the
 * request queue and signals the request worker. RunRequest sends the op at the head of the queue;
 * on success it moves the op to the response queue and signals the response worker, which calls
 * the op's observer and then removes the op. Any non-normal state is reported to the observer
 * directly from the request worker. Each queue has its own lock object, and _Start must run before
 * any other call because it creates the queues, locks and threads.
 */
package com.rallevik.driver2.net.service;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class CXianxianCommunicationAndroidClientEngine implements
        MXianxianThreadObserver {
    /**
     * Selects the verb that pack writes into the request line, and whether it adds a
     * Content-Length header and a body.
     */
    enum TXianxianCommunicationAndroidClientEngineResquestMode {
        eXianxianCommunicationAndroidClientEngineResquestMode_Get,
        eXianxianCommunicationAndroidClientEngineResquestMode_Post, ;
    }

    /**
     * Pending ops in send order; the head op stays in the list while it is being sent, so a
     * removal during the network call can be detected afterwards.
     */
    private List<CXianxianCommunicationOp> m_listRequestQueue = null;
    /**
     * Ops whose request succeeded, waiting for the response worker to call their observer.
     */
    private List<CXianxianCommunicationOp> m_listResponsesQueue = null;
    /**
     * Each lock guards only its own queue, and no code path holds both locks at the same time.
     */
    private Object m_listRequestQueueLock = null;
    private Object m_listResponsesQueueLock = null;
    /**
     * Each worker loop runs only while its field is non-null, and _End nulls these fields to stop
     * the loops.
     */
    private CXianxianThread m_threadRequest = null;
    private CXianxianThread m_threadResponses = null;
    /**
     * Last issued task id; it is incremented before use, so the first id is 1.
     */
    private int m_iTaskIdCounts = 0;
    /**
     * These byte totals grow only for requests that ended in the normal state; _End converts their
     * sum to megabytes.
     */
    private double m_dUploadSizeInBytes = 0;
    private double m_dDownloadSizeInBytes = 0;
    /**
     * Signalled when an op is queued and on shutdown, to wake a request worker blocked on an empty
     * queue.
     */
    CXianxianThreadEvent m_hThreadRequestEvent = new CXianxianThreadEvent();
    CXianxianThreadEvent m_hThreadResponsesEvent = new CXianxianThreadEvent();
    Context m_lpContext;

    public boolean _Start(Context _lpContext) {
        m_lpContext = _lpContext;
        m_listRequestQueue = new ArrayList<CXianxianCommunicationOp>();
        m_listResponsesQueue = new ArrayList<CXianxianCommunicationOp>();

        if (m_listRequestQueue == null || m_listResponsesQueue == null) {
            return (false);
        }
        m_listRequestQueueLock = new Object();
        m_listResponsesQueueLock = new Object();
        if (m_listRequestQueueLock != null && m_listResponsesQueueLock != null) {
            m_threadRequest = new CXianxianThread(this);
            m_threadResponses = new CXianxianThread(this);
            if (m_threadRequest == null || m_threadResponses == null) {
                return (false);
            }
            m_dUploadSizeInBytes = 0;
            m_dDownloadSizeInBytes = 0;
            // Each worker gets its own thread object as the first user data, and
            // handleXianxianThreadRun compares it against these fields to choose the loop; the 0
            // and 1 are passed through but not read there.
            m_threadRequest._Start(m_threadRequest, 0);
            m_threadResponses._Start(m_threadResponses, 1);
            return (true);
        }
        return (false);
    }

    // Stops both worker threads and returns the total traffic in megabytes.
    public double _End() {
        // A worker leaves its loop the next time it checks its while condition, and the Signal
        // calls below wake a worker that is blocked in Wait so that it can make that check.
        m_threadRequest = null;
        m_threadResponses = null;
        m_hThreadRequestEvent.Signal();
        m_hThreadResponsesEvent.Signal();
        // Gives the workers time to leave their loops before the queues are cleared and nulled.
        // The locks stay, because a worker still inside a network call takes them afterwards and
        // then finds the queues null.
        sleep(100);
        synchronized (m_listRequestQueueLock) {
            m_listRequestQueue.clear();
            m_listRequestQueue = null;
        }
        synchronized (m_listResponsesQueueLock) {
            m_listResponsesQueue.clear();
            m_listResponsesQueue = null;
        }
        // For example, 1,572,864 bytes in total gives 1.5 megabytes.
        double dSizeCountInBytes = (m_dDownloadSizeInBytes + m_dUploadSizeInBytes);
        return (dSizeCountInBytes / 1024 / 1024);
    }

    /**
     * Returns the id that identifies the op in _RequestRemove and in observer callbacks. The HTTP
     * message is packed here, before the op is queued, so the op is built with the finished bytes.
     */
    public int _RequestAdd(
            MXianxianCommunicationAndroidClientEngineObserver _lpObserver,
            TXianxianCommunicationAndroidClientEngineResquestMode _eResquestMode,
            String _ip, int _port, String _path, byte[] _data,
            int _iTimeoutInSecond) {
        m_iTaskIdCounts++;
        byte[] stringPack = pack(_eResquestMode, _ip, _port, _path, _data);
        CXianxianCommunicationOp n = new CXianxianCommunicationOp(_lpObserver,
                m_iTaskIdCounts, _ip, _port, _eResquestMode, _path, stringPack,
                _iTimeoutInSecond);
        synchronized (m_listRequestQueueLock) {
            m_listRequestQueue.add(n);
        }
        m_hThreadRequestEvent.Signal();
        return (m_iTaskIdCounts);
    }

    /**
     * An op that is being sent when the queues are cleared is no longer in the request queue
     * afterwards, so RunRequest discards its result.
     */
    public void _RequestRemoveAll() {
        synchronized (m_listRequestQueueLock) {
            m_listRequestQueue.clear();
        }
        synchronized (m_listResponsesQueueLock) {
            m_listResponsesQueue.clear();
        }
    }

    /**
     * Removes every op with this id from both queues; after each removal, i-- keeps the index on
     * the element that shifted into that slot. If the removed op is the request head and is being
     * sent, RunRequest later fails to find it and drops the result without calling the observer.
     */
    public void _RequestRemove(int _iTaskId) {
        CXianxianCommunicationOp n = null;
        int i = 0;
        synchronized (m_listRequestQueueLock) {
            for (i = 0; m_listRequestQueue != null
                    && i < m_listRequestQueue.size(); i++) {
                n = m_listRequestQueue.get(i);
                if (_iTaskId == n.m_iTaskId) {
                    m_listRequestQueue.remove(i);
                    i--;
                }
            }
        }
        synchronized (m_listResponsesQueueLock) {
            for (i = 0; m_listResponsesQueue != null
                    && i < m_listResponsesQueue.size(); i++) {
                n = m_listResponsesQueue.get(i);
                if (_iTaskId == n.m_iTaskId) {
                    m_listResponsesQueue.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * Both workers enter here, and each runs the loop for the thread object passed as the first
     * user data; the call returns when that loop ends.
     */
    public void handleXianxianThreadRun(Object _lpUserData1,
                                        Object _lpUserData2) {
        if (_lpUserData1 == m_threadRequest) {
            RunRequest();
        } else if (_lpUserData1 == m_threadResponses) {
            RunResponses();
        }
    }

    /**
     * Delivers results in queue order: it reads the head, calls the observer outside the lock, and
     * then removes the entry by id. Because no lock is held during the callback, the request
     * worker can keep appending results meanwhile.
     */
    private void RunResponses() {
        CXianxianCommunicationOp task = null;
        int i = 0;

        while (m_threadResponses != null) {
            task = null;
            synchronized (m_listResponsesQueueLock) {
                if (m_listResponsesQueue != null
                        && m_listResponsesQueue.size() > 0) {
                    task = m_listResponsesQueue.get(0);
                }
            }
            if (task == null) {
                // Blocks until RunRequest or _End signals this event.
                m_hThreadResponsesEvent.Wait();
                continue;
            }
            if (task.m_lpObserver != null) {
                task.m_lpObserver
                        .handleXianxianCommunicationAndroidClientEngineResult(
                                task.m_iTaskId, task.m_result.m_eState,
                                task.m_result.m_lpByteResult);
            }
            // The entry is removed by id rather than by index 0, because _RequestRemove or
            // _RequestRemoveAll may have changed the queue during the callback.
            synchronized (m_listResponsesQueueLock) {
                for (i = 0; m_listResponsesQueue != null
                        && i < m_listResponsesQueue.size(); i++) {
                    CXianxianCommunicationOp n = m_listResponsesQueue.get(i);
                    if (task.m_iTaskId == n.m_iTaskId) {
                        m_listResponsesQueue.remove(i);
                    }
                }
            }
        }
    }

    /**
     * Sends one op at a time from the head of the queue. The op stays queued during the network
     * call and leaves the queue only on success, through a fatal-error clear, or by removal, so
     * every other state leads to a retry.
     */
    private void RunRequest() {
        CXianxianCommunicationOp task = null;
        int i = 0;

        while (m_threadRequest != null) {
            task = null;
            synchronized (m_listRequestQueueLock) {
                if (m_listRequestQueue != null && m_listRequestQueue.size() > 0) {
                    task = m_listRequestQueue.get(0);
                }
            }

            if (task == null) {
                m_hThreadRequestEvent.Wait();
                continue;
            }
            // Runs the exchange for this op; the code below reads the outcome state and the
            // response bytes from task.m_result.
            task.Request(m_lpContext, task.m_ip, task.m_port,
                    task.m_eResquestMode, task.m_path, task.m_data,
                    task.m_iTimeoutInSecond);
            // Drop the result if the task was removed while it was running.
            synchronized (m_listRequestQueueLock) {
                i = 0;
                for (i = 0; m_listRequestQueue != null
                        && i < m_listRequestQueue.size(); i++) {
                    CXianxianCommunicationOp n = m_listRequestQueue.get(i);
                    if (task.m_iTaskId == n.m_iTaskId) {
                        break;
                    }
                }
                // i reaches the size only when the loop ends without a match. For example,
                // searching the queue [3, 5] for id 4 leaves i at 2.
                if (m_listRequestQueue == null
                        || (m_listRequestQueue != null && i >= m_listRequestQueue
                        .size())) {
                    task = null;
                }
            }
            if (task == null) {
                continue;
            }
            // Non-normal states reach the observer here on the request worker, while normal
            // results go through the response queue instead. An op that is retried reports its
            // state again on each failed attempt.
            if (MXianxianCommunicationAndroidClientEngineObserver.TCXianxianCommunicationAndroidClientEngineState.ECXianxianCommunicationAndroidClientEngineState_NormalState != task.m_result.m_eState
                    && task.m_lpObserver != null) {
                task.m_lpObserver
                        .handleXianxianCommunicationAndroidClientEngineResult(
                                task.m_iTaskId, task.m_result.m_eState,
                                task.m_result.m_lpByteResult);
            }
            switch (task.m_result.m_eState) {
                case ECXianxianCommunicationAndroidClientEngineState_NormalState:
                    if (task.m_data != null) {
                        m_dUploadSizeInBytes += task.m_data.length;
                    }
                    if (task.m_result != null
                            && task.m_result.m_lpByteResult != null) {
                        m_dDownloadSizeInBytes += task.m_result.m_lpByteResult.length;
                    }

                    // The op is added to the response queue before it is removed from the request
                    // queue, so it is in at least one queue at every moment and _RequestRemove can
                    // always find it.
                    synchronized (m_listResponsesQueueLock) {
                        if (m_listResponsesQueue != null) {
                            m_listResponsesQueue.add(task);
                        }
                    }
                    m_hThreadResponsesEvent.Signal();
                    synchronized (m_listRequestQueueLock) {
                        for (i = 0; m_listRequestQueue != null
                                && i < m_listRequestQueue.size(); i++) {
                            CXianxianCommunicationOp n = m_listRequestQueue
                                    .get(i);
                            if (task.m_iTaskId == n.m_iTaskId) {
                                m_listRequestQueue.remove(i);
                            }
                        }
                    }
                    break;

                case ECXianxianCommunicationAndroidClientEngineState_UnknownHost:
                case ECXianxianCommunicationAndroidClientEngineState_DomainError:
                case ECXianxianCommunicationAndroidClientEngineState_PermissionDenied:
                    // Fatal errors drop every pending request.
                    synchronized (m_listRequestQueueLock) {
                        for (i = 0; m_listRequestQueue != null
                                && i < m_listRequestQueue.size(); i++) {
                            // Removing index i and then stepping back leaves i at 0 each time, so
                            // the loop empties the queue, including the op that was just sent.
                            m_listRequestQueue.remove(i);
                            i--;
                        }
                    }
                    break;

                // Other states leave the task at the head, so the next pass sends it again after a
                // one-second pause.
                default:
                    sleep(1000);
                    break;
            }
        }
    }

    // Percent-encodes every character outside the allowed set.
    private String UrlEncode(String _stringUrl) {
        String rel = "";
        for (int i = 0; i < _stringUrl.length(); i++) {
            char ch = _stringUrl.charAt(i);
            int k = 0;
            String stringFlag = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz012356789~!@#$%^&*()_+|:\"?><`1234567890-=\\[];',./";
            for (k = 0; k < stringFlag.length(); k++) {
                if (ch == stringFlag.charAt(k)) {
                    rel += ch;
                    break;
                }
            }
            if (k >= stringFlag.length()) {
                String temp = "";
                temp += ch;
                try {
                    // Each character outside the allowed set is encoded on its own as UTF-8, so a
                    // space becomes "+" and "é" becomes "%C3%A9".
                    rel += URLEncoder.encode(temp, "utf8");
                } catch (UnsupportedEncodingException e) {
                    // If encoding fails, the character is left out of the result.
                    e.printStackTrace();
                }
            }
        }
        return (rel);
    }

    // Builds the raw HTTP request bytes.
    private byte[] pack(
            TXianxianCommunicationAndroidClientEngineResquestMode _eResquestMode,
            String _ip, int _port, String _path, byte[] _body) {

        String stringPack = null;
        String path = "";

        // A null or empty path becomes "/".
        if (_path != null && _path.length() > 0) {
            path = new String(UrlEncode(_path));
        } else {
            path = "/";
        }
        switch (_eResquestMode) {
            case eXianxianCommunicationAndroidClientEngineResquestMode_Get:
                // A leading slash is added when it is missing, so the path "api/x" gives "GET
                // /api/x".
                if ('/' == path.charAt(0)) {
                    stringPack = "GET " + path;
                } else {
                    stringPack = "GET /" + path;
                }

                break;

            case eXianxianCommunicationAndroidClientEngineResquestMode_Post:
                if ('/' == path.charAt(0)) {
                    stringPack = "POST " + path;
                } else {
                    stringPack = "POST /" + path;
                }
                break;

            default:
                break;
        }
        stringPack += " HTTP/1.1\r\n";
        stringPack += "User-Agent: Fiddler\r\n";
        stringPack += "Host: " + _ip + ":" + _port + "\r\n";
        switch (_eResquestMode) {
            case eXianxianCommunicationAndroidClientEngineResquestMode_Post:
                // Content-Length counts only the body bytes, and the body must be non-null for
                // POST.
                stringPack += "Content-Length: " + _body.length + "\r\n";
                break;

            default:
                break;
        }
        stringPack += "\r\n";
        // The headers are converted with the platform default charset, and the body is then
        // appended as raw bytes after the blank line.
        byte[] bytesPack = stringPack.getBytes();
        switch (_eResquestMode) {
            case eXianxianCommunicationAndroidClientEngineResquestMode_Post:
                bytesPack = BytesAddBytes(bytesPack, _body);
                break;

            default:
                break;
        }
        return (bytesPack);
    }

    /**
     * If the sleep is interrupted, the exception is printed and swallowed, and the caller
     * continues after a shorter wait.
     */
    private void sleep(long _lTimeInMS) {
        try {
            Thread.sleep(_lTimeInMS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new array holding bytes1 followed by bytes2, treating a null argument as empty.
     * For example, {1,2} and {3} give {1,2,3}, and two nulls give an empty array.
     */
    public static byte[] BytesAddBytes(byte[] bytes1, byte[] bytes2) {
        int len = (bytes2 == null ? 0 : bytes2.length)
                + (bytes1 == null ? 0 : bytes1.length);
        byte[] rel = new byte[len];
        int i = 0;
        for (i = 0; bytes1 != null && i < bytes1.length; i++) {
            rel[i] = bytes1[i];
        }
        int k = 0;
        while (bytes2 != null && k < bytes2.length) {
            // i continues from the end of bytes1, so bytes2 is written directly after it.
            rel[i++] = bytes2[k++];
        }
        return (rel);
    }

}
