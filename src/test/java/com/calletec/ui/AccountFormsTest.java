/*
 * Exercises the bind-mobile, find-password and change-password forms reached from the account
 * menu, through helpers shared with AccountMainActivityTest. fromAccountMenu opens a form, submit
 * types values and clicks, and notice waits for the result dialog. Each test starts a fresh stub
 * server and signs in first, except the password-change test, which runs a first start that
 * creates the account. The validator test expects toasts and no dialog at all, which shows the
 * checks run before any request is sent. setSimCountry feeds the TelephonyManager shadow, and the
 * find-password screen reads it to choose its default recovery method.
 */
package com.calletec.ui;

import static com.calletec.AppTestSupport.ok;
import static com.calletec.ui.AccountMainActivityTest.fromAccountMenu;
import static com.calletec.ui.AccountMainActivityTest.next;
import static com.calletec.ui.AccountMainActivityTest.notice;
import static com.calletec.ui.AccountMainActivityTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.Spinner;

import com.calletec.AppTestSupport;
import com.calletec.util.CalleTecUtil;
import com.csipsimple.api.SipProfile;
import com.csipsimple.ui.SipHome;
import com.obvivia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.AccountServer;

/** Bind a mobile, find the password, change the password; the forms' rules. */
@RunWith(RobolectricTestRunner.class)
public class AccountFormsTest {
	private AccountServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startApp();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	private void setSimCountry(String country) {
		// Robolectric's TelephonyManager shadow reports this ISO code as the SIM country; the
		// tests use "cn" to put the mobile option first and "us" to put e-mail first.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(country);
	}

	@Test
	public void bindingAMobileStoresIt() throws Exception {
		AppTestSupport.signIn("80000000", "demo00");
		Activity form = fromAccountMenu(AccountMainActivity.ITEM_SETTING, AccountSettingActivity.class);
		// The server must accept the bind before the phone is stored locally.
		submit(form, R.id.btnSave, R.id.phone, "13900001111", R.id.email, "me@example.com");
		assertEquals("Success: Mobile number bound.", notice());
		// ok() answers the success dialog; the finishing check below comes only after it.
		ok();
		assertEquals("13900001111", CalleTecUtil.getPreference(CalleTecUtil.USER_PHONE));
		// Binding a phone sets the re-login flag, as a sign-in does, and closes the form.
		assertTrue(SipHome.IS_NEED_LOGIN && form.isFinishing());
	}

	@Test
	public void findPasswordByMobile() throws Exception {
		AppTestSupport.signIn("80000000", "demo00");
		setSimCountry("cn");
		Activity form = fromAccountMenu(AccountMainActivity.ITEM_FIND, AccountFindActivity.class);
		submit(form, R.id.btnSave, R.id.txtPhone, "13800000000");
		assertEquals("Success: Your password has been sent to you.", notice());
	}

	@Test
	public void changedPasswordIsStoredAndTakenAtTheNextLogin() throws Exception {
		// firstStart creates an account for this phone with SIM country "cn", so the user number
		// and password come from the server and are read back from preferences.
		LoginActivityTest.firstStart("13911113333", "cn");
		String userNo = CalleTecUtil.getPreference(CalleTecUtil.USER_NO);
		Activity form = fromAccountMenu(AccountMainActivity.ITEM_PASSWORD, AccountPasswordActivity.class);
		// The old password is taken from preferences, so the test need not know what firstStart
		// stored.
		submit(form, R.id.btnSave, R.id.oldPwd, CalleTecUtil.getPreference(CalleTecUtil.USER_PASS),
				R.id.newPwd1, "pass11", R.id.newPwd2, "pass11");
		assertEquals("Success: Password changed.", notice());
		assertEquals("pass11", CalleTecUtil.getPreference(CalleTecUtil.USER_PASS));
		SipProfile account = AppTestSupport.sipAccount();
		assertEquals("pass11", account.data);
		// The account id is a SIP URI in angle brackets built from the user number and the stub
		// server's loopback host.
		assertEquals("<sip:" + userNo + "@127.0.0.1>", account.acc_id);
		ok();
		// Opening the main screen must log in with the new password, which the test sees when
		// SipHome clears the static flag.
		next(form, SipHome.class);
		AppTestSupport.waitUntil(() -> !SipHome.IS_NEED_LOGIN);
	}

	@Test
	public void validatorsRefuseBadInputAndSendNothing() throws Exception {
		AppTestSupport.signIn("80000000", "demo00");
		Activity bind = fromAccountMenu(AccountMainActivity.ITEM_SETTING, AccountSettingActivity.class);
		// submit sets only the fields it is given, so earlier values stay: the third call keeps
		// phone "139" and fails on the still-empty e-mail, and the fourth adds the e-mail and
		// fails on "8000x".
		assertEquals("Enter the mobile number.", submit(bind, R.id.btnSave, R.id.phone, ""));
		assertEquals("The number is not valid.", submit(bind, R.id.btnSave, R.id.phone, "139a"));
		assertEquals("Enter the e-mail address.", submit(bind, R.id.btnSave, R.id.phone, "139"));
		assertEquals("The account number must be digits only.",
				submit(bind, R.id.btnSave, R.id.email, "me@example.com", R.id.userno, "8000x"));
		Activity password = fromAccountMenu(AccountMainActivity.ITEM_PASSWORD, AccountPasswordActivity.class);
		// Mismatched new passwords, "a1" and "a2", are caught locally before the old one is sent
		// anywhere.
		assertEquals("The two new passwords differ.",
				submit(password, R.id.btnSave, R.id.oldPwd, "demo00", R.id.newPwd1, "a1", R.id.newPwd2, "a2"));
		setSimCountry("cn");
		Activity find = fromAccountMenu(AccountMainActivity.ITEM_FIND, AccountFindActivity.class);
		assertEquals("The number is not valid.", submit(find, R.id.btnSave, R.id.txtPhone, "138x"));
		// No dialog of any kind means no request was sent, since a request would first show its
		// progress dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void refusalsShowTheFailureDialog() throws Exception {
		AppTestSupport.signIn("80000000", "demo00");
		// outside region 86 the spinner puts e-mail first, and this account has none
		setSimCountry("us");
		Activity find = fromAccountMenu(AccountMainActivity.ITEM_FIND, AccountFindActivity.class);
		assertEquals("By e-mail", ((Spinner) find.findViewById(R.id.spFindPassword)).getSelectedItem());
		// The account number is typed where the phone would go; with e-mail chosen, the server
		// finds nothing bound and refuses.
		submit(find, R.id.btnSave, R.id.txtPhone, "80000000");
		assertEquals("Failed: Password recovery failed: no mobile number or e-mail is bound.", notice());
		Activity password = fromAccountMenu(AccountMainActivity.ITEM_PASSWORD, AccountPasswordActivity.class);
		submit(password, R.id.btnSave, R.id.oldPwd, "nope", R.id.newPwd1, "pass11", R.id.newPwd2, "pass11");
		assertEquals("Failed: Password change failed: wrong old password.", notice());
		// A refused change must leave the stored password as it was at sign-in.
		assertEquals("demo00", CalleTecUtil.getPreference(CalleTecUtil.USER_PASS));
	}
}
