/*
 * Tests the account menu and the screens that read or change account values, and holds static
 * helpers that the other account test classes import. fromAccountMenu opens the account menu from
 * the main menu, taps a row and builds the activity that tap started. next builds any started
 * activity from its intent, and submit types into fields and returns the validators' toast. notice
 * and shown poll until asynchronous replies reach the UI. setUp signs in with a demo account on a
 * fresh stub server, and the refusal test signs in again with a wrong password to make the server
 * refuse.
 */
package com.calletec.ui;

import static com.calletec.AppTestSupport.fromMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calletec.AppTestSupport;
import com.obvivia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.AccountServer;

/** The account menu and the screens that read the account. */
@RunWith(RobolectricTestRunner.class)
public class AccountMainActivityTest {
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

	/** The screen that row of the account menu opens. */
	static <T extends Activity> T fromAccountMenu(int row, Class<T> screen) {
		// Row 0 of the main menu opens the account menu.
		AccountMainActivity menu = fromMenu(0, AccountMainActivity.class);
		((ListView) menu.findViewById(R.id.lvAccount)).performItemClick(null, row, row);
		return next(menu, screen);
	}

	static <T extends Activity> T next(Activity from, Class<T> screen) {
		// getNextStartedActivity removes the intent from Robolectric's queue, so each started
		// screen can be fetched once, and calls must follow the order of the clicks.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Building from the started intent keeps its extras, so the screen sees what the menu
		// sent.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The notice after a request's progress dialog: "title: message". */
	static String notice() throws Exception {
		// ProgressDialog extends AlertDialog, so without the second check the progress dialog
		// shown during a request would match before the reply arrives.
		AppTestSupport.waitUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing();
		});
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// The title and message are joined with ": ", so a dialog titled "Success" whose message
		// is "Points exchanged." yields "Success: Points exchanged.".
		return shadowOf(d).getTitle() + ": " + ((TextView) d.findViewById(android.R.id.message)).getText();
	}

	/** Types into the views, clicks the button, returns the validators' toast. */
	static String submit(Activity form, int button, Object... idsAndTexts) {
		// The arguments alternate a view id and its text, so the count must be even; an odd count
		// throws on the missing text.
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			((EditText) form.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
		}
		// Resetting first means a null return shows that this click raised no toast, rather than
		// handing back an older one.
		ShadowToast.reset();
		form.findViewById(button).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	static String shown(final TextView view, final String placeholder) throws Exception {
		// Waits until the view is shown, non-empty and free of the placeholder the screen shows
		// before its data arrives, for example "#t" on the balance screen.
		AppTestSupport.waitUntil(() -> view.isShown() && view.length() > 0 && !view.getText().toString().contains(placeholder));
		return view.getText().toString();
	}

	@Test
	public void accountMenuRowsOpenTheirScreens() {
		Class<?>[] screens = { AccountSettingActivity.class, AccountExistsActivity.class, AccountFindActivity.class,
				AccountBalanceActivity.class, AccountPasswordActivity.class, AccountQueryIntegralActivity.class,
				AccountExchangeIntegralActivity.class };
		AccountMainActivity menu = fromMenu(0, AccountMainActivity.class);
		ListView rows = menu.findViewById(R.id.lvAccount);
		String[] labels = menu.getResources().getStringArray(R.array.account_text);
		// The list must hold exactly one row per expected screen, labelled from the account_text
		// array in the same order.
		assertEquals(screens.length, rows.getCount());
		for (int i = 0; i < screens.length; i++) {
			assertEquals(labels[i], rows.getItemAtPosition(i));
			rows.performItemClick(null, i, i);
			// Each row's intent is taken before the next click, so every check sees only its own
			// row's screen.
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void balanceShowsTotalBaseAndGift() throws Exception {
		Activity balance = fromAccountMenu(AccountMainActivity.ITEM_BALANCE, AccountBalanceActivity.class);
		assertEquals("Total balance: 12.00\nBase balance: 10.00\nGift balance: 2.00",
				shown(balance.findViewById(R.id.tv_account_balance), "#t"));
	}

	@Test
	public void pointsAreShown() throws Exception {
		Activity points = fromAccountMenu(AccountMainActivity.ITEM_INTEGRAL, AccountQueryIntegralActivity.class);
		assertEquals("Your points: 300", shown(points.findViewById(R.id.account_integral_label), "#"));
	}

	@Test
	public void exchangeListsTheRulesAndLowersThePoints() throws Exception {
		// The rule data is set on the stub before the screen asks for it; each entry is a points
		// value, a comma, then the label shown.
		server.setData("exchangeRules", "100,100 points for 1.00 of calls;;500,500 points for 6.00 of calls");
		Activity exchange = fromAccountMenu(AccountMainActivity.ITEM_EXCHANGE, AccountExchangeIntegralActivity.class);
		ListView rules = exchange.findViewById(R.id.account_exchange_list);
		AppTestSupport.waitUntil(() -> rules.isShown());
		assertEquals("100 points for 1.00 of calls", rules.getItemAtPosition(0));
		assertEquals("500 points for 6.00 of calls", rules.getItemAtPosition(1));
		assertEquals(2, rules.getCount()); // the entry with no comma is left out
		Button apply = exchange.findViewById(R.id.btnSave);
		// Apply stays disabled until a rule is picked.
		assertFalse(apply.isEnabled());
		rules.performItemClick(null, 0, 0);
		apply.performClick();
		assertEquals("Success: Points exchanged.", notice());
		Activity points = fromAccountMenu(AccountMainActivity.ITEM_INTEGRAL, AccountQueryIntegralActivity.class);
		// Exchanging the 100-point rule takes the demo account from 300 to 200 points.
		assertEquals("Your points: 200", shown(points.findViewById(R.id.account_integral_label), "#"));
	}

	@Test
	public void promotionsAreListed() throws Exception {
		// Row 3 of the main menu opens the promotions screen; its list gets an adapter only when
		// the reply arrives.
		ListView list = fromMenu(3, AccountPromotionActivity.class).findViewById(R.id.account_promotion_list);
		AppTestSupport.waitUntil(() -> list.getAdapter() != null);
		assertEquals(2, list.getCount());
		assertEquals("Invite a friend and get 2.00 of calls", list.getItemAtPosition(1));
	}

	@Test
	public void refusalsShowTheFailureDialog() throws Exception {
		Activity exchange = fromAccountMenu(AccountMainActivity.ITEM_EXCHANGE, AccountExchangeIntegralActivity.class);
		ListView rules = exchange.findViewById(R.id.account_exchange_list);
		AppTestSupport.waitUntil(() -> rules.isShown());
		rules.performItemClick(null, 1, 1); // 500 of the 300 points
		exchange.findViewById(R.id.btnSave).performClick();
		assertEquals("Failed: Exchange failed: not enough points.", notice());
		// Signing in again with a wrong password makes the stub refuse the next query, so the
		// balance screen shows the failure dialog instead of figures.
		AppTestSupport.signIn("80000000", "wrong");
		fromAccountMenu(AccountMainActivity.ITEM_BALANCE, AccountBalanceActivity.class);
		assertEquals("Failed: Balance query failed: wrong account or password.", notice());
	}
}
