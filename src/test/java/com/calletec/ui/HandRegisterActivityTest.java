/*
 * Tests the hand-registration screen without signing in first. setUp builds a fresh activity after
 * the stub server starts. fill() picks a region spinner position, types the phone, e-mail and
 * referrer, then presses save. Each test then checks the latest toast, the stored preferences or
 * the next started activity. Spinner position 0 is asserted to be the cn region, and position 1
 * stands for any other region.
 */
package com.calletec.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.calletec.AppTestSupport;
import com.calletec.util.CalleTecUtil;
import com.csipsimple.ui.SipHome;
import com.obvivia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.AccountServer;

/** Hand registration, its region rules and the known-number branch. */
@RunWith(RobolectricTestRunner.class)
public class HandRegisterActivityTest {
	private AccountServer server;
	/**
	 * The activity is rebuilt in each setUp, so no test sees another's typed fields or spinner
	 * position.
	 */
	private HandRegisterActivity activity;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startApp();
		activity = Robolectric.buildActivity(HandRegisterActivity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	private void fill(int region, String phone, String email, String referrer) {
		((Spinner) activity.findViewById(R.id.spinn_region)).setSelection(region);
		// Idling lets the region spinner's selection callback run, so the validation on save uses
		// the new region and not the previous one.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((EditText) activity.findViewById(R.id.register_num)).setText(phone);
		((EditText) activity.findViewById(R.id.register_email)).setText(email);
		((EditText) activity.findViewById(R.id.register_intro)).setText(referrer);
		activity.findViewById(R.id.btnSave).performClick();
	}

	@Test
	public void registersAndOpensTheMainScreen() throws Exception {
		fill(0, "13955556666", "", "80000000");
		// nextActivity confirms any notices shown along the way and returns the first started
		// activity.
		Intent next = LoginActivityTest.nextActivity();
		assertEquals(SipHome.class.getName(), next.getComponent().getClassName());
		assertEquals("13955556666", CalleTecUtil.getPreference(CalleTecUtil.USER_PHONE));
		assertEquals("1", CalleTecUtil.getPreference(CalleTecUtil.ACCOUNT_OK));
		// A successful registration stores the region as the cn entry string from the regions
		// array.
		assertEquals("cn_China_86", CalleTecUtil.getPreference(CalleTecUtil.ACCOUNT_REGION));
	}

	@Test
	public void regionRulesRefuseBadInputBeforeSending() {
		String[] regions = activity.getResources().getStringArray(R.array.regions);
		// Position 1 only needs to be some region other than cn; the assertions do not depend on
		// which region it is.
		int other = 1;
		// This guards the assumption that position 0 is the cn region, which the cn-only rules
		// below rely on.
		assertEquals("cn", regions[0].split("_")[0]);
		// A ten-digit number is refused for cn with validate5, while the eleven-digit one on the
		// next fill passes that check.
		fill(0, "1395555666", "", "");
		assertEquals(activity.getString(R.string.account_setting_validate5), ShadowToast.getTextOfLatestToast());
		// The referrer must be all digits, so "12a" is refused with account_intro_validate.
		fill(0, "13955556666", "", "12a");
		assertEquals(activity.getString(R.string.account_intro_validate), ShadowToast.getTextOfLatestToast());
		// For the other region, an empty e-mail is refused with validate2, and "me@" on the next
		// fill is refused with validate6.
		fill(other, "5551234", "", "");
		assertEquals(activity.getString(R.string.account_setting_validate2), ShadowToast.getTextOfLatestToast());
		fill(other, "5551234", "me@", "");
		assertEquals(activity.getString(R.string.account_setting_validate6), ShadowToast.getTextOfLatestToast());
		// nothing was sent: the region is stored only with a request
		assertEquals("", CalleTecUtil.getPreference(CalleTecUtil.ACCOUNT_REGION));
	}

	@Test
	public void knownNumberLeadsToTheExistingAccountScreen() throws Exception {
		fill(0, "13800000000", "", "");
		Intent next = LoginActivityTest.nextActivity();
		assertEquals(AccountExistsActivity.class.getName(), next.getComponent().getClassName());
		// The number already has an account, so the next screen gets that account's number in the
		// "userNo" extra.
		assertEquals("80000000", next.getStringExtra("userNo"));
	}
}
