/*
 * Drives SipHome under Robolectric, with a fresh local AccountServer for each test. The first test
 * reads the content intents of the two tab specs, then clicks each menu item in turn and expects
 * the matching screen to start. The second test signs in with a stored number, sets the static
 * re-login flag and makes the server offer a newer version. It waits for the login and the update
 * check to finish, checks the offer dialog and the stored SIP address, then makes sure a second
 * SipHome raises no new dialog.
 */
package com.csipsimple.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.Menu;
import android.widget.TabHost;
import android.widget.TextView;

import com.calletec.AppTestSupport;
import com.calletec.ui.AboutActivity;
import com.calletec.ui.AccountMainActivity;
import com.calletec.ui.AccountPromotionActivity;
import com.calletec.ui.AccountSMSActivity;
import com.calletec.ui.BusinessMainActivity;
import com.calletec.ui.CallGroupActivity;
import com.calletec.ui.ChargeMainActivity;
import com.calletec.ui.ContacterList;
import com.calletec.ui.HelperAcitivity;
import com.calletec.ui.IntroduceFriendActivity;
import com.calletec.ui.ServiceCenterActivity;
import com.calletec.ui.SoftWareUpdateActivity;
import com.obvivia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.AccountServer;

/** The main screen's tabs and menu, its one update check and the re-login. */
@RunWith(RobolectricTestRunner.class)
public class SipHomeTest {
	private AccountServer server;

	@Before
	public void setUp() throws Exception {
		// Each test gets its own running server from AppTestSupport.startApp, and tearDown stops
		// it by closing its listening socket.
		server = AppTestSupport.startApp();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	@Test
	public void tabsAndMenuReachEveryScreen() {
		SipHome home = Robolectric.buildActivity(SipHome.class).setup().get();
		// Robolectric's TabHost keeps the specs and starts no tab content
		TabHost tabs = home.getTabHost();
		assertEquals(ContacterList.class.getName(), tabContent(tabs, SipHome.TAB_DIALER));
		assertEquals(CallGroupActivity.class.getName(), tabContent(tabs, SipHome.TAB_GROUP));
		Class<?>[] screens = { AccountMainActivity.class, BusinessMainActivity.class, ChargeMainActivity.class,
				AccountPromotionActivity.class, AccountSMSActivity.class, IntroduceFriendActivity.class,
				ServiceCenterActivity.class, SoftWareUpdateActivity.class, AboutActivity.class,
				HelperAcitivity.class };
		ShadowActivity shadow = shadowOf(home);
		for (int i = 0; i < screens.length; i++) {
			// Menu ids start at Menu.FIRST and follow the order of the screens array, so id
			// Menu.FIRST + 3 must start AccountPromotionActivity.
			assertTrue(shadow.clickMenuItem(Menu.FIRST + i));
			assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		}
	}

	private static String tabContent(TabHost tabs, String tag) {
		// Looks the TabSpec up by tag through the TabHost shadow, then reads the class name from
		// the intent set as that spec's content.
		return shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent().getComponent().getClassName();
	}

	@Test
	public void checksForAnUpdateOnceAndLogsInAgainWhenAsked() throws Exception {
		AppTestSupport.signIn("80000000", "demo00");
		// The flag is static, so it outlives a single SipHome. The wait below takes its return to
		// false as the sign that the re-login has finished.
		SipHome.IS_NEED_LOGIN = true;
		// A version that differs from the one the app sends makes AccountServer's SOFT_UPDATE
		// reply carry the download url. Success with a url is what the app treats as an update to
		// offer. The null leaves the data file's url in place.
		server.setUpdate("9.9.9", null);
		SipHome home = Robolectric.buildActivity(SipHome.class).setup().get();
		// Polls rather than asserting at once, because the re-login and the update check finish
		// asynchronously. Both the cleared flag and a shown dialog are needed before the checks
		// can run.
		AppTestSupport.waitUntil(() -> !SipHome.IS_NEED_LOGIN && ShadowDialog.getLatestDialog() != null);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.dialog_softupdate_notify),
				((TextView) offer.findViewById(android.R.id.message)).getText().toString());
		// Both values are written by the re-login, so they show that it stored the local voice
		// server address in the SIP account and in SipHome.
		assertEquals("sip:127.0.0.1", AppTestSupport.sipAccount().reg_uri);
		assertEquals("127.0.0.1", SipHome.SIP_ADDRESS);
		// a second main screen does not ask again
		Robolectric.buildActivity(SipHome.class).setup();
		// The sleep gives a second update check time to reach the server and answer. Idling the
		// main looper then runs anything it posted, so a second dialog would exist before the
		// assertSame.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// The same instance means the second SipHome raised no new dialog.
		assertSame(offer, ShadowDialog.getLatestDialog());
	}
}
