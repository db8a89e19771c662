/*
 * Shows the help layout with the application icon in the title bar, and makes the web addresses,
 * e-mail addresses, phone numbers and map addresses in the help text tappable.
 */
package com.calletec.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Window;
import android.widget.TextView;

import com.obvivia.R;

public class HelperAcitivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The icon feature has to be requested before the content is set.
    	Window w = getWindow();
		w.requestFeature(Window.FEATURE_LEFT_ICON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.helper);
        w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.application);
        
        TextView tvHelpContent = (TextView) findViewById(R.id.help_content);
        Linkify.addLinks(tvHelpContent, Linkify.ALL);
  
    }
}
