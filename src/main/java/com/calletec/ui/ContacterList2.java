/*
 * Dial-pad screen that returns a typed number: on confirm it clears the field, puts the text in a
 * "phone" extra with RESULT_OK and finishes.
 */
package com.calletec.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;

import com.csipsimple.widgets.EditSipUri;
import com.obvivia.R;

public class ContacterList2 extends Activity {

	TabHost tabhost = null;
	public final static int REQUEST_CONTACTER = -13142011;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialer_text);
		final Button btnConfirm = (Button)this.findViewById(R.id.dial_contact_select_confirm);
		final EditSipUri uri = (EditSipUri)this.findViewById(R.id.dialer_edit_text);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText editUri = uri.getTextField();
				String phone = editUri.getText().toString();
				// The value is read before clearing; an empty entry is still returned with
				// RESULT_OK, so the receiver must handle it.
				editUri.setText("");				
				Intent result = new Intent();
				result.putExtra("phone", phone);
				setResult(RESULT_OK,result);
				finish();
			}
		});
	}
}
