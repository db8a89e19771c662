/*
 * Covers dialling from the main screen's dialer tab and the standalone number-entry screen. The
 * shared dial() helper builds SipHome, types a number on the ContacterList tab, and builds
 * OutGoingCallTypeChooser from the next started activity, or returns null when none was started.
 * The first test binds a real SipService so the chooser's first row can place the call. It then
 * removes the active network and checks that dialling shows an error dialog instead of the
 * chooser. The second test checks that ContacterList2 returns the typed number as its result.
 */
package com.calletec.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.net.ConnectivityManager;
import android.widget.*;

import com.calletec.AppTestSupport;
import com.calletec.service.PhoneStateReceiverTest;
import com.calletec.util.SystemUtil;
import com.csipsimple.service.SipService;
import com.csipsimple.ui.SipHome;
import com.csipsimple.widgets.EditSipUri;
import com.obvivia.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import stubs.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class ContacterListTest {
	private AccountServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startApp();
		AppTestSupport.signIn("80000000", "demo00");
		SipHome.IS_CHECK_UPDATE = true;
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	/**
	 * Both ContacterList and ContacterList2 use these view ids, so one helper types and confirms
	 * on either screen.
	 */
	static void type(Activity screen, String number) {
		((EditSipUri) screen.findViewById(R.id.dialer_edit_text)).getTextField().setText(number);
		screen.findViewById(R.id.dial_contact_select_confirm).performClick();
	}

	/** Dials on the main screen's first tab; returns the call-type chooser it opens, or null. */
	public static OutGoingCallTypeChooser dial(String number) {
		SipHome home = Robolectric.buildActivity(SipHome.class).setup().get();
		type(AppTestSupport.tab(home, SipHome.TAB_DIALER, ContacterList.class), number);
		Intent next = shadowOf(home).getNextStartedActivity();
		// A null result means the dial started no activity. The test with no network relies on
		// this and then reads the dialog that was shown instead.
		return next == null ? null : Robolectric.buildActivity(OutGoingCallTypeChooser.class, next).setup().get();
	}

	@Test
	public void dialOpensTheCallTypesAndTheSipRowCalls() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The account is saved before the service is created and bound, so it is already stored
		// when the chooser's row places the call.
		SystemUtil.saveAccount("13800000000", "demo00", app);
		SipService sip = Robolectric.buildService(SipService.class).create().get();
		// This registers the created service's binder, so a bindService call for SipService gets
		// this instance back instead of no binding.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, SipService.class), sip.onBind(null));
		OutGoingCallTypeChooser chooser = dial("13900000001");
		// The chooser's title ends with a space followed by the dialled number.
		assertTrue(chooser.getTitle().toString().endsWith(" 13900000001"));
		shadowOf((ListView) chooser.findViewById(R.id.listAccount)).performItemClick(0);
		assertTrue(chooser.isFinishing());
		// The call placed from the chooser's first row records the dialled number in the call log
		// read by PhoneStateReceiverTest.
		assertEquals("13900000001", PhoneStateReceiverTest.callLog());

		// A null active network is what makes the next dial produce the network-error dialog
		// instead of a chooser.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		assertNull(dial("13900000003"));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.dialog_result_network_error),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void numberEntryHandsTheTypedNumberBack() {
		ContacterList2 entry = Robolectric.buildActivity(ContacterList2.class).setup().get();
		type(entry, "13900000004");
		// The typed number comes back as the "phone" extra of a RESULT_OK result, not as a started
		// activity.
		assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
		assertEquals("13900000004", shadowOf(entry).getResultIntent().getStringExtra("phone"));
	}
}
