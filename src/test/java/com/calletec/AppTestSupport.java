/*
 * Helpers for the Robolectric tests. Each test class calls startApp in @Before and stops the
 * returned AccountServer in @After, optionally storing an account with signIn. Network replies
 * arrive from a background thread and are posted to the main looper, so tests call waitUntil to
 * idle the looper until the expected state appears. menu, fromMenu and tab open screens the way
 * the home screen does, and alert and ok drive the dialog on top.
 */
package com.calletec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.TabHost;

import com.calletec.util.CalleTecUtil;
import com.csipsimple.api.SipProfile;
import com.csipsimple.db.DBAdapter;
import com.csipsimple.ui.SipHome;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import stubs.AccountServer;

/**
 * Shared by the Robolectric tests: a fresh app state with the account server stand-in listening on
 * loopback, a wait that drains the main looper until a network reply has landed, and the ways the
 * app reaches its screens and dialogs (the main screen's menu, a tab, the newest alert).
 */
public final class AppTestSupport {
	private AppTestSupport() {
	}

	/** Starts the stand-in, clears the app's statics and points SERVER_ADDRESS at the stand-in. */
	public static AccountServer startApp() throws Exception {
		// Started with 0, then asked for getPort, so SERVER_ADDRESS below uses whatever port it
		// reports.
		AccountServer server = AccountServer.start(0);
		// Nulls the private static PREFERENCES through reflection before init, so a test does not
		// start with the object an earlier test left behind.
		Field preferences = CalleTecUtil.class.getDeclaredField("PREFERENCES");
		preferences.setAccessible(true);
		preferences.set(null, null);
		// SipHome's statics outlive a test within the same JVM, so each is reset to its declared
		// starting value.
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
		// PhoneStateReceiverTest switches ACCOUNT_OK to "0" to show that interception then stops.
		CalleTecUtil.setPreference(CalleTecUtil.ACCOUNT_OK, "1");
	}

	/** The one SIP account stored (DBAdapter). */
	public static SipProfile sipAccount() {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		db.open();
		List<SipProfile> accounts = db.getListAccounts(false);
		db.close();
		// Fails the test unless exactly one account is stored.
		assertEquals(1, accounts.size());
		return accounts.get(0);
	}

	/** Drains the main looper until the condition holds; fails after ten seconds. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs messages already posted, such as a reply NetWorkUtil sent. The short
			// sleep gives the network thread time between checks.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// Checked after the condition, so a condition that becomes true at the deadline still
			// passes. Otherwise the test fails with "timed out".
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(5);
		}
	}

	/** Clicks item (index in SipHome's MENU_SCREENS) of the main screen's options menu; returns the intent it starts. */
	public static Intent menu(SipHome home, int item) {
		// Menu.FIRST + item matches the ids SipHome gives its items; for example, item 2 opens
		// ChargeMainActivity.
		shadowOf(home).clickMenuItem(Menu.FIRST + item);
		return shadowOf(home).getNextStartedActivity();
	}

	/** The screen that item of a new main screen's options menu opens. */
	public static <T extends Activity> T fromMenu(int item, Class<T> screen) {
		SipHome.IS_CHECK_UPDATE = true;
		Intent intent = menu(Robolectric.buildActivity(SipHome.class).setup().get(), item);
		// Fails before building anything if the item opens a different screen.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The host's part: a tab of the TabActivity started as its child (Robolectric's TabHost only keeps the specs). */
	public static <T extends Activity> T tab(TabActivity host, String tag, Class<T> screen) {
		TabHost.TabSpec spec = shadowOf(host.getTabHost()).getSpecByTag(tag);
		ActivityController<T> child = Robolectric.buildActivity(screen,
				Shadow.<ShadowTabHost.ShadowTabSpec>extract(spec).getContentAsIntent());
		// Gives the child the host as its parent, as a real tab would.
		shadowOf(child.get()).setParent(host);
		return child.setup().get();
	}

	/** The newest alert still showing (progress dialogs left out), or null. */
	public static AlertDialog alert() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			// ProgressDialog is an AlertDialog, so it is excluded explicitly. Dismissed dialogs
			// stay in the shown list, which is why isShowing is checked.
			if (d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog)) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	/** Clicks OK on the newest alert. */
	public static void ok() {
		// Throws NullPointerException when no alert is showing. The idle afterwards runs whatever
		// the click posted.
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
