/*
 * Drives the existing-account sign-in screen against a stub account server that is started fresh
 * for each test. Each test types a number and a password, clicks save, and then checks the next
 * started activity, the stored preferences and the stored SIP profile. One test covers an account
 * that must first bind a phone through a dialog before the main screen opens. Another covers a
 * refused login and then an unreachable server. setUp builds the activity only after startApp has
 * the server running, and tearDown stops that server.
 */
package com.calletec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.calletec.AppTestSupport;
import com.calletec.util.CalleTecUtil;
import com.csipsimple.api.SipProfile;
import com.csipsimple.ui.SipHome;
import com.obvivia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.AccountServer;

/** Signing in with an existing account, and the calling-card (223) path. */
@RunWith(RobolectricTestRunner.class)
public class AccountExistsActivityTest {
	private AccountServer server;
	private AccountExistsActivity activity;

	@Before
	public void setUp() throws Exception {
		// The stub server is started before the activity is built, so the activity's first clicks
		// reach a live server.
		server = AppTestSupport.startApp();
		activity = Robolectric.buildActivity(AccountExistsActivity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	/**
	 * Fills both fields and clicks save; the reply comes back asynchronously, so callers poll
	 * through the helpers they call next.
	 */
	private void signIn(String number, String password) {
		((EditText) activity.findViewById(R.id.userno)).setText(number);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.btnSave).performClick();
	}

	@Test
	public void signInStoresTheAccountAndOpensTheMainScreen() throws Exception {
		signIn("80000000", "demo00");
		Intent next = LoginActivityTest.nextActivity();
		assertEquals(SipHome.class.getName(), next.getComponent().getClassName());
		// The phone and region checked here come from the server's reply for this account; the
		// test never types them.
		assertEquals("13800000000", CalleTecUtil.getPreference(CalleTecUtil.USER_PHONE));
		assertEquals("cn_China_86", CalleTecUtil.getPreference(CalleTecUtil.ACCOUNT_REGION));
		// This static flag must be left true by a sign-in; the password-change test shows SipHome
		// clearing it once the main screen runs.
		assertTrue(SipHome.IS_NEED_LOGIN);
		SipProfile account = AppTestSupport.sipAccount();
		assertEquals("80000000", account.username);
		// The stored SIP profile keeps the password in its data field.
		assertEquals("demo00", account.data);
	}

	@Test
	public void callingCardBindsAPhoneThenSignsIn() throws Exception {
		signIn("70000001", "card01");
		// The phone dialog appears only after the server replies, so the test polls until the
		// latest dialog has the find_email field, which this dialog uses for the phone number.
		AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.find_email) != null);
		AlertDialog phoneDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) phoneDialog.findViewById(R.id.find_email)).setText("13977778888");
		phoneDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(SipHome.class.getName(), LoginActivityTest.nextActivity().getComponent().getClassName());
		assertEquals("13977778888", CalleTecUtil.getPreference(CalleTecUtil.USER_PHONE));
	}

	@Test
	public void refusedLoginAndStoppedServerShowTheirNotices() throws Exception {
		signIn("80000000", "nope");
		assertEquals("Failed: Sign-in failed: wrong account number or password.", AccountMainActivityTest.notice());
		ShadowDialog.getLatestDialog().dismiss();
		// Stopping the server turns the next sign-in, with the correct password, into a network
		// failure instead of a refusal.
		server.stop();
		signIn("80000000", "demo00");
		assertEquals("Failed: Cannot reach the server. Check your network and try again.", AccountMainActivityTest.notice());
		// A failed sign-in must leave no account number stored.
		assertEquals("", CalleTecUtil.getPreference(CalleTecUtil.USER_NO));
	}
}
