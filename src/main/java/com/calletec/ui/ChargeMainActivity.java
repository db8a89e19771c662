/*
 * Hosts the charge screens as tabs, each running its own activity through an intent. Normal
 * charge, network charge and help are always added, and phone charge only when the locale test
 * passes. addTab builds each tab's indicator as an IndicatorTab2 view and attaches it by
 * reflection. It caches the looked-up setIndicator(View) method in setIndicatorMethod for later
 * tabs.
 */
package com.calletec.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.csipsimple.utils.Compatibility;
import com.csipsimple.widgets.IndicatorTab2;
import com.calletec.util.SystemUtil;
import com.obvivia.R;

import java.lang.reflect.Method;

public class ChargeMainActivity extends TabActivity {
	public static final String TAB_CHARGE_HELP = "help";
	public static final String TAB_CHARGE_NORMAL = "normal";
	public static final String TAB_CHARGE_PHONE = "phone";
	public static final String TAB_CHARGE_NETWORK = "network";
	
	private Method setIndicatorMethod = null;

	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		Intent normalCharge = new Intent(this, ChargeActivity.class);
		Intent helpCharge = new Intent(this, ChargeHelpActivity.class);
		Intent phoneCharge = new Intent(this, PhoneChargeActivity.class);
		Intent networkCharge = new Intent(this, NetWorkChargeActivity.class);
		
		this.addTab(TAB_CHARGE_NORMAL, getString(R.string.charge_title), normalCharge);
		if(SystemUtil.isUserSimpleChinese())
		this.addTab(TAB_CHARGE_PHONE, getString(R.string.charge_phone_label), phoneCharge);
		this.addTab(TAB_CHARGE_NETWORK, getString(R.string.charge_network_label), networkCharge);
		this.addTab(TAB_CHARGE_HELP, getString(R.string.btn_charge_help), helpCharge);
	}
	
	private void addTab(String tag, String label, Intent content) {
		TabHost tabHost = getTabHost();

		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag).setContent(content);

		// The custom view indicator is only tried when Compatibility reports DONUT or later;
		// otherwise the spec is added without an indicator set here.
		if (Compatibility.isCompatible(Build.VERSION_CODES.DONUT)) {
			
			IndicatorTab2 icTab = new IndicatorTab2(this, null);

			icTab.setResources(label);

			try {
				// The reflective lookup runs once; every later tab reuses the cached Method, since
				// all specs share the TabSpec class.
				if (setIndicatorMethod == null) {
					setIndicatorMethod = tabSpec
							.getClass()
							.getDeclaredMethod("setIndicator", View.class);
				}
				setIndicatorMethod.invoke(tabSpec, icTab);
			} catch (Exception e) {
			}
		}

		tabHost.addTab(tabSpec);

	}
}
