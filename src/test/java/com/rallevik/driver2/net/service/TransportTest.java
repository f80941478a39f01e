/*
 * Drives the request engine under Robolectric against sockets bound on 127.0.0.1. Each test starts
 * the engine with the test application, adds one POST through post, and then judges the engine by
 * the states its observer records. The states list is the only data shared with the engine's
 * threads, so it is a CopyOnWriteArrayList that those threads can append to while the test reads
 * it. The After method ends the engine unless a test has already done so.
 */
package com.rallevik.driver2.net.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rallevik.driver2.net.service.CXianxianCommunicationAndroidClientEngine.TXianxianCommunicationAndroidClientEngineResquestMode;
import com.rallevik.driver2.net.service.MXianxianCommunicationAndroidClientEngineObserver.TCXianxianCommunicationAndroidClientEngineState;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The request engine's connect, retry and shutdown, against sockets on this machine. */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {

	private static final TXianxianCommunicationAndroidClientEngineResquestMode POST =
			TXianxianCommunicationAndroidClientEngineResquestMode.eXianxianCommunicationAndroidClientEngineResquestMode_Post;

	private final CXianxianCommunicationAndroidClientEngine engine = new CXianxianCommunicationAndroidClientEngine();
	private final List<TCXianxianCommunicationAndroidClientEngineState> states = new CopyOnWriteArrayList<>();
	private final MXianxianCommunicationAndroidClientEngineObserver observer = (id, state, bytes) -> states.add(state);
	/**
	 * Set by a test that calls _End itself, so that end does not call it a second time.
	 */
	private boolean ended;

	@After
	public void end() {
		if (!ended) {
			engine._End();
		}
	}

	private int post(int port, int timeoutInSecond) {
		engine._Start(RuntimeEnvironment.getApplication());
		return engine._RequestAdd(observer, POST, "127.0.0.1", port, "/api/x", "a=1".getBytes(), timeoutInSecond);
	}

	@Test
	public void aFailedRequestIsSentAgainOnlyAfterAPause() throws Exception {
		int port;
		// Port 0 takes a free port, and closing the socket at once leaves that port with no
		// listener, so every connect is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		post(port, 5); // every connect is refused
		Thread.sleep(1500);
		// One or two callbacks are allowed in 1.5 s: the first failure must be reported, and a
		// third would mean the attempts follow each other without the pause.
		assertTrue("attempts in 1.5 s: " + states.size(), states.size() >= 1 && states.size() <= 2);
	}

	@Test
	public void aConnectThatTimesOutIsTriedAgainOnANewSocket() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1)) {
			// a full accept queue: the server drops the next connect until it takes these two
			Socket queued1 = new Socket("127.0.0.1", server.getLocalPort());
			Socket queued2 = new Socket("127.0.0.1", server.getLocalPort());
			post(server.getLocalPort(), 5);
			Thread.sleep(1300); // the first try has timed out
			server.accept().close();
			server.accept().close();
			// The two queued connects have been accepted and closed, so the engine's new connect
			// is the next one in the queue.
			try (Socket app = server.accept()) {
				InputStream in = app.getInputStream();
				OutputStream out = app.getOutputStream();
				// Reads the engine's first 16 bytes, then answers with a 16-character greeting and
				// a complete HTTP response whose two-byte body matches its Content-Length.
				in.readNBytes(16);
				out.write("This is Someone.".getBytes(StandardCharsets.US_ASCII));
				out.write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				long end = System.currentTimeMillis() + 5000;
				// Polls every 20 ms for at most 5 s, which keeps the socket open until the first
				// state arrives.
				while (states.isEmpty() && System.currentTimeMillis() < end) {
					Thread.sleep(20);
				}
			}
			queued1.close();
			queued2.close();
		}
		assertEquals(TCXianxianCommunicationAndroidClientEngineState.ECXianxianCommunicationAndroidClientEngineState_NormalState,
				states.get(0));
	}

	@Test
	public void endingWhileARequestWaitsOnTheNetworkLeavesItsThreadUnharmed() throws Exception {
		AtomicReference<Throwable> crash = new AtomicReference<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Records an exception thrown on any thread; the earlier handler is put back in finally.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
		try (ServerSocket silent = new ServerSocket(0)) {
			post(silent.getLocalPort(), 1); // the greeting is never answered: about a second in the call
			Socket app = silent.accept();
			engine._End();
			ended = true;
			// Waits past the one-second request timeout, so anything the request thread throws
			// after _End is recorded before the assertion.
			Thread.sleep(1500);
			app.close();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertNull(crash.get());
	}
}
