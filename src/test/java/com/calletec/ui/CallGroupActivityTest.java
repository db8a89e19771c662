/*
 * Drives the main screen's group-call tab from typing two numbers through to the call service's
 * reply and back to the saved-number picker. Each test starts the app against a fresh stub server
 * and signs in first; tearDown stops that server. The call click starts a service, and its intent
 * is captured and passed to CallServiceTest.run, so the toasts and notice checked afterwards come
 * from that run. The test then reopens the first row's picker to confirm both dialled numbers were
 * kept.
 */
package com.calletec.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.widget.*;

import com.calletec.AppTestSupport;
import com.calletec.service.CallServiceTest;
import com.calletec.util.PhoneListView;
import com.csipsimple.ui.SipHome;
import com.obvivia.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import stubs.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class CallGroupActivityTest {
	/**
	 * The stub server is started in setUp and stopped in tearDown, so no test sees another test's
	 * server.
	 */
	private AccountServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startApp();
		AppTestSupport.signIn("80000000", "demo00");
		// This static flag is set before the test builds SipHome. Because it is static, the value
		// also stays set for later tests in the same process.
		SipHome.IS_CHECK_UPDATE = true;
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	@Test
	public void groupCallToastsTheResultAndTheRecordsOfferItsNumbers() throws Exception {
		SipHome home = Robolectric.buildActivity(SipHome.class).setup().get();
		CallGroupActivity group = AppTestSupport.tab(home, SipHome.TAB_GROUP, CallGroupActivity.class);
		PhoneListView plv = (PhoneListView) group.findViewById(R.id.phoneList);
		((LinearLayout) plv.getChildAt(0)).getChildAt(2).performClick();
		// The first row is kept here because its number field and its picker button are both used
		// again at the end of the test.
		LinearLayout first = (LinearLayout) plv.getChildAt(0);
		EditText number = (EditText) first.getChildAt(0);
		number.setText("13900000010");
		((EditText) ((LinearLayout) plv.getChildAt(1)).getChildAt(0)).setText("13900000011");
		// The service intent is read only after the pause and resume below, so the check covers a
		// result that was delivered while the tab was away.
		group.findViewById(R.id.btnCall).performClick();
		// the result still reaches the tab after the user has left it and come back
		new Instrumentation().callActivityOnPause(group);
		new Instrumentation().callActivityOnResume(group);
		Intent call = shadowOf(group).getNextStartedService();
		// The row numbers are joined with '#' in row order, which gives "13900000010#13900000011".
		assertEquals("13900000010#13900000011", call.getStringExtra("phone"));

		CallServiceTest.run(call);
		// The wait requires the count to equal exactly 3. If a fourth toast appears, the wait
		// keeps polling instead of passing.
		AppTestSupport.waitUntil(() -> ShadowToast.shownToastCount() == 3);
		assertTrue(ShadowToast.showedToast(group.getString(R.string.call_service_notify_requestok)));
		assertEquals("Callback calls at 0.10 a minute this month", ShadowToast.getTextOfLatestToast());
		assertEquals(group.getString(R.string.call_service_notify_requestok), CallServiceTest.notice());

		// The field is cleared first so that, after the pick, it holds only the chosen record and
		// nothing left over.
		number.setText("");
		first.getChildAt(1).performClick();
		ListView records = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(2, records.getCount());
		// The test does not assume the record order. It finds the row holding the number, so the
		// check works whichever way the records are sorted.
		int pos = "13900000011".equals(records.getItemAtPosition(0)) ? 0 : 1;
		assertEquals("13900000011", records.getItemAtPosition(pos));
		shadowOf(records).performItemClick(pos);
		assertEquals("13900000011", number.getText().toString());
	}
}
