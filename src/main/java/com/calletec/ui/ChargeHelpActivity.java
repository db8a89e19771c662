/*
 * Shows the charge help screen and uses Linkify.ALL to turn web addresses, email addresses, phone
 * numbers and map addresses in its text into tappable links.
 */
package com.calletec.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Window;
import android.widget.TextView;

import com.obvivia.R;

public class ChargeHelpActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		final Window w = getWindow();
		w.requestFeature(Window.FEATURE_LEFT_ICON);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.charge_help);
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
		R.drawable.application);
		
		TextView tv = (TextView)findViewById(R.id.charge_content);
		Linkify.addLinks(tv, Linkify.ALL);
	}
}
