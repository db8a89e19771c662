/*
 * Shows the about screen with a left window icon; the help text from the layout has every
 * "#version" marker replaced by the app's version name, then its links are made clickable.
 */
package com.calletec.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Window;
import android.widget.TextView;

import com.calletec.util.SystemUtil;
import com.obvivia.R;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final Window w = getWindow();
		// The left-icon feature must be requested before setContentView; the icon drawable can be
		// set only after the content view exists.
		w.requestFeature(Window.FEATURE_LEFT_ICON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.application);
		TextView tvHelp = (TextView)findViewById(R.id.help_content);
		String txt_content =tvHelp.getText().toString();
		txt_content = txt_content.replaceAll("#version", SystemUtil.getVersionName(this));
		tvHelp.setText(txt_content);
		Linkify.addLinks(tvHelp, Linkify.ALL);
	}
	
}
