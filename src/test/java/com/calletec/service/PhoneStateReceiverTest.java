/*
 * Tests outgoing-call interception and phone-state tracking. ACTION_NEW_OUTGOING_CALL opens
 * OutgoingCallChooser2 only when the account allows it. After a callback call, off-hook then idle
 * writes one entry to the SIP call log and clears SipHome.CALL_PHONE.
 */
package com.calletec.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.calletec.AppTestSupport;
import com.calletec.ui.LoginActivityTest;
import com.calletec.ui.OutgoingCallChooser2;
import com.calletec.util.CalleTecUtil;
import com.csipsimple.service.SipService;
import com.csipsimple.ui.SipHome;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import stubs.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class PhoneStateReceiverTest {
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

	/** The numbers in the SIP library's call log (DBAdapter), comma-separated. */
	public static String callLog() {
		// Opens the SIP library's database read-only by file name. With no rows, group_concat
		// yields NULL.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
				.getDatabasePath("com.csipsimple.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		String numbers = DatabaseUtils.stringForQuery(db, "select group_concat(number) from calllogs", null);
		db.close();
		return numbers;
	}

	/** Sends the system's outgoing-call broadcast and returns the activity it started, or null. */
	private Intent dialOut(String number) {
		// Sent as an ordered broadcast so a receiver can take over the call. The idle lets
		// receivers run before the started activity is read.
		app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
				.putExtra(Intent.EXTRA_PHONE_NUMBER, number), null);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	private void phoneState(int state) {
		// Sets the state TelephonyManager reports, then broadcasts the change so the receiver
		// reads it.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void interceptedCallOpensTheChooserAndOffHookThenIdleLogsOneCall() throws Exception {
		LoginActivityTest.firstStart("13911114444", "cn");
		Intent chooser = dialOut("13900000005");
		assertEquals(OutgoingCallChooser2.class.getName(), chooser.getComponent().getClassName());
		OutgoingCallChooser2 screen = Robolectric.buildActivity(OutgoingCallChooser2.class, chooser)
				.setup().get();
		// Opening the chooser starts SipService.
		assertEquals(SipService.class.getName(),
				shadowOf(screen).getNextStartedService().getComponent().getClassName());
		screen.findViewById(com.obvivia.R.id.outgoing_chooser_tt).performClick();
		CallServiceTest.run(shadowOf(screen).getNextStartedService());
		AppTestSupport.waitUntil(() -> server.getCalls().size() == 1);

		phoneState(TelephonyManager.CALL_STATE_OFFHOOK);
		// A second idle after the call has ended adds nothing, so the log holds a single number.
		phoneState(TelephonyManager.CALL_STATE_IDLE);
		phoneState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals("<sip:13900000005@sip.voice.example>", callLog());
		assertEquals("", SipHome.CALL_PHONE);
	}

	@Test
	public void onlyAnAccountWithInterceptionOnAndNoLoginPendingRedirects() {
		AppTestSupport.signIn("80000000", "demo00");
		// Each condition alone stops the redirect: CONFIG_DIRECT "0", ACCOUNT_OK "0", or a pending
		// login.
		CalleTecUtil.setPreference(CalleTecUtil.CONFIG_DIRECT, "0");
		assertNull(dialOut("13900000006"));
		CalleTecUtil.setPreference(CalleTecUtil.CONFIG_DIRECT, "1");
		CalleTecUtil.setPreference(CalleTecUtil.ACCOUNT_OK, "0");
		assertNull(dialOut("13900000006"));
		CalleTecUtil.setPreference(CalleTecUtil.ACCOUNT_OK, "1");
		SipHome.IS_NEED_LOGIN = true;
		assertNull(dialOut("13900000006"));
		SipHome.IS_NEED_LOGIN = false;
		// Only with all three allowing it does the chooser start, carrying the dialed number as
		// "phone".
		assertEquals("13900000006", dialOut("13900000006").getStringExtra("phone"));
	}
}
