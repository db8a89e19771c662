/*
 * Dial screen shown inside a parent tab activity. The confirm button reads the number typed in the
 * EditSipUri field and passes it to placeCall. placeCall shows a network-error alert when
 * SystemUtil reports no network. Otherwise it starts OutGoingCallTypeChooser with the number under
 * the "phone" extra, and an empty number does nothing.
 */
package com.calletec.ui;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;

import com.csipsimple.widgets.EditSipUri;
import com.calletec.util.DialogUtil;
import com.calletec.util.SystemUtil;
import com.obvivia.R;

public class ContacterList extends Activity {

	TabHost tabhost = null;
	IntentFilter callFilter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialer_text);
		final Button btnConfirm = (Button)this.findViewById(R.id.dial_contact_select_confirm);
		final EditSipUri uri = (EditSipUri)this.findViewById(R.id.dialer_edit_text);
		
		// getParent() must be a TabActivity, so this screen only works when hosted as a tab; the
		// cast throws otherwise.
		tabhost = ((TabActivity)getParent()).getTabHost();
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText editUri = uri.getTextField();
				// The text is passed untrimmed, so a number made only of spaces is not treated as
				// empty by placeCall.
				String phone = editUri.getText().toString();
				placeCall(phone);
			}
		});
	}
	
	private void placeCall(String phone) {
		if(!SystemUtil.isNetWorkOk(this)) {
			DialogUtil.showAlertDialog(this, SystemUtil.getString(this, R.string.dialog_result_title), SystemUtil.getString(this, R.string.dialog_result_network_error), null, null);
		}
		else {
			if (!TextUtils.isEmpty(phone)) {
				final Intent intent = new Intent(this, OutGoingCallTypeChooser.class);
				intent.putExtra("phone", phone);
				startActivity(intent);
			}
		}
	}
}
