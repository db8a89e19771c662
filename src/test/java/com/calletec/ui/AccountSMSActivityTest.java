/*
 * Tests group SMS: numbers are picked from stored call records in a dialog, a message is filled in
 * through a two-level template picker, and the result of sending is checked, along with the input
 * checks. The template screens are started for a result, so the test builds each one from the
 * intent the previous screen started and taps a row. It then hands each result back with handBack,
 * innermost screen first. Records are inserted through RecordManager before the SMS screen opens,
 * so the numbers dialog can list them.
 */
package com.calletec.ui;

import static com.calletec.AppTestSupport.fromMenu;
import static com.calletec.ui.AccountMainActivityTest.notice;
import static com.calletec.ui.AccountMainActivityTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.calletec.AppTestSupport;
import com.calletec.manager.RecordManager;
import com.obvivia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.AccountServer;

/** Group SMS, its numbers dialog and its two template screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountSMSActivityTest {
	private AccountServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startApp();
		AppTestSupport.signIn("80000000", "demo00");
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	/** Opens the screen the activity started for a result, taps a row, returns the started activity. */
	private static Activity pick(Activity from, Class<? extends Activity> screen, int listId, int row) {
		// getNextStartedActivityForResult removes the request from the queue, so each pick
		// consumes one startActivityForResult call.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		Activity picker = Robolectric.buildActivity(screen, intent).setup().get();
		// Tapping a row is expected to set the picker's result, which handBack then reads.
		picker.<ListView>findViewById(listId).performItemClick(null, row, row);
		return picker;
	}

	private static void handBack(Activity from, Activity to) {
		// receiveResult matches the caller's pending request by the intent that started the
		// picker, so from.getIntent() must be the intent the caller launched.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(),
				shadowOf(from).getResultIntent());
	}

	@Test
	public void numbersFromTheCallRecordsAndATemplateAreSent() throws Exception {
		// One record holds two numbers joined by '#', and the dialog lists them as two rows, which
		// the clicks at 0 and 1 tick.
		new RecordManager(RuntimeEnvironment.getApplication()).insertRecord("13911112222#13933334444");
		Activity sms = fromMenu(4, AccountSMSActivity.class);
		sms.findViewById(R.id.call_search).performClick();
		AlertDialog numbers = (AlertDialog) ShadowDialog.getLatestDialog();
		numbers.getListView().performItemClick(null, 0, 0);
		numbers.getListView().performItemClick(null, 1, 1);
		numbers.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets queued UI work run before the phone field is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("13911112222,13933334444", ((EditText) sms.findViewById(R.id.txtPhone)).getText().toString());

		sms.findViewById(R.id.btnTemplate).performClick();
		// Row 2 of the category list leads to the birthday text at row 0 of the content list.
		Activity categories = pick(sms, AccountSMSTemplate1Activity.class, R.id.lvTemplateCategory, 2);
		Activity texts = pick(categories, AccountSMSTemplate2Activity.class, R.id.lvTemplateContent, 0);
		// Results travel innermost first: the chosen text to the category screen, and then the
		// category screen's result to the SMS screen.
		handBack(texts, categories);
		handBack(categories, sms);
		assertEquals("Happy birthday! Have a great day.",
				((EditText) sms.findViewById(R.id.txtMessage)).getText().toString());

		sms.findViewById(R.id.btnConfirm).performClick();
		assertEquals("Success: Messages sent.", notice());
	}

	@Test
	public void twelvePickedRecordsFillInTenNumbers() throws Exception {
		RecordManager records = new RecordManager(RuntimeEnvironment.getApplication());
		// Inserts twelve distinct records, 13900000010 through 13900000021.
		for (int i = 10; i < 22; i++) {
			records.insertRecord("139000000" + i);
		}
		Activity sms = fromMenu(4, AccountSMSActivity.class);
		sms.findViewById(R.id.call_search).performClick();
		AlertDialog numbers = (AlertDialog) ShadowDialog.getLatestDialog();
		for (int i = 0; i < 12; i++) {
			numbers.getListView().performItemClick(null, i, i);
		}
		numbers.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Twelve rows are ticked, but only ten comma-separated numbers reach the field.
		assertEquals(10, ((EditText) sms.findViewById(R.id.txtPhone)).getText().toString().split(",").length);
	}

	@Test
	public void validatorsAndRefusal() throws Exception {
		Activity sms = fromMenu(4, AccountSMSActivity.class);
		String[][] cases = { { "", "Hi", "Enter at least one number." }, { "139", "", "Enter the message." },
				{ "139,13a", "Hi", "Numbers must be digits only, separated by commas." } };
		for (String[] c : cases) {
			// Each case sets both fields, so no case inherits text from the one before it.
			assertEquals(c[2], submit(sms, R.id.btnConfirm, R.id.txtPhone, c[0], R.id.txtMessage, c[1]));
		}
		// The checks stop before any request, so no dialog appears.
		assertNull(ShadowDialog.getLatestDialog());
		AppTestSupport.signIn("80000000", "wrong");
		// Only the number is set; the message still holds "Hi" from the last case, so the request
		// goes out and the stub refuses the wrong password.
		submit(sms, R.id.btnConfirm, R.id.txtPhone, "13911112222");
		assertEquals("Failed: Sending failed: wrong account or password.", notice());
	}
}
