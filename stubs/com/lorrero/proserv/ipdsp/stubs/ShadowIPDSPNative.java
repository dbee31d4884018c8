package com.lorrero.proserv.ipdsp.stubs;

import com.lorrero.proserv.ipdsp.IPDSPManager;
import com.lorrero.proserv.ipdsp.IPDSPNative;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the closed native library "ndkmain" (the protocol and audio stack that talks to
 * the PBX call server), as a Robolectric shadow of IPDSPNative. It skips loadLibrary, keeps the
 * manager, answers a connect as the library does (link up when the host resolves, no connect
 * when it doesn't) and records, in order, every call that reaches the PBX so that a test can read
 * them. The PBX's screens and events are delivered by the test through
 * IPDSPManager.decodeMsg/decodeMsgNOE. Native methods it does not shadow return 0/false/null.
 * As the library does, it hands its trace to IPDSPManager.storeLogs, the log that "Send my log"
 * sends: one line for each call it takes from the phone and each answer it gives.
 */
@Implements(IPDSPNative.class)
public class ShadowIPDSPNative {

	/** One call that reached the PBX: the method's name and its arguments. */
	public static final class Call {
		public final String method;
		public final List<Object> args;

		Call(String method, Object... args) {
			this.method = method;
			this.args = Arrays.asList(args);
		}

		@Override
		public String toString() {
			return method + args;
		}
	}

	private static final long PCMM_HANDLE = 1;
	private static final List<Call> calls = new ArrayList<Call>();
	private static IPDSPManager manager;
	private static boolean answersHeld;

	@Implementation
	protected static void __staticInitializer__() {
	}

	/** Clears the record. */
	public static synchronized void reset() {
		calls.clear();
	}

	/** Connect answers wait until released, as while the host starts the phone's screen. */
	public static synchronized void holdAnswers(boolean held) {
		answersHeld = held;
		ShadowIPDSPNative.class.notifyAll();
	}

	private static synchronized void awaitRelease() throws InterruptedException {
		while (answersHeld) {
			ShadowIPDSPNative.class.wait();
		}
	}

	/** The recorded calls of that method, oldest first. */
	public static synchronized List<Call> calls(String method) {
		List<Call> found = new ArrayList<Call>();
		for (Call call : calls) {
			if (call.method.equals(method)) {
				found.add(call);
			}
		}
		return found;
	}

	private static synchronized boolean record(String method, Object... args) {
		Call call = new Call(method, args);
		calls.add(call);
		trace(call.toString());
		return true;
	}

	/** One line of the library's trace, to the manager's log. */
	private static synchronized void trace(String line) {
		if (manager != null) {
			manager.storeLogs("ndkmain: " + line);
		}
	}

	/**
	 * Answers the manager that asked, as the library does, after tracing the answer to its log. A
	 * manager that a newer one has replaced in initPcmm is no longer served and gets nothing.
	 */
	private static void answer(IPDSPManager target, int code) {
		synchronized (ShadowIPDSPNative.class) {
			if (target != manager) {
				return;
			}
			target.storeLogs("ndkmain: decodeMsg[" + code + "]");
		}
		target.decodeMsg(code, Integer.valueOf(code));
	}

	@Implementation
	protected static int initPcmm(IPDSPManager pcmmManager) {
		manager = pcmmManager;
		trace("initPcmm");
		return 1;
	}

	@Implementation
	protected static long pcmmNew() {
		trace("pcmmNew");
		return PCMM_HANDLE;
	}

	@Implementation
	protected static int pcmmDtlsGetCertMgrFlags(long pcmmInstance) {
		trace("pcmmDtlsGetCertMgrFlags");
		return 1;
	}

	@Implementation
	protected static boolean pcmmNoeSndNotify(long pcmmInstance, byte opcode, short objectId, byte index,
			String value, int intValue, byte routing) {
		return record("pcmmNoeSndNotify", opcode, objectId, index, value, intValue, routing);
	}

	@Implementation
	protected static boolean pcmmDtlsManagerCmd(long pcmmInstance, int action, int arg) {
		return record("pcmmDtlsManagerCmd", action, arg);
	}

	@Implementation
	protected static boolean setEnvironmentVariable(String variableName, String variableValue) {
		return record("setEnvironmentVariable", variableName, variableValue);
	}

	@Implementation
	protected static boolean pcmmDisconnect(long pcmmInstance, boolean force) {
		return record("pcmmDisconnect", force);
	}

	/**
	 * Answers after the call has returned, from a thread of its own as the library does: TFTP ok
	 * (3) then link up (8) when the host resolves, no connect (12) when it doesn't.
	 */
	@Implementation
	protected static boolean pcmmConnect(long pcmmInstance, String localIp, final String host, String id,
			String pwd, long serviceNumber, long seedCallId, int mediaCaps, boolean fsneEnabled, int dscp,
			int secureLevel) {
		record("pcmmConnect", localIp, host, id, pwd);
		final IPDSPManager target = manager;
		new Thread() {
			public void run() {
				boolean resolved;
				try {
					awaitRelease();
					InetAddress.getByName(host);
					resolved = true;
				} catch (Exception e) {
					resolved = false;
				}
				if (resolved) {
					answer(target, 3);
					answer(target, 8);
				} else {
					answer(target, 12);
				}
			}
		}.start();
		return true;
	}
}
