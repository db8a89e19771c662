/*
 * Checks the invite-a-friend screen opened from the main menu. open() stores the region preference
 * before the screen is built, so the spinner's first choice and the labels follow that region.
 * submit and notice come from AccountMainActivityTest: submit types a value and presses confirm,
 * and notice reads the resulting message. Each test expects a success notice, an input refusal or
 * the server's "already has an account" refusal.
 */
package com.calletec.ui;

import static com.calletec.AppTestSupport.fromMenu;
import static com.calletec.ui.AccountMainActivityTest.notice;
import static com.calletec.ui.AccountMainActivityTest.submit;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Spinner;
import android.widget.TextView;

import com.calletec.AppTestSupport;
import com.calletec.util.CalleTecUtil;
import com.obvivia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.AccountServer;

/** Introduce a friend by mobile or e-mail, the first way depending on the region. */
@RunWith(RobolectricTestRunner.class)
public class IntroduceFriendActivityTest {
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

	/**
	 * The region must be stored before fromMenu builds the activity, because the spinner's default
	 * and the labels are set when the screen is created.
	 */
	private static Activity open(String region) {
		CalleTecUtil.setPreference(CalleTecUtil.ACCOUNT_REGION, region);
		return fromMenu(5, IntroduceFriendActivity.class);
	}

	private static String text(Activity intro, int id) {
		return ((TextView) intro.findViewById(id)).getText().toString();
	}

	@Test
	public void introducesAFriendByMobile() throws Exception {
		Activity intro = open("cn_China_86");
		// For cn the first send type is mobile, so the phone field takes a number.
		assertEquals("By mobile number", ((Spinner) intro.findViewById(R.id.spSendType)).getSelectedItem());
		submit(intro, R.id.btnConfirm, R.id.txtPhone, "13911112222");
		assertEquals("Success: Invitation sent to your friend.", notice());
	}

	@Test
	public void otherRegionsOfferEMailFirstAndBadInputIsRefused() throws Exception {
		Activity intro = open("us_United States_1");
		assertEquals("By e-mail", ((Spinner) intro.findViewById(R.id.spSendType)).getSelectedItem());
		// Outside cn, the field label and hint switch to e-mail wording along with the default
		// send type.
		assertEquals("Friend's e-mail", text(intro, R.id.intro_notify_label));
		assertEquals("Your friend gets an e-mail with your invitation.", text(intro, R.id.tv_intro_notify));
		// "friend@" fails local validation, and the well-formed address on the next submit goes
		// through.
		submit(intro, R.id.btnConfirm, R.id.txtPhone, "friend@");
		assertEquals("Failed: The e-mail address is not valid.", notice());
		submit(intro, R.id.btnConfirm, R.id.txtPhone, "friend@example.com");
		assertEquals("Success: Invitation sent to your friend.", notice());

		Activity cn = open("cn_China_86");
		// The dialog count taken here lets the later check show that exactly one dialog, the
		// notice, appeared for the refused input.
		int shown = ShadowDialog.getShownDialogs().size();
		// "139-1111" is refused before sending because it is not a valid mobile number for cn.
		submit(cn, R.id.btnConfirm, R.id.txtPhone, "139-1111");
		assertEquals("Failed: The number is not valid.", notice());
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size()); // no progress: nothing sent
		// This number is valid locally, so the request is sent and refused by the server because
		// the account already exists.
		submit(cn, R.id.btnConfirm, R.id.txtPhone, "13800000000");
		assertEquals("Failed: Invitation failed: your friend already has an account.", notice());
	}
}
