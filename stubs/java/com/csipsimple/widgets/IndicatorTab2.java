// Stand-in for the outside SIP library's tab indicator view: only the members this app uses.
package com.csipsimple.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IndicatorTab2 extends LinearLayout {
	private TextView label;

	public IndicatorTab2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		addView(label, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
	}

	public void setResources(String labelText) {
		label.setText(labelText);
	}
}
