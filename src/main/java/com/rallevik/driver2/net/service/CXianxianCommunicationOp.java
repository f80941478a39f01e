/*
 * Runs one blocking request over a raw TCP socket and records the outcome in m_result instead of
 * throwing. Request checks the active network, resolves the host, connects with short retries, and
 * in Post mode first exchanges a fixed text handshake. It then sends the payload and polls the
 * stream, passing each chunk to Analysts until an HTTP-style header with Content-Length and the
 * whole body have arrived. On success it replies with the body length as ten decimal digits.
 * Request, Analysts and their helpers all share m_result, rewriting its state, accumulated bytes
 * and parsed content length as the exchange goes on.
 */
package com.rallevik.driver2.net.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * The constructor stores one request's parameters, but Request works from its own arguments; of
 * the fields, only m_result is read and written by the methods here.
 */
class CXianxianCommunicationOp {

    /**
     * Verdict Analysts gives for each received chunk: keep reading, a complete body is buffered,
     * or the response is rejected.
     */
    enum TAnalystsHttpHeaderState {
        eTAnalystsHttpHeaderState_ContinueRecv,

        eTAnalystsHttpHeaderState_Successed,

        eTAnalystsHttpHeaderState_Failed,
    }


    public int m_iTaskId;

    public String m_ip;

    public int    m_port;

    public CXianxianCommunicationAndroidClientEngine.TXianxianCommunicationAndroidClientEngineResquestMode m_eResquestMode;

    public String m_path;

    public byte[] m_data;

    /**
     * Seconds; Request uses it to size the connect retries, the handshake wait and the idle limit
     * while reading.
     */
    public int m_iTimeoutInSecond;

    public MXianxianCommunicationAndroidClientEngineObserver m_lpObserver;
	

    /**
     * Shared output: Request sets m_eState, and Analysts grows m_lpByteResult and fills
     * m_iContentLengthForAnalysts as chunks come in.
     */
    public TCXianxianCommunicationAndroidClientEngineResult  m_result;

    Context m_lpContext;


    public CXianxianCommunicationOp(MXianxianCommunicationAndroidClientEngineObserver _lpObserver,
                                     int                                               _taskId,
                                     String                                            _ip,
                                     int                                               _port,
                                     CXianxianCommunicationAndroidClientEngine.TXianxianCommunicationAndroidClientEngineResquestMode _eResquestMode,
                                     String                                            _path,
                                     byte[]                                           _data, int _iTimeoutInSecond) {


        m_iTaskId = _taskId;

        m_ip = _ip;
        m_port = _port;

        m_eResquestMode = _eResquestMode;

        m_path = _path;

        m_data = _data;

        m_iTimeoutInSecond = _iTimeoutInSecond;

        m_lpObserver = _lpObserver;

	
	
		// Starts as Unknown with no bytes, so a Request that ends without setting a state still
		// reports Unknown.
		m_result = new TCXianxianCommunicationAndroidClientEngineResult(MXianxianCommunicationAndroidClientEngineObserver.TCXianxianCommunicationAndroidClientEngineState.ECXianxianCommunicationAndroidClientEngineState_Unknown,null);
 
    }


    // A string made only of digits and dots is taken as an IP as is; otherwise it is resolved
    private String AnalysisDomain(String _stingDomain) {

        String stringIp = null;

        // Null or empty input skips everything and returns null, as does a failed lookup.
        if(_stingDomain != null && _stingDomain.length() > 0) {

            int i = 0;

            for(; i < _stingDomain.length(); i++) {

                char ch = _stingDomain.charAt(i);

                if(!(('0' <= ch && ch <= '9') || '.' == ch)) {
                    break;
                }
            }

            if(_stingDomain.length() <= i) {
                return new String(_stingDomain);
            }

            try {

                // May block on a DNS query; only the first returned address is kept.
                InetAddress[] ipArr = InetAddress.getAllByName(_stingDomain);

                if(ipArr != null && ipArr.length > 0) {
                    stringIp = new String(ipArr[0].getHostAddress());
                }

            } catch(UnknownHostException _e) {

                stringIp = null;

            }
        }

        return stringIp;
    }
    

    /**
     * Returns 0 when the active network is connected, -1 when there is none or the context is
     * null, and -2 when asking the system throws.
     */
    private int isConnect(Context _lpContext) {

        if(_lpContext != null) {

            try {

                ConnectivityManager connectivity = (ConnectivityManager) _lpContext.getSystemService(Context.CONNECTIVITY_SERVICE);

                if (connectivity != null)
                {
                    NetworkInfo info = connectivity.getActiveNetworkInfo();
                    if (info != null) {
                        if (info.isConnected()) {
                            return 0;//有网络
                        }
                    }
                }

                return -1;//无网络

            }
            catch(Exception _e)
            {
                return -2;//找不到访问权限
            }
        }

        return -1;//无网络
    }


    public void Request(Context  _lpContext,
                        String  _ip,
                        int     _port,

                        CXianxianCommunicationAndroidClientEngine.TXianxianCommunicationAndroidClientEngineResquestMode _eResquestMode,

                        String _path,
                        byte[] _data,
                        int _iTimeoutInSecond){

        String stringIp = "";

        Socket soc = null;
        DataOutputStream dos = null;
        DataInputStream dis  = null;

        // Case 0 does the exchange, case -2 maps to PermissionDenied, and any other code, in
        // practice -1, falls to default.
        switch(isConnect(_lpContext)) {

            case 0://有网络

                try {

                    // The resolved address only checks that the host can be found; the socket
                    // below is still built from _ip.
                    if((stringIp = AnalysisDomain(_ip)) == null || stringIp.length() <= 0)
                    {

                        m_result.m_eState = MXianxianCommunicationAndroidClientEngineObserver.TCXianxianCommunicationAndroidClientEngineState.ECXianxianCommunicationAndroidClientEngineState_DomainError;

                        // Leaves the switch; the finally block still runs, but nothing is open
                        // yet.
                        break;

                    }

                    soc = new Socket();
                    SocketAddress socAddress = new InetSocketAddress(_ip, _port);
                    int iSocketTimes = 0;
                    // The connect is retried with a 990 ms limit and a 10 ms pause, up to
                    // timeout-1 times. If all of those fail, one last 1000 ms attempt is made and
                    // its exception reaches the catches below. For 5 seconds that means four short
                    // tries and a final one. A timeout of 1 or less skips straight to the final
                    // attempt. A failed connect closes its socket, so each try takes a new one.
                    while(iSocketTimes < _iTimeoutInSecond - 1)	{

                        try{

                            soc.connect(socAddress, 990);

                            break;

                        }catch(Exception _e){

                            soc = new Socket();

                            Thread.sleep(10);

                            iSocketTimes++;

                        }
                    }


                    if(_iTimeoutInSecond - 1 <= iSocketTimes)
                    {
                        soc.connect(socAddress, 1000);
                    }


                    dos = new DataOutputStream(soc.getOutputStream());

                    dis = new DataInputStream(soc.getInputStream());

                    Thread.sleep(50);

                    boolean bHandshakeSuccessed = true;//握手标志

                    if(_eResquestMode == CXianxianCommunicationAndroidClientEngine.TXianxianCommunicationAndroidClientEngineResquestMode.eXianxianCommunicationAndroidClientEngineResquestMode_Post)
                    {
                        // Only Post waits for the handshake reply; other modes send the payload at
                        // once.
                        bHandshakeSuccessed = handshakeHeader(dos, dis, _iTimeoutInSecond);
                    }

                    if(bHandshakeSuccessed)
                    {
                        dos.write(_data);
                        dos.flush();

                        int iWaitResultTimes = 0;

                        boolean bNeedBreak = false;

                        // Set to -1 so that Analysts begins by looking for the header.
                        m_result.m_iContentLengthForAnalysts = -1;

                        // The limit counts idle polls of 100 ms, not total time: with 5 seconds,
                        // 50 polls in a row without data end the loop, and any data resets the
                        // count.
                        while(iWaitResultTimes < _iTimeoutInSecond * 10)
                        {

                            int iAvailableByteSize = dis.available();
                            if(iAvailableByteSize > 0)
                            {
                                iWaitResultTimes = 0;

                                byte[] bMainBuffer;

                                // Reads at most 4 KB per pass, and less when fewer bytes are
                                // waiting, so large replies take several passes.
                                if(4 * 1024 < iAvailableByteSize)
                                {
                                    bMainBuffer = new byte[4 * 1024];
                                }
                                else
                                {
                                    bMainBuffer = new byte[iAvailableByteSize];
                                }

                                if( dis.read(bMainBuffer) > 0) {

                                    // Set before analysis so that a finished body leaves the state
                                    // as NormalState.
                                    m_result.m_eState = MXianxianCommunicationAndroidClientEngineObserver.TCXianxianCommunicationAndroidClientEngineState.ECXianxianCommunicationAndroidClientEngineState_NormalState;

                                    switch (Analysts(bMainBuffer)) {
                                        case eTAnalystsHttpHeaderState_ContinueRecv:
                                            bNeedBreak = false;
                                            break;
                                        case eTAnalystsHttpHeaderState_Successed:
                                            bNeedBreak = true;
                                            break;
                                        // Failed drops everything gathered so far and reports a
                                        // protocol error from the host.
                                        default:

                                            m_result.m_iContentLengthForAnalysts = -1;

                                            m_result.m_lpByteResult = null;

                                            m_result.m_eState = MXianxianCommunicationAndroidClientEngineObserver.TCXianxianCommunicationAndroidClientEngineState.ECXianxianCommunicationAndroidClientEngineState_HostProtocl;

                                            bNeedBreak = true;

                                            break;
                                    }

                                    if(bNeedBreak)
                                    {
                                        break;
                                    }
                                }
                            }
                            else
                            {
                                iWaitResultTimes++;

                                Thread.sleep(100);
                            }

                        }

                        // The count only reaches the limit if the loop ran out idle, which
                        // overrides any NormalState set by earlier chunks.
                        if(iWaitResultTimes >= _iTimeoutInSecond * 10)
                        {
                            m_result.m_eState = MXianxianCommunicationAndroidClientEngineObserver.TCXianxianCommunicationAndroidClientEngineState.ECXianxianCommunicationAndroidClientEngineState_Timeout;
                        }

                        if(m_result.m_eState == MXianxianCommunicationAndroidClientEngineObserver.TCXianxianCommunicationAndroidClientEngineState.ECXianxianCommunicationAndroidClientEngineState_NormalState)
                        {
                            // Acknowledges the body by its length as ten digits, so 1234 bytes are
                            // sent back as "0000001234".
                            byte[] byteContentLength = FormatIntTo10Bytes(m_result.m_lpByteResult != null ? m_result.m_lpByteResult.length : 0);

                            dos.write(byteContentLength);
                            dos.flush();
                        }
                    }
                    else
                    {
                        // A Post handshake that fails or gets no reply is reported as a timeout.
                        m_result.m_eState = MXianxianCommunicationAndroidClientEngineObserver.TCXianxianCommunicationAndroidClientEngineState.ECXianxianCommunicationAndroidClientEngineState_Timeout;
                    }


                }
                catch (UnknownHostException _e) {

                    stringIp = _e.getMessage();

                    m_result.m_eState = MXianxianCommunicationAndroidClientEngineObserver.TCXianxianCommunicationAndroidClientEngineState.ECXianxianCommunicationAndroidClientEngineState_NetworkIsUnreachable;

                } catch (SocketException _e) {

                    stringIp = _e.getMessage();

                    // Maps errno text in the exception message to states; both a refused and a
                    // timed-out connect are reported as UnknownHost.
                    if(-1 != stringIp.indexOf("connect failed: ENETUNREACH (Network is unreachable)"))
                    {
                        m_result.m_eState = MXianxianCommunicationAndroidClientEngineObserver.TCXianxianCommunicationAndroidClientEngineState.ECXianxianCommunicationAndroidClientEngineState_NetworkIsUnreachable;
                    }
                    else if(-1 != stringIp.indexOf("isConnected failed: ECONNREFUSED (Connection refused)"))
                    {
                        m_result.m_eState = MXianxianCommunicationAndroidClientEngineObserver.TCXianxianCommunicationAndroidClientEngineState.ECXianxianCommunicationAndroidClientEngineState_UnknownHost;
                    }
                    else if(-1 != stringIp.indexOf("connect failed: ETIMEDOUT (Connection timed out)"))
                    {
                        m_result.m_eState = MXianxianCommunicationAndroidClientEngineObserver.TCXianxianCommunicationAndroidClientEngineState.ECXianxianCommunicationAndroidClientEngineState_UnknownHost;
                    }else if(-1 != stringIp.indexOf("socket failed: EACCES (Permission denied)"))
                    {
                        m_result.m_eState = MXianxianCommunicationAndroidClientEngineObserver.TCXianxianCommunicationAndroidClientEngineState.ECXianxianCommunicationAndroidClientEngineState_PermissionDenied;
                    }
                    else
                    {
                        m_result.m_eState = MXianxianCommunicationAndroidClientEngineObserver.TCXianxianCommunicationAndroidClientEngineState.ECXianxianCommunicationAndroidClientEngineState_Socket;
                    }

                } catch (SocketTimeoutException _e) {

                    // SocketTimeoutException is not a SocketException, so it reaches this catch;
                    // if the message lacks that phrase, the state stays as it was.
                    stringIp = _e.getMessage();

                    if(-1 != stringIp.indexOf("failed to connect to"))
                    {
                        m_result.m_eState = MXianxianCommunicationAndroidClientEngineObserver.TCXianxianCommunicationAndroidClientEngineState.ECXianxianCommunicationAndroidClientEngineState_Timeout;
                    }

                } catch (Exception _e) {

                    // Also catches InterruptedException from the sleeps and a
                    // NumberFormatException from a Content-Length that does not parse.
                    stringIp = _e.getMessage();

                    m_result.m_eState = MXianxianCommunicationAndroidClientEngineObserver.TCXianxianCommunicationAndroidClientEngineState.ECXianxianCommunicationAndroidClientEngineState_Unknown;

                } finally {

                    // Closes the streams, then the socket; this runs on every path through case 0,
                    // including the DomainError break.
                    try {

                        if (dos != null) {

                            dos.close();

                        }

                        if (dis != null) {

                            dis.close();

                        }

                        if (soc != null) {

                            soc.close();

                        }
                    }
                    catch(Exception _e)
                    {

                        // A failure while closing replaces whatever state was reached, even
                        // NormalState, with Unknown.
                        m_result.m_eState = MXianxianCommunicationAndroidClientEngineObserver.TCXianxianCommunicationAndroidClientEngineState.ECXianxianCommunicationAndroidClientEngineState_Unknown;

                    }
                }

                break;

            // Being placed before case -2 does not matter; Java chooses default only when no other
            // label matches.
            default:

                //无网络

                m_result.m_eState = MXianxianCommunicationAndroidClientEngineObserver.TCXianxianCommunicationAndroidClientEngineState.ECXianxianCommunicationAndroidClientEngineState_NetworkIsUnreachable;

                break;

            case -2:

                //找不到网络访问权限

                m_result.m_eState = MXianxianCommunicationAndroidClientEngineObserver.TCXianxianCommunicationAndroidClientEngineState.ECXianxianCommunicationAndroidClientEngineState_PermissionDenied;

                break;

        }
    }
    
    /**
     * Sends the question text and expects exactly the 16 bytes of the answer text within the
     * timeout; returns false on a mismatch or on no reply.
     */
    private boolean handshakeHeader(DataOutputStream _dos, DataInputStream _dis, int _iTimeoutInSecond)		{	
		
		boolean bRelValue = false;
		
		byte[] bytesRequestSendFlag = null;
		byte[] bytesResponsesFlagA  = null;
		
		try {
			
			bytesRequestSendFlag = "Who is speeking?".getBytes("UTF8");
			bytesResponsesFlagA  = "This is Someone.".getBytes("UTF8");
			
		} catch (UnsupportedEncodingException _e1) {

			_e1.printStackTrace();

		}
		
		// If the encoding lookup had failed, both arrays stay null and the method returns false
		// without sending anything.
		if(bytesRequestSendFlag != null && bytesResponsesFlagA != null)
		{

			try {
				
				// A failed write is only printed; the wait below still runs and will then most
				// likely time out.
				_dos.write(bytesRequestSendFlag);
				
				_dos.flush();
				
			} catch (IOException _e) {			
				
				_e.printStackTrace();			
			}
			
			
			// With 5 seconds the loop checks 50 times, 100 ms apart, before giving up.
			int iWaitReturnValueReadyMilliseconds = _iTimeoutInSecond * 1000;
			
			
			while(iWaitReturnValueReadyMilliseconds > 0)
			{
				try {
					
					int iAvailableByteSize = _dis.available();
					
					// Nothing is read until the whole reply is waiting, so a partial reply just
					// keeps the loop polling.
					if(bytesResponsesFlagA.length <= iAvailableByteSize)
					{
						
						byte[] bResponsesFlagB = new byte[bytesResponsesFlagA.length];
						
						_dis.read(bResponsesFlagB);
						
						for(int i = 0; i < bytesResponsesFlagA.length; i++)
						{
							// The first differing byte ends the handshake as failed, without
							// waiting any longer.
							if(bytesResponsesFlagA[i] != bResponsesFlagB[i])
							{
								return bRelValue;
							}
						}
						
						bRelValue = true;
						
						break;
					}
					
				} catch (IOException _e) {
					
					_e.printStackTrace();
				
				}
				
				iWaitReturnValueReadyMilliseconds -= 100;
				
				try {
					
					Thread.sleep(100, 0);
					
				} catch (InterruptedException _e) {

					_e.printStackTrace();

				}
			}
		
		}
		
		return bRelValue;
		
	}
	
	
	/**
	 * Writes the number's digits right-aligned in ten bytes, padded on the left with '0', so 57
	 * becomes "0000000057".
	 */
	private byte[] FormatIntTo10Bytes(int iNumber)
	{
		String stringTemp = "" + iNumber;
		
		byte[] byteTemp = stringTemp.getBytes();
		
		byte[] bRelValue = new byte[10];
		
		// Fills from the last position backwards, so a number longer than ten characters keeps
		// only its last ten.
		for(int i = 9, j = byteTemp.length - 1; i >= 0; i--, j--)
		{
			if(j >= 0)
			{
				bRelValue[i] = byteTemp[j];
			}
			else
			{
				bRelValue[i] = '0';
			}
		}
		
		return bRelValue;
	}
	
	
	/**
	 * Adds the chunk to the buffered bytes and decides from the whole buffer whether to read more,
	 * stop with a body, or reject.
	 */
	private TAnalystsHttpHeaderState Analysts(byte[] _buffer)
	{
		
		TAnalystsHttpHeaderState eRelValue = TAnalystsHttpHeaderState.eTAnalystsHttpHeaderState_ContinueRecv;
		
		
		if(m_result.m_lpByteResult == null)
		{
			m_result.m_lpByteResult = _buffer;
		}
		else
		{
			// Later chunks go through BytesAddBytes together with what is already held, so the
			// header search always sees everything received.
			m_result.m_lpByteResult = CXianxianCommunicationAndroidClientEngine.BytesAddBytes(m_result.m_lpByteResult, _buffer);
		}
		
		
		if(m_result.m_lpByteResult == null || m_result.m_lpByteResult.length <= 0)
		{
			return eRelValue;
		}
		
		
		// -1 means the header has not been parsed yet; once a length is stored, later chunks only
		// check the body size.
		if(-1 == m_result.m_iContentLengthForAnalysts)
		{

			String lpStringResult = new String(m_result.m_lpByteResult);
			
			
			// The blank line after the headers marks where the body starts; without it the header
			// is still incomplete.
			int iDividePos = lpStringResult.indexOf("\r\n\r\n");
			
			if(-1 != iDividePos)
			{
				
				// Case-sensitive search for "Content-Length:"; a reply without that header is
				// rejected below.
				final String stringContentLength = AnalystsHttpHeader(lpStringResult, "Content-Length", ":", "\r\n");
				
				if(stringContentLength != null && stringContentLength.length() > 0)
				{

					// A value that is not a plain integer throws here and ends up in Request's
					// general catch as Unknown.
					m_result.m_iContentLengthForAnalysts = Integer.parseInt(stringContentLength);
					
					if(m_result.m_iContentLengthForAnalysts < 0)
					{

						return TAnalystsHttpHeaderState.eTAnalystsHttpHeaderState_Failed;
					}
					else if(m_result.m_iContentLengthForAnalysts == 0)
					{
						// A zero length finishes at once with no body bytes kept.
						m_result.m_lpByteResult = null;
						
						return TAnalystsHttpHeaderState.eTAnalystsHttpHeaderState_Successed;
					}
					
					// Removes the header and the four-byte blank line, so m_lpByteResult now holds
					// only body bytes.
					m_result.m_lpByteResult = BytesFrontCut(m_result.m_lpByteResult, iDividePos + "\r\n\r\n".length());
					
					if(m_result.m_lpByteResult != null)
					{
						
						if(m_result.m_lpByteResult.length >= m_result.m_iContentLengthForAnalysts)
						{
							
							return TAnalystsHttpHeaderState.eTAnalystsHttpHeaderState_Successed;
							
						}
						else
						{
							
							return TAnalystsHttpHeaderState.eTAnalystsHttpHeaderState_ContinueRecv;
							
						}
						
					}
					else
					{
						// Nothing followed the header yet; the buffer is now null, so the next
						// chunk starts the body afresh.
						return TAnalystsHttpHeaderState.eTAnalystsHttpHeaderState_ContinueRecv;
					}
					
				}
				else
				{
					
					return TAnalystsHttpHeaderState.eTAnalystsHttpHeaderState_Failed;
					
				}
				
			}
			else
			{
				
				// A header not ended within 1024 bytes is rejected: 1500 bytes with no blank line
				// give Failed.
				if(1024 > m_result.m_lpByteResult.length)
				{
					
					return TAnalystsHttpHeaderState.eTAnalystsHttpHeaderState_ContinueRecv;
					
				}
				else
				{
					
					return TAnalystsHttpHeaderState.eTAnalystsHttpHeaderState_Failed;
					
				}
				
			}
			
		}
		else
		{
			
			// Done once the body holds at least the declared length; extra bytes beyond that are
			// kept in the buffer.
			if(m_result.m_iContentLengthForAnalysts <= m_result.m_lpByteResult.length)
			{
				
				return TAnalystsHttpHeaderState.eTAnalystsHttpHeaderState_Successed;
				
			}
			else
			{
				
				return TAnalystsHttpHeaderState.eTAnalystsHttpHeaderState_ContinueRecv;
				
			}
		}
	}
	
	/**
	 * Returns a copy without the first _iFrontCutCounts bytes, or null when nothing is left: 10
	 * bytes cut by 4 give 6, cut by 10 give null.
	 */
	private byte[] BytesFrontCut(byte[] _bytes,
								 int    _iFrontCutCounts)
	{
		
		byte[] bRelValue = null;
		
		int c = _bytes.length - _iFrontCutCounts;
		
		if(c > 0)
		{
			
			bRelValue = new byte[c];
			
			for(int i = 0; i < c; i++)
			{
				
				bRelValue[i] = _bytes[i + _iFrontCutCounts];
				
			}
			
			return bRelValue;
			
		}
		else
		{
			
			return bRelValue;
			
		}
	}

	/**
	 * Returns the text between the field's name and divider and the next record divider, or null
	 * if either is missing or the value is empty.
	 */
	private String AnalystsHttpHeader(String _header,
									  String _fieldName,
									  String _fieldDivide,
									  String _recordDivide)	{

		String stringRelValue = null;

		String stringFlag = _fieldName + _fieldDivide;

		int iPos = _header.indexOf(stringFlag);

		if(-1 != iPos)	{

			iPos += stringFlag.length();

			stringFlag = _header.substring(iPos);

			iPos = stringFlag.indexOf(_recordDivide);

			if(-1 != iPos)	{

				// Only one leading space is skipped: " 42\r\n" gives "42", but with two spaces the
				// value keeps one and parseInt in Analysts fails on it.
				if(' ' != stringFlag.charAt(0))	{

					if(iPos > 0) {

						stringRelValue = stringFlag.substring(0, iPos);

					}

				}
				else {


					// After a lone space, iPos must exceed 1 for any value to be left.
					if(1 < iPos) {

						stringRelValue = stringFlag.substring(1, iPos);

					}

				}
			}
		}

		return stringRelValue;
	}
}
