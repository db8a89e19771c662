/*
 * Checks the service center screen opened from the main menu. The ITEM_CALL row starts a call
 * service for the service-center number, whose intent is run through CallServiceTest, and the
 * ITEM_EMAIL row opens a message dialog that sends to the stub server. A second send with an empty
 * message checks the refusal notice.
 */
package com.calletec.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.*;

import com.calletec.AppTestSupport;
import com.calletec.service.CallServiceTest;
import com.csipsimple.ui.SipHome;
import com.obvivia.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import stubs.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceCenterActivityTest {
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

	@Test
	public void serviceCenterCallsTheServiceLineAndSendsAMessage() throws Exception {
		final ServiceCenterActivity center = AppTestSupport.fromMenu(6, ServiceCenterActivity.class);
		ListView rows = (ListView) center.findViewById(R.id.lvAccount);
		// The call row starts a service instead of an activity, so its intent is read from the
		// started services.
		shadowOf(rows).performItemClick(ServiceCenterActivity.ITEM_CALL);
		Intent call = shadowOf(center).getNextStartedService();
		assertEquals(center.getString(R.string.service_center_phone), call.getStringExtra("phone"));
		CallServiceTest.run(call);
		AppTestSupport.waitUntil(() -> ShadowToast.showedToast(
				center.getString(R.string.call_service_notify_requestok)));
		// The server's call list holds exactly one BEGIN_CALL entry, for the service line's
		// number.
		assertEquals("[BEGIN_CALL 4008000000]", server.getCalls().toString());

		shadowOf(rows).performItemClick(ServiceCenterActivity.ITEM_EMAIL);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.txtMessage)).setText("Please call me back");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitUntil(() -> ShadowToast.showedToast(center.getString(R.string.service_email_ok)));

		// The dialog is reopened and confirmed without typing anything, so the message is empty
		// and the send is refused.
		shadowOf(rows).performItemClick(ServiceCenterActivity.ITEM_EMAIL);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("Failed: Sending failed: the message is empty.", AccountMainActivityTest.notice());
	}
}
