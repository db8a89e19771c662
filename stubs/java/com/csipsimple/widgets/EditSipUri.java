// Stand-in for the outside SIP library's number entry widget: only the members this app uses.
package com.csipsimple.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

public class EditSipUri extends LinearLayout {
	private EditText textField;

	public EditSipUri(Context context) {
		this(context, null);
	}

	public EditSipUri(Context context, AttributeSet attrs) {
		super(context, attrs);
		textField = new EditText(context);
		textField.setSingleLine();
		addView(textField, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	public EditText getTextField() {
		return textField;
	}
}
