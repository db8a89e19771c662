package com.calletec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.calletec.AppTestSupport;
import com.calletec.util.CalleTecUtil;
import com.csipsimple.api.SipProfile;
import com.csipsimple.db.DBAdapter;
import com.csipsimple.ui.SipHome;

import java.util.List;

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

/** Jobs 1 and 2: the first start (agreement, auto-registration) and a later start (login). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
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

	private void setSim(String number, String country) {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setLine1Number(number);
		shadowOf(tm).setSimCountryIso(country);
	}

	private LoginActivity launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage("com.obvivia");
		return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
	}

	/** Launches, accepts the agreement and waits for the screen the start leads to. */
	private Intent acceptAgreement() throws Exception {
		launch();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return nextActivity();
	}

	/** Waits for the next screen, confirming the notices shown on the way. */
	static Intent nextActivity() throws Exception {
		final ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
		final Intent[] started = new Intent[1];
		AppTestSupport.waitUntil(() -> {
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			}
			started[0] = shadowApp.getNextStartedActivity();
			return started[0] != null;
		});
		return started[0];
	}

	@Test
	public void firstStartShowsTheAgreementAndCancelCloses() {
		LoginActivity activity = launch();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		assertTrue(text.length() > 0 && !text.contains("$"));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void firstStartRegistersFromTheSimAndOpensTheMainScreen() throws Exception {
		setSim("13911112222", "cn");
		Intent next = acceptAgreement();
		assertEquals(SipHome.class.getName(), next.getComponent().getClassName());
		assertEquals("1", CalleTecUtil.getPreference(CalleTecUtil.ACCOUNT_OK));
		assertTrue(CalleTecUtil.getPreference(CalleTecUtil.USER_NO).matches("\\d+"));
		assertFalse(CalleTecUtil.getPreference(CalleTecUtil.USER_PASS).isEmpty());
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
		DBAdapter db = new DBAdapter(app);
		db.open();
		List<SipProfile> accounts = db.getListAccounts(false);
		db.close();
		assertEquals(1, accounts.size());
		assertEquals("sip:127.0.0.1", accounts.get(0).reg_uri);
		assertEquals("80000000", accounts.get(0).username);
	}

	@Test
	public void refusedLoginLeadsToHandRegistrationWithThePasswordNotice() throws Exception {
		AppTestSupport.signIn("80000000", "wrong");
		launch();
		Intent next = nextActivity();
		assertEquals(HandRegisterActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(next.getBooleanExtra("isPasswordOk", true));
		assertTrue(SipHome.IS_NEED_LOGIN);
	}
}
