/*
 * Exercises the charge screen opened from the main screen's options menu: card charging, the tabs
 * and card types that depend on the region, and the bank-card form's validators. The stub server
 * answers charges unpaid unless setChargeAccepted(true) is called, so UNPAID is the expected
 * result of most submissions. charge() builds a new screen each time, so a region preference
 * changed beforehand takes effect. card() fills and confirms the card tab, and reject() checks one
 * bank-form validator and leaves its field holding a valid value for the next step.
 */
package com.calletec.ui;

import static com.calletec.ui.BusinessMainActivityTest.await;
import static com.calletec.ui.BusinessMainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.calletec.AppTestSupport;
import com.calletec.util.CalleTecUtil;
import com.obvivia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.AccountServer;

/** The charge tabs (SipHome's options menu); charging is billing, answered unpaid here. */
@RunWith(RobolectricTestRunner.class)
public class ChargeMainActivityTest {
	/**
	 * This is the exact notice text awaited after an unpaid charge. The await compares the whole
	 * text, so any change to the app's wording breaks these tests.
	 */
	private static final String UNPAID = "Charge failed: the payment was not received.";
	private AccountServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startApp();
		AppTestSupport.signIn("80000000", "demo00");
		// The region is set before any charge screen is built. With "cn_China_86" the screen has
		// four tabs, while the second test switches to a US region and gets three.
		CalleTecUtil.setPreference(CalleTecUtil.ACCOUNT_REGION, "cn_China_86");
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	/**
	 * A new ChargeMainActivity is built through the menu on every call, so each instance reads the
	 * region preference current at that moment.
	 */
	private static ChargeMainActivity charge() throws Exception {
		return AppTestSupport.fromMenu(2, ChargeMainActivity.class);
	}

	/**
	 * type is the position in the charge-type spinner. The number, password and amount are typed
	 * as given and may be empty.
	 */
	private static void card(ChargeActivity card, int type, String no, String pwd, String money) {
		((Spinner) card.findViewById(R.id.charge_spinner_chargeType)).setSelection(type);
		// Idling the main looper delivers the spinner's selection callback before the fields are
		// filled and confirm is clicked. Without it, the confirm would run against the previous
		// card type.
		shadowOf(Looper.getMainLooper()).idle();
		card.tvCardNum.setText(no);
		card.tvCardPass.setText(pwd);
		card.tvCardMoney.setText(money);
		card.btnConfirm.performClick();
	}

	@Test
	public void chargeTabsFromTheMainMenu() throws Exception {
		ChargeMainActivity main = charge();
		assertEquals(4, main.getTabHost().getChildCount());
		ChargeActivity card = AppTestSupport.tab(main, ChargeMainActivity.TAB_CHARGE_NORMAL, ChargeActivity.class);
		card(card, 0, "90000001", "111111", "");
		await(UNPAID);
		// The same filled form is submitted again, so the only difference between the two results
		// is the server's answer.
		server.setChargeAccepted(true);
		card.btnConfirm.performClick();
		await("Charge succeeded.");

		PhoneChargeActivity bank = AppTestSupport.tab(main, ChargeMainActivity.TAB_CHARGE_PHONE, PhoneChargeActivity.class);
		// The credit-card fields stay hidden until the credit radio button is chosen; the
		// bank-card test shows them becoming visible.
		assertEquals(View.GONE, bank.layout_credit.getVisibility());
		NetWorkChargeActivity net = AppTestSupport.tab(main, ChargeMainActivity.TAB_CHARGE_NETWORK, NetWorkChargeActivity.class);
		assertEquals(net.getString(R.string.charge_network_content), text(net.tvContent));
		Activity help = AppTestSupport.tab(main, ChargeMainActivity.TAB_CHARGE_HELP, ChargeHelpActivity.class);
		assertEquals(help.getString(R.string.charge_notify), text(help.findViewById(R.id.charge_content)));
	}

	@Test
	public void cardTypesByRegionAgentCardUnpaidVisaOnTheWeb() throws Exception {
		card(AppTestSupport.tab(charge(), ChargeMainActivity.TAB_CHARGE_NORMAL, ChargeActivity.class), 1, "12345678", "87654321", "50");
		await(UNPAID);

		CalleTecUtil.setPreference(CalleTecUtil.ACCOUNT_REGION, "us_United States_1");
		ChargeMainActivity main = charge();
		// In the US region one tab fewer is built than in the cn region: 3 instead of 4.
		assertEquals(3, main.getTabHost().getChildCount());
		ChargeActivity card = AppTestSupport.tab(main, ChargeMainActivity.TAB_CHARGE_NORMAL, ChargeActivity.class);
		// With type 1 in the US region, confirm sends no charge even with empty fields. It starts
		// a VIEW intent whose data is the charge_view_website string.
		card(card, 1, "", "", "");
		Intent web = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(card.getString(R.string.charge_view_website), web.getDataString());
		// The layout_op block is hidden for this region and type.
		assertEquals(View.GONE, card.layout_op.getVisibility());
	}

	/** Types bad into field, checks the toast and the request not sent, then types good. */
	private static void reject(PhoneChargeActivity bank, EditText field, String bad, int error, String good) {
		field.setText(bad);
		bank.btnCharge.performClick();
		assertEquals(bank.getString(error), ShadowToast.getTextOfLatestToast());
		// getLatestDialog is null only while no dialog has been shown in the test. reject
		// therefore works only before anything opens a dialog, such as a sent request's progress
		// dialog.
		assertNull(ShadowDialog.getLatestDialog());
		field.setText(good);
	}

	@Test
	public void bankCardValidatorsThenAnsweredUnpaid() throws Exception {
		PhoneChargeActivity bank = AppTestSupport.tab(charge(), ChargeMainActivity.TAB_CHARGE_PHONE, PhoneChargeActivity.class);
		bank.charge_et_money.setText("100");
		bank.charge_et_username.setText("Li Lei");
		bank.charge_et_phonenum.setText("13800000000");
		// 15 digits are refused with error4 and 16 digits pass.
		reject(bank, bank.charge_et_cardno, "123456789012345", R.string.charge_phone_error4, "1234567890123456");
		// 17 digits are refused with error7; the same 17 digits followed by "X" pass.
		reject(bank, bank.charge_et_usercode, "12345678901234567", R.string.charge_phone_error7, "12345678901234567X");
		// Choosing rb_charge2 shows the credit fields, so the expiry and security code are
		// validated only from this point on.
		bank.groupCardType.check(R.id.rb_charge2);
		assertEquals(View.VISIBLE, bank.layout_credit.getVisibility());
		// "1/26" is refused with error11 and "12/26" passes.
		reject(bank, bank.charge_et_validate, "1/26", R.string.charge_phone_error11, "12/26");
		// A two-digit security code is refused with error13 and three digits pass.
		reject(bank, bank.charge_et_security, "12", R.string.charge_phone_error13, "123");
		// With every field now valid, the request is sent and the stub server answers it unpaid.
		bank.btnCharge.performClick();
		await(UNPAID);
	}
}
