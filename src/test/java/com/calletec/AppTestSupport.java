package com.calletec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.calletec.util.CalleTecUtil;
import com.csipsimple.ui.SipHome;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.AccountServer;

/**
 * Shared by the Robolectric tests: a fresh app state with the account server stand-in listening on
 * loopback, and a wait that drains the main looper until a network reply has landed.
 */
public final class AppTestSupport {
	private AppTestSupport() {
	}

	/** Starts the stand-in, clears the app's statics and points preference 3 at the stand-in. */
	public static AccountServer startApp() throws Exception {
		AccountServer server = AccountServer.start(0);
		// Each test is a new process: LoginActivity's login task keeps its thread looping, which
		// would hold up the next test's AsyncTasks on a shared executor.
		ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
		Field preferences = CalleTecUtil.class.getDeclaredField("PREFERENCES");
		preferences.setAccessible(true);
		preferences.set(null, null);
		SipHome.SIP_ACCOUNT = null;
		SipHome.IS_NEED_LOGIN = false;
		SipHome.IS_CHECK_UPDATE = false;
		SipHome.CALL_PHONE = "";
		SipHome.beginTime = -1L;
		Application app = RuntimeEnvironment.getApplication();
		CalleTecUtil.init(app);
		CalleTecUtil.setPreference(CalleTecUtil.SERVER_ADDRESS, "127.0.0.1:" + server.getPort());
		return server;
	}

	/** Stores a registered account, as a finished registration leaves it. */
	public static void signIn(String userNo, String password) {
		CalleTecUtil.setPreference(CalleTecUtil.USER_NO, userNo);
		CalleTecUtil.setPreference(CalleTecUtil.USER_PASS, password);
		CalleTecUtil.setPreference(CalleTecUtil.ACCOUNT_OK, "1");
	}

	/** Drains the main looper until the condition holds; fails after ten seconds. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(5);
		}
	}
}
