/*
 * Shows the network charging help text from charge_network_content in the charge_help layout, and
 * turns its web addresses, emails and phone numbers into links.
 */
package com.calletec.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Window;
import android.widget.TextView;

import com.obvivia.R;

public class NetWorkChargeActivity extends Activity{
	TextView tvContent=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Window w=getWindow();
		// The left-icon feature must be requested before setContentView; the icon drawable is then
		// set once the layout exists.
		w.requestFeature(Window.FEATURE_LEFT_ICON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_help);
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.application);
		tvContent=(TextView)findViewById(R.id.charge_content);
		tvContent.setText(R.string.charge_network_content);
		Linkify.addLinks(tvContent,Linkify.ALL );
	}
}
