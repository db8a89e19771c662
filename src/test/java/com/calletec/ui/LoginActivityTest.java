/*
 * Covers both the first start (the agreement dialog, then registration from the SIM number) and
 * later starts that log in with stored credentials. launch() builds LoginActivity from the
 * package's launch intent. acceptAgreement() presses the agreement's positive button and returns
 * the next screen. nextActivity() polls while confirming any notice dialogs that would block the
 * flow. firstStart() is shared with other tests and waits until SipHome's login has finished.
 * awaitLoginEnded() scans all thread stacks, so a test does not start a second login while the
 * first is still running in LoginActivity.login.
 */
package com.calletec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.calletec.AppTestSupport;
import com.calletec.util.CalleTecUtil;
import com.csipsimple.api.SipProfile;
import com.csipsimple.ui.SipHome;
import com.obvivia.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import stubs.AccountServer;

/** The first start (agreement, auto-registration) and a later start (login). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private AccountServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startApp();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	/**
	 * The line-1 number and SIM country are set on the shadowed TelephonyManager. An empty number
	 * is used to force the hand-registration branch.
	 */
	private static void setSim(String number, String country) {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setLine1Number(number);
		shadowOf(tm).setSimCountryIso(country);
	}

	private static LoginActivity launch() {
		// The launch intent for the app's package is used, so LoginActivity starts as it would
		// from the launcher.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.obvivia");
		return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
	}

	/** Launches, accepts the agreement and waits for the screen the start leads to. */
	private static Intent acceptAgreement() throws Exception {
		launch();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return nextActivity();
	}

	/** A first start with that SIM, then the main screen it opens, once its login has landed. */
	public static void firstStart(String number, String country) throws Exception {
		setSim(number, country);
		Intent next = acceptAgreement();
		assertEquals(SipHome.class.getName(), next.getComponent().getClassName());
		// Building SipHome with the intent the start produced runs SipHome's login. The wait below
		// ends when that login clears IS_NEED_LOGIN.
		Robolectric.buildActivity(SipHome.class, next).setup();
		AppTestSupport.waitUntil(() -> !SipHome.IS_NEED_LOGIN);
	}

	/** Waits for the next screen, confirming the notices shown on the way. */
	static Intent nextActivity() throws Exception {
		// Each poll presses the positive button of a showing notice. ProgressDialog is a subclass
		// of AlertDialog, so the instanceof check keeps the loop from pressing a progress dialog.
		final ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
		// A one-element array holds the result because the lambda cannot assign to a local
		// variable.
		final Intent[] started = new Intent[1];
		AppTestSupport.waitUntil(() -> {
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			}
			// getNextStartedActivity removes the intent it returns, so the intent is saved here
			// before the loop can poll again.
			started[0] = shadowApp.getNextStartedActivity();
			return started[0] != null;
		});
		return started[0];
	}

	/** Waits until no thread is left in LoginActivity.login(): the login ends after its reply. */
	private static void awaitLoginEnded() throws Exception {
		// The wait ends only when no live thread has a LoginActivity.login frame on its stack. It
		// matches by class name and method name.
		AppTestSupport.waitUntil(() -> Thread.getAllStackTraces().values().stream().noneMatch(trace -> Arrays.stream(trace)
				.anyMatch(frame -> frame.getClassName().equals(LoginActivity.class.getName()) && frame.getMethodName().equals("login"))));
	}

	@Test
	public void firstStartShowsTheAgreementAndCancelCloses() {
		LoginActivity activity = launch();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		assertTrue(text.length() > 0 && !text.contains("$"));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling processes the work queued by the cancel click, which finishes the activity.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void firstStartRegistersFromTheSimAndOpensTheMainScreen() throws Exception {
		firstStart("13911112222", "cn");
		assertEquals("1", CalleTecUtil.getPreference(CalleTecUtil.ACCOUNT_OK));
		assertEquals("13911112222", CalleTecUtil.getPreference(CalleTecUtil.USER_PHONE));
		assertEquals("cn_China_86", CalleTecUtil.getPreference(CalleTecUtil.ACCOUNT_REGION));
		String userNo = CalleTecUtil.getPreference(CalleTecUtil.USER_NO);
		// The registered user number is all digits.
		assertTrue(userNo.matches("\\d+"));
		SipProfile account = AppTestSupport.sipAccount();
		assertEquals(CalleTecUtil.getPreference(CalleTecUtil.USER_PASS), account.data);
		// acc_id is built from the user number and the stub server's host, 127.0.0.1.
		assertEquals("<sip:" + userNo + "@127.0.0.1>", account.acc_id);
	}

	@Test
	public void firstStartBranches() throws Exception {
		// no SIM number: hand registration
		setSim("", "cn");
		assertEquals(HandRegisterActivity.class.getName(), acceptAgreement().getComponent().getClassName());
		// a known number (status 148, above 127 on the wire): the existing-account screen with its number
		setSim("13800000000", "cn");
		Intent exists = acceptAgreement();
		assertEquals(AccountExistsActivity.class.getName(), exists.getComponent().getClassName());
		assertEquals("80000000", exists.getStringExtra("userNo"));
		// any other refusal: a notice, then hand registration
		setSim("12ab", "cn");
		assertEquals(HandRegisterActivity.class.getName(), acceptAgreement().getComponent().getClassName());
	}

	@Test
	public void laterStartLogsInAndStoresTheSipAccount() throws Exception {
		AppTestSupport.signIn("80000000", "demo00");
		launch();
		assertEquals(SipHome.class.getName(), nextActivity().getComponent().getClassName());
		SipProfile account = AppTestSupport.sipAccount();
		assertEquals("sip:127.0.0.1", account.reg_uri);
		assertEquals("80000000", account.username);
		// The first login must be fully over before the static address is cleared and a second
		// launch starts.
		awaitLoginEnded();
		// a second start in the same process logs in again
		SipHome.SIP_ADDRESS = "";
		launch();
		assertEquals(SipHome.class.getName(), nextActivity().getComponent().getClassName());
		assertEquals("127.0.0.1", SipHome.SIP_ADDRESS);
	}

	@Test
	public void firstStartWithTheServerDownLeavesForTheMainScreen() throws Exception {
		// Stopping the server before the start shows that an unreachable server still leads to the
		// main screen, with ACCOUNT_OK stored as "0".
		server.stop();
		setSim("13911112222", "cn");
		assertEquals(SipHome.class.getName(), acceptAgreement().getComponent().getClassName());
		assertEquals("0", CalleTecUtil.getPreference(CalleTecUtil.ACCOUNT_OK));
	}

	@Test
	public void refusedLoginLeadsToHandRegistrationWithThePasswordNotice() throws Exception {
		AppTestSupport.signIn("80000000", "wrong");
		launch();
		Intent next = nextActivity();
		assertEquals(HandRegisterActivity.class.getName(), next.getComponent().getClassName());
		// The default value is true, so this check passes only if the extra is present and false.
		assertFalse(next.getBooleanExtra("isPasswordOk", true));
		// IS_NEED_LOGIN stays set after a refused login, and SipHome's later login clears it in
		// the wait below.
		assertTrue(SipHome.IS_NEED_LOGIN);
		awaitLoginEnded();
		// a new number registered by hand: the main screen's login stores it in the SIP account
		HandRegisterActivity hand = Robolectric.buildActivity(HandRegisterActivity.class, next).setup().get();
		((Spinner) hand.findViewById(R.id.spinn_region)).setSelection(0);
		((EditText) hand.findViewById(R.id.register_num)).setText("13977770000");
		hand.findViewById(R.id.btnSave).performClick();
		// SipHome is built from the intent the hand registration started, and its login stores the
		// new account.
		Robolectric.buildActivity(SipHome.class, nextActivity()).setup();
		AppTestSupport.waitUntil(() -> !SipHome.IS_NEED_LOGIN);
		String userNo = CalleTecUtil.getPreference(CalleTecUtil.USER_NO);
		// A new user number has been stored, different from the refused one.
		assertFalse(userNo.equals("80000000"));
		SipProfile account = AppTestSupport.sipAccount();
		assertEquals(userNo, account.username);
		assertEquals(CalleTecUtil.getPreference(CalleTecUtil.USER_PASS), account.data);
	}
}
