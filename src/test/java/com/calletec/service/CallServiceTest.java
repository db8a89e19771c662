/*
 * Tests CallService when started from the dial screen and from a plain intent. The service
 * broadcasts CALLBACK_START at once and CALLBACK_COMPLETE after the server replies, sends
 * BEGIN_CALL or BEGIN_MEETING, updates the notification, and keeps the number in the call records.
 * A malformed number and an unreachable server both end as failures.
 */
package com.calletec.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calletec.AppTestSupport;
import com.calletec.manager.RecordManager;
import com.calletec.ui.ContacterListTest;
import com.calletec.ui.OutGoingCallTypeChooser;
import com.obvivia.R;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import stubs.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class CallServiceTest {
	private AccountServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Every test gets fresh app state and a signed-in account. tearDown stops the server.
		server = AppTestSupport.startApp();
		AppTestSupport.signIn("80000000", "demo00");
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	/** The host's part: runs the service the app started. */
	public static void run(Intent call) {
		// Creates the service and runs onStartCommand on the given intent with flags 0 and start
		// id 1.
		Robolectric.buildService(CallService.class, call).create().startCommand(0, 1);
	}

	/** The text of the callback call's status-bar notification. */
	public static String notice() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 1 is NotifyManager.CALL_NOTIFY_ID. EXTRA_TEXT holds the text given to setContentText.
		return shadowOf(nm).getNotification(1).extras.getString(Notification.EXTRA_TEXT);
	}

	private List<Intent> callBroadcasts() {
		// Counts only the service's own actions and leaves other broadcasts out.
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> i.getAction().startsWith("com.calletec.CALLBACK_")).collect(Collectors.toList());
	}

	@Test
	public void dialedNumberGoesOutAsACallbackCallAndIsKept() throws Exception {
		OutGoingCallTypeChooser chooser = ContacterListTest.dial("13900000007");
		// Cleared so getNextStartedService returns the service this click starts, not one started
		// earlier.
		shadowOf(chooser).clearStartedServices();
		chooser.findViewById(R.id.outgoing_chooser_phone).performClick();
		run(shadowOf(chooser).getNextStartedService());
		assertEquals("com.calletec.CALLBACK_START", callBroadcasts().get(0).getAction());

		// COMPLETE only arrives once the reply is posted to the main looper, hence the wait.
		AppTestSupport.waitUntil(() -> callBroadcasts().size() == 2);
		Intent done = callBroadcasts().get(1);
		assertEquals("com.calletec.CALLBACK_COMPLETE", done.getAction());
		assertTrue(done.getBooleanExtra("isSuccess", false));
		assertEquals("Callback calls at 0.10 a minute this month", done.getStringExtra("adv"));
		assertEquals("[BEGIN_CALL 13900000007]", server.getCalls().toString());
		assertEquals(app.getString(R.string.call_service_notify_requestok), notice());
		assertEquals("13900000007", new RecordManager(app).getRecordById(1).get("number"));
	}

	@Test
	public void aGroupCallGoesAsBeginMeetingAndARefusedNumberIsAFailure() throws Exception {
		// Type "meeting" with two "#"-joined numbers sends one BEGIN_MEETING carrying the numbers
		// unchanged.
		run(new Intent(app, CallService.class).putExtra("phone", "13900000008#13900000009")
				.putExtra("type", "meeting"));
		AppTestSupport.waitUntil(() -> callBroadcasts().size() == 2);
		assertEquals("[BEGIN_MEETING 13900000008#13900000009]", server.getCalls().toString());

		// A number with letters fails: broadcast 4 has isSuccess false, the failure notice shows,
		// and the server still holds only the meeting.
		run(new Intent(app, CallService.class).putExtra("phone", "1390000abcd"));
		AppTestSupport.waitUntil(() -> callBroadcasts().size() == 4);
		assertFalse(callBroadcasts().get(3).getBooleanExtra("isSuccess", true));
		assertEquals(app.getString(R.string.call_service_notify_callfailure), notice());
		assertEquals(1, server.getCalls().size());
	}

	@Test
	public void aCallWithNoReplyEndsAsAFailure() throws Exception {
		// With no server listening, the connection fails and NetWorkUtil's 500 reply makes the
		// service report failure.
		server.stop();
		run(new Intent(app, CallService.class).putExtra("phone", "13900000007"));
		AppTestSupport.waitUntil(() -> callBroadcasts().size() == 2);
		assertFalse(callBroadcasts().get(1).getBooleanExtra("isSuccess", true));
		assertEquals(app.getString(R.string.call_service_notify_callfailure), notice());
	}
}
