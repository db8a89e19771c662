/*
 * Tests the business menu and each screen its rows open, against a stub server started per test
 * with a demo account signed in and the region set to "cn_China_86". Static helpers tap rows,
 * build whichever activity a tap started from its intent's class name, and poll the latest alert's
 * message, because every request answers asynchronously. Several flows apply a business and then
 * build the screen again from its own intent, so the second instance shows the state the server
 * now holds. Group tests create a group whose number and password are kept in preferences, which
 * member adds and a second account then use. The stub's getTransferAndMonth shows what the server
 * recorded.
 */
package com.calletec.ui;

import static com.calletec.AppTestSupport.alert;
import static com.calletec.AppTestSupport.fromMenu;
import static com.calletec.AppTestSupport.ok;
import static com.calletec.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calletec.AppTestSupport;
import com.calletec.util.CalleTecUtil;
import com.calletec.util.PhoneListView;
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

/** The business menu (SipHome's options menu) and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class BusinessMainActivityTest {
	private AccountServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startApp();
		AppTestSupport.signIn("80000000", "demo00");
		CalleTecUtil.setPreference(CalleTecUtil.ACCOUNT_REGION, "cn_China_86");
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	/** Taps a row of the business menu and returns the screen it starts (after WEBSITE_QUERY for links). */
	static Activity row(int position) throws Exception {
		// Row 1 of the main menu opens the business menu.
		return click(fromMenu(1, BusinessMainActivity.class), position);
	}

	static Activity click(BusinessMainActivity menu, int position) throws Exception {
		shadowOf((ListView) menu.findViewById(R.id.lvAccount)).performItemClick(position);
		// Some rows query the server for a link before starting anything, so the test polls for a
		// started activity instead of reading it at once.
		waitUntil(() -> shadowOf(menu).peekNextStartedActivity() != null);
		// The intent is consumed here, so each click's screen can be taken only once.
		return start(shadowOf(menu).getNextStartedActivity());
	}

	/** Starts the intent's activity. */
	static Activity start(Intent intent) throws Exception {
		return Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	static String message() {
		// Returns an empty string when there is no alert, so await keeps polling instead of
		// failing on null.
		return alert() == null ? "" : String.valueOf(shadowOf(alert()).getMessage());
	}

	static void await(String message) throws Exception {
		waitUntil(() -> message().equals(message));
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	static void type(PhoneListView list, String phone) {
		((EditText) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).setText(phone);
	}

	/** Each row's screen in the region; a row's label must name what it opens. */
	private static String screens(String region) throws Exception {
		// The region is stored before the menu is built, because the rows are chosen from it.
		CalleTecUtil.setPreference(CalleTecUtil.ACCOUNT_REGION, region);
		BusinessMainActivity menu = fromMenu(1, BusinessMainActivity.class);
		ListView list = (ListView) menu.findViewById(R.id.lvAccount);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			Activity a = click(menu, i);
			// Names lose "Business" and "Activity": BusinessMonthActivity gives "Month" and
			// RelaxActivity gives "Relax".
			String name = a.getClass().getSimpleName().replace("Business", "").replace("Activity", "");
			String label = String.valueOf(list.getItemAtPosition(i));
			// Generic rows share BusinessNormalActivity, so the "type" extra tells them apart, for
			// example "Normal1", and their "title" extra must equal the row label.
			if (name.equals("Normal")) {
				assertEquals(a.getIntent().getStringExtra("title"), label);
				name += a.getIntent().getStringExtra("type");
			}
			// A Month row's label must mention monthly and a Relax row's label must mention links;
			// the label is the failure message.
			assertTrue(label, !name.equals("Month") || label.contains("onthly"));
			assertTrue(label, !name.equals("Relax") || label.contains("links"));
			sb.append(sb.length() > 0 ? " " : "").append(name);
		}
		return sb.toString();
	}

	@Test
	public void menuRowsOpenTheirScreens() throws Exception {
		assertEquals("Normal1 Relative Group Transfer Normal5 Normal6 Month Relax", screens("cn_China_86"));
	}

	@Test
	public void menuOrderDependsOnTheRegion() throws Exception {
		// In this region the row order changes: Normal6 is gone and a second Relax row follows
		// Month, so both regions still show eight rows.
		assertEquals("Normal1 Relative Group Transfer Normal5 Month Relax Relax", screens("us_United States_1"));
	}

	@Test
	public void singleBusinessShowsItsNoteAndApplies() throws Exception {
		BusinessNormalActivity show = (BusinessNormalActivity) row(0);
		// Apply is enabled only after the screen's status query returns.
		waitUntil(() -> show.btnApply.isEnabled());
		assertTrue(text(show.txt_notify).startsWith("Leader show:"));
		show.btnApply.performClick();
		await(show.getString(R.string.business_success));
		ok();
		// Confirming the success dialog finishes the screen.
		assertTrue(show.isFinishing());
		// A fresh screen built from the same intent finds the business already held, so applying
		// again reports that.
		BusinessNormalActivity again = (BusinessNormalActivity) start(show.getIntent());
		waitUntil(() -> again.btnApply.isEnabled());
		again.btnApply.performClick();
		assertEquals(show.getString(R.string.business_haveok), message());
	}

	/** Applies business 2 on the relatives screen, then opens it again. */
	private static BusinessRelativeActivity relatives() throws Exception {
		BusinessRelativeActivity rel = (BusinessRelativeActivity) row(1);
		// Apply is clicked only after the server's note has arrived.
		waitUntil(() -> text(rel.business_relative_notify).startsWith("Relatives' numbers:"));
		rel.btnApply.performClick();
		await(rel.getString(R.string.business_success));
		ok();
		BusinessRelativeActivity again = (BusinessRelativeActivity) start(rel.getIntent());
		// After applying, a new screen shows the no-relatives text and the add layout, so numbers
		// can be added.
		waitUntil(() -> text(again.tvRelatives).equals(rel.getString(R.string.business_relative_apply_null)));
		assertEquals(View.VISIBLE, again.layout_add.getVisibility());
		return again;
	}

	private static void addRelative(BusinessRelativeActivity rel, String phone) throws Exception {
		type(rel.plRelatives, phone);
		rel.btnConfirm.performClick();
		// Waits until the refreshed list shows the number, so the next add starts from the
		// server's current list.
		waitUntil(() -> text(rel.tvRelatives).contains(phone));
	}

	@Test
	public void relativesApplyThenAddANumber() throws Exception {
		BusinessRelativeActivity rel = relatives();
		addRelative(rel, "13900000001");
		assertEquals("Number added.", message());
		// Each relative is listed as "Relative n:number".
		assertEquals("Relative 1:13900000001", text(rel.tvRelatives).trim());
	}

	private static BusinessGroupActivity createGroup() throws Exception {
		BusinessGroupActivity group = (BusinessGroupActivity) row(2);
		// ITEM_APPLY creates a group; the first dialog shows the group number and the second
		// confirms it, and each is answered with ok.
		shadowOf(group.lvGroupItems).performItemClick(BusinessGroupActivity.ITEM_APPLY);
		waitUntil(() -> message().startsWith("Group number:"));
		ok();
		waitUntil(() -> message().startsWith("Your group number is"));
		ok();
		// The new group number is stored as digits only.
		assertTrue(CalleTecUtil.getPreference(CalleTecUtil.GROUP_NO).matches("\\d+"));
		return group;
	}

	@Test
	public void groupNumberCreateThenAnotherAccountJoins() throws Exception {
		BusinessGroupActivity group = createGroup();
		// The same account applying a second time is told it already has a group.
		shadowOf(group.lvGroupItems).performItemClick(BusinessGroupActivity.ITEM_APPLY);
		await(group.getString(R.string.business_haveok));
		ok();
		// A second account joins, using the number and password stored for the group the first
		// account created.
		AppTestSupport.signIn("70000001", "card01");
		shadowOf(group.lvGroupItems).performItemClick(BusinessGroupActivity.ITEM_JOIN);
		AlertDialog d = alert();
		((EditText) d.findViewById(R.id.group_num)).setText(CalleTecUtil.getPreference(CalleTecUtil.GROUP_NO));
		((EditText) d.findViewById(R.id.group_password)).setText(CalleTecUtil.getPreference(CalleTecUtil.GROUP_PWD));
		// ok confirms the join dialog once both fields are filled.
		ok();
		await("You joined the group.");
	}

	private static BusinessGroupApplyActivity members() throws Exception {
		BusinessGroupActivity group = createGroup();
		shadowOf(group.lvGroupItems).performItemClick(BusinessGroupActivity.ITEM_ADD);
		// ITEM_ADD starts the members screen directly, so its intent is read without polling.
		BusinessGroupApplyActivity members = (BusinessGroupApplyActivity) start(shadowOf(group).getNextStartedActivity());
		// The members screen is ready once it shows the empty-members text.
		waitUntil(() -> text(members.list_members).equals(members.getString(R.string.business_group_notify2)));
		return members;
	}

	private static void addMember(BusinessGroupApplyActivity members, String phone) throws Exception {
		type(members.plist_members, phone);
		members.btnConfirm.performClick();
		waitUntil(() -> text(members.list_members).contains(phone));
	}

	@Test
	public void groupMembersQueryAndAdd() throws Exception {
		BusinessGroupApplyActivity members = members();
		String no = CalleTecUtil.getPreference(CalleTecUtil.GROUP_NO);
		assertEquals("Group password:" + CalleTecUtil.getPreference(CalleTecUtil.GROUP_PWD), text(members.txt_group_pwd));
		addMember(members, "13900000002");
		assertEquals("Group member added.", message());
		// Adding a member leaves the group number unchanged.
		assertEquals("Group number:" + no, text(members.txt_group_no));
	}

	@Test
	public void listLimitsThreeRelativesTenMembers() throws Exception {
		BusinessRelativeActivity rel = relatives();
		addRelative(rel, "13900000001");
		// Confirming right after an add, without typing a new number, is refused with a toast.
		rel.btnConfirm.performClick();
		assertEquals(rel.getString(R.string.relative_add_error), ShadowToast.getTextOfLatestToast());
		addRelative(rel, "13900000002");
		assertTrue(rel.btnConfirm.isEnabled());
		addRelative(rel, "13900000003");
		// Three relatives is the limit, so confirm turns off after the third.
		assertFalse(rel.btnConfirm.isEnabled());
		assertEquals(3, text(rel.tvRelatives).split("\n").length);

		BusinessGroupApplyActivity members = members();
		for (int i = 0; i < 10; i++) {
			// The entry row stays until the tenth member, and then it is removed, so no more
			// numbers can be typed.
			assertEquals(1, members.plist_members.getChildCount());
			addMember(members, "1390000001" + i);
		}
		assertEquals(0, members.plist_members.getChildCount());
		assertEquals(10, text(members.list_members).split("\n").length);
	}

	@Test
	public void callTransferSetThenCancel() throws Exception {
		BusinessTransferActivity set = (BusinessTransferActivity) row(3);
		// With no transfer set, the screen shows the add layout; the test waits for it and for the
		// status note.
		waitUntil(() -> set.layout_add.getVisibility() == View.VISIBLE && text(set.txt_notify).startsWith("Call transfer:"));
		set.etPhone.setText("13900000009");
		set.btnConfirm.performClick();
		await(set.getString(R.string.business_success));
		ok();
		// The stub reports "transfer,month", with null for an unset value, so the month is still
		// unset here.
		assertEquals("13900000009,null", server.getTransferAndMonth("80000000"));
		BusinessTransferActivity cancel = (BusinessTransferActivity) start(set.getIntent());
		waitUntil(() -> cancel.layout_cancell.getVisibility() == View.VISIBLE);
		cancel.btnCancell.performClick();
		await("Service request done.");
		// Cancelling clears the transfer, and a screen built afterwards shows the add layout
		// again.
		assertEquals("null,null", server.getTransferAndMonth("80000000"));
		BusinessTransferActivity after = (BusinessTransferActivity) start(set.getIntent());
		waitUntil(() -> after.layout_add.getVisibility() == View.VISIBLE);
	}

	@Test
	public void monthlyPackageListedThenPickApplied() throws Exception {
		BusinessMonthActivity month = (BusinessMonthActivity) row(6);
		waitUntil(() -> month.layout_content.getVisibility() == View.VISIBLE);
		// Three packages are listed, and picking row 1 records package code "02" on the stub.
		assertEquals(3, month.listMonth.getCount());
		assertEquals("300 minutes for 25.00", month.listMonth.getItemAtPosition(1));
		assertTrue(text(month.tvNotify).startsWith("Monthly package:"));
		shadowOf(month.listMonth).performItemClick(1);
		month.btnSave.performClick();
		await("Service request done.");
		assertEquals("null,02", server.getTransferAndMonth("80000000"));
		ok();
		// Applying the same package a second time is refused.
		month.btnSave.performClick();
		await("Service request failed: you already have this service, or have none to cancel.");
	}

	@Test
	public void relaxLinksListedAndATapOpensTheLink() throws Exception {
		RelaxActivity relax = (RelaxActivity) row(7);
		// The list adapter holds the link titles, and tapping one starts an ACTION_VIEW intent
		// whose data is the link.
		assertEquals(3, relax.getListAdapter().getCount());
		assertEquals("Weather", relax.getListAdapter().getItem(1));
		shadowOf(relax.getListView()).performItemClick(1);
		Intent view = shadowOf(relax).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://weather.example.com", view.getDataString());
	}
}
