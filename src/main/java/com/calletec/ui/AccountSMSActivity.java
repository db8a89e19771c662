/*
 * Composes a message to one or more numbers and sends it as a MASS_SEND request. The message can
 * come from the two-step template picker, which is started for a result and read back from the
 * "message" extra. The numbers can come from a contacts dialog. Sending first checks that the
 * phone and message fields are filled and that every comma-separated phone entry is made only of
 * digits. It then sends with the stored credentials and passes no callback.
 */
package com.calletec.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.calletec.util.Attribute;
import com.calletec.util.DialogUtil;
import com.calletec.util.RequestType;
import com.calletec.util.SMRequest;
import com.calletec.util.CalleTecUtil;
import com.calletec.util.SystemUtil;
import com.calletec.util.validator.CustomValidator;
import com.calletec.util.validator.RequiredFeildValidator;
import com.calletec.util.validator.ValidateUtil;
import com.obvivia.R;

import java.util.regex.Pattern;

public class AccountSMSActivity extends Activity {

	Button btnTemplate;
	/**
	 * The id passed to showDialog and switched on in onCreateDialog; REQUEST_MESSAGE below is the
	 * request code that onActivityResult matches.
	 */
	public static final int DIALOG_CONTACT=1;
	public static int REQUEST_MESSAGE=0;

	ImageButton btnContact;
	Button btnConfirm;
	
	EditText txtPhone=null;
	EditText txtMessage=null;
	final ValidateUtil util = new ValidateUtil();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Window w=this.getWindow();
		w.requestFeature(Window.FEATURE_LEFT_ICON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_sms);
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                R.drawable.application);
		findControl();
		
		btnTemplate.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent in=new Intent(AccountSMSActivity.this,AccountSMSTemplate1Activity.class);            
				startActivityForResult(in,REQUEST_MESSAGE);
			}});
		
		btnContact.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showDialog(DIALOG_CONTACT);
			}});
		
		btnConfirm.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (util.Validate(AccountSMSActivity.this)){
					request();
				}
			}});
		
		util.AddValidator(new RequiredFeildValidator(txtPhone, SystemUtil.getString(AccountSMSActivity.this, R.string.sms_phone_error)));
		util.AddValidator(new RequiredFeildValidator(txtMessage, SystemUtil.getString(AccountSMSActivity.this, R.string.sms_message_error)));
		CustomValidator custom = new CustomValidator(txtPhone, new CustomValidator.CustomValidatorFunc(){

			@Override
			public boolean validate(EditText control) {
				
				boolean valid = true;
				// Entries are split on bare commas, so "123,456" passes. "123, 456" fails because
				// the entry " 456" keeps its space, and "123,,456" fails on the empty middle
				// entry.
				String[] arrayPhones = control.getText().toString().trim().split(",");
				for(String phone : arrayPhones){
					Pattern pattern = Pattern.compile("^\\d+$");
					if(!pattern.matcher(phone).matches()){
						valid = false;
						break;
					}
				}
				
				return valid;
			}

		}, SystemUtil.getString(AccountSMSActivity.this, R.string.sms_regex_error));
		
		util.AddValidator(custom);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK that comes back from the template chain replaces the message; backing
		// out of the picker keeps the current text.
		if(requestCode==REQUEST_MESSAGE&&resultCode==RESULT_OK){
			String message=data.getStringExtra("message");
			txtMessage.setText(message);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog=null;
		switch (id) {
		case DIALOG_CONTACT:
			// Managed dialogs are created once per id and reused on later showDialog calls. The
			// picker returns numbers joined by "#", and they are re-joined with commas to match
			// the format that the phone validator and Callees expect.
			dialog=DialogUtil.createContactsDialog(this, true, new DialogUtil.ContactDialogCallBack(){
				@Override
			public void callBack(String phones) {
				String[] arrayPhone=phones.split("#");
				txtPhone.setText(SystemUtil.Join(arrayPhone, ",", 10));
			}});
			break;
		default:
			dialog= super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	private void request(){
		SMRequest request = new SMRequest();
		request.setRequestType(RequestType.MASS_SEND);
		request.addAttribute(Attribute.UserName, CalleTecUtil.getPreference(CalleTecUtil.USER_NO));
		request.addAttribute(Attribute.UserPassword, CalleTecUtil.getPreference(CalleTecUtil.USER_PASS));
		request.addAttribute(Attribute.Callees, txtPhone.getText().toString().trim());
		request.addAttribute(Attribute.Msg, txtMessage.getText().toString().trim());
		
		// With no callback passed, nothing on this screen reacts to the response.
		NetWorkUtilWrapper wrapper = new NetWorkUtilWrapper(this, request, null, null);
		wrapper.request();
	}
	
	void findControl() {
		btnTemplate = (Button)findViewById(R.id.btnTemplate);
		txtMessage = (EditText)findViewById(R.id.txtMessage);
		btnContact=(ImageButton)findViewById(R.id.call_search);
		txtPhone=(EditText)findViewById(R.id.txtPhone);
		btnConfirm=(Button)findViewById(R.id.btnConfirm);
	}
	
	
}
