/*
 * The home activity, which also holds process-wide state that other screens, services and tests
 * read and reset. onCreate initialises CalleTecUtil, builds the dialer and group tabs, runs the
 * update check, and asks for a login when IS_NEED_LOGIN is set. The options menu comes from two
 * parallel arrays, and loadAccount fills SIP_ACCOUNT from the SIP database.
 */
package com.csipsimple.ui;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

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
import com.calletec.ui.LoginActivity;
import com.calletec.ui.ServiceCenterActivity;
import com.calletec.ui.SoftWareUpdateActivity;
import com.calletec.util.CalleTecUtil;
import com.calletec.util.SMResponse;
import com.calletec.util.SystemUtil;
import com.csipsimple.api.SipProfile;
import com.csipsimple.db.DBAdapter;
import com.csipsimple.widgets.IndicatorTab2;
import com.obvivia.R;

import java.util.List;

/**
 * The main screen: tabs for dialing and group calls, the other screens in the options menu.
 */
public class SipHome extends TabActivity {
	public static final String TAB_DIALER = "dialer";
	public static final String TAB_GROUP = "group";

	/** The stored SIP account, or null (loadAccount). */
	public static SipProfile SIP_ACCOUNT = null;
	/** The voice server address given by the last login. */
	public static String SIP_ADDRESS = "";
	public static int SIP_LEVEL = 0;
	public static String TT_TRANS_PHONE = "";
	/** The numbers of the callback call in progress (CallService). */
	public static String CALL_PHONE = "";
	public static boolean IS_CHECK_UPDATE = false;
	/**
	 * onCreate asks for a login while this is true. The login callback clears it whatever the
	 * response says, and PhoneStateReceiverTest shows outgoing calls are not redirected while it
	 * is set.
	 */
	public static boolean IS_NEED_LOGIN = false;
	/** When the tracked call went off-hook, -1 when there is none. */
	public static long beginTime = -1L;

	/**
	 * MENU_SCREENS and MENU_LABELS are parallel: entry i of one pairs with entry i of the other,
	 * so both must change together and stay the same length. For example, index 2 opens
	 * ChargeMainActivity labelled menu_charge, with item id Menu.FIRST + 2.
	 */
	private static final Class<?>[] MENU_SCREENS = { AccountMainActivity.class, BusinessMainActivity.class,
			ChargeMainActivity.class, AccountPromotionActivity.class, AccountSMSActivity.class,
			IntroduceFriendActivity.class, ServiceCenterActivity.class, SoftWareUpdateActivity.class,
			AboutActivity.class, HelperAcitivity.class };
	private static final int[] MENU_LABELS = { R.string.dialog_menu_account, R.string.dialog_menu_business,
			R.string.menu_charge, R.string.dialog_menu_favor, R.string.dialog_menu_sms, R.string.menu_intro,
			R.string.service_center_title, R.string.service_update_title, R.string.about_title, R.string.help };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		// Initialised before the tabs, the update check and the login request run.
		CalleTecUtil.init(this);
		addTab(TAB_DIALER, getString(R.string.dial_tab_name_text), new Intent(this, ContacterList.class));
		addTab(TAB_GROUP, getString(R.string.call_group_title), new Intent(this, CallGroupActivity.class));
		SystemUtil.checkUpdate(this);
		if (IS_NEED_LOGIN) {
			SystemUtil.requestLogin(this, null, new LoginActivity.loginCallback() {
				@Override
				public void call(SMResponse response) {
					IS_NEED_LOGIN = false;
				}
			}, null);
		}
	}

	private void addTab(String tag, String label, Intent content) {
		// An Intent as content makes each tab host its screen as a child activity.
		TabHost.TabSpec tabSpec = getTabHost().newTabSpec(tag).setContent(content);
		IndicatorTab2 icTab = new IndicatorTab2(this, null);
		icTab.setResources(label);
		tabSpec.setIndicator(icTab);
		getTabHost().addTab(tabSpec);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		for (int i = 0; i < MENU_SCREENS.length; i++) {
			// Item id Menu.FIRST + i and order i keep the menu in array order.
			// onOptionsItemSelected reverses this to find the screen.
			menu.add(Menu.NONE, Menu.FIRST + i, i, MENU_LABELS[i]);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int index = item.getItemId() - Menu.FIRST;
		// Ids outside the array fall through to the default handling.
		if (index >= 0 && index < MENU_SCREENS.length) {
			startActivity(new Intent(this, MENU_SCREENS[index]));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** SIP_ACCOUNT becomes the stored account, or null when there is none. */
	public static void loadAccount(Context context) {
		DBAdapter db = new DBAdapter(context);
		db.open();
		List<SipProfile> accounts = db.getListAccounts(false);
		db.close();
		// Only the first account returned is used. An empty list sets null.
		SIP_ACCOUNT = accounts.isEmpty() ? null : accounts.get(0);
	}
}
