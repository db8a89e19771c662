/*
 * Edits the account number, password and bound mobile number, with the fields prefilled from
 * preferences. Save sends CHANGE_BOUND with the typed number, password and mobile only after all
 * validators pass. The callback stores those three trimmed values and shows a success dialog. Its
 * button raises SipHome.IS_NEED_LOGIN, returns RESULT_OK and finishes. The email field is
 * validated but is neither sent nor saved.
 */
package com.calletec.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.csipsimple.ui.SipHome;
import com.calletec.util.Attribute;
import com.calletec.util.DialogUtil;
import com.calletec.util.RequestType;
import com.calletec.util.SMRequest;
import com.calletec.util.SMResponse;
import com.calletec.util.CalleTecUtil;
import com.calletec.util.SystemUtil;
import com.calletec.util.validator.RegularExpressionValidator;
import com.calletec.util.validator.RequiredFeildValidator;
import com.calletec.util.validator.ValidateUtil;
import com.obvivia.R;

public class AccountSettingActivity extends Activity {

	EditText txtUserNo;
	EditText txtUserEmail;
	EditText txtUserPhone;
	EditText txtUserPassword;
	Button btnSave;
	
	final ValidateUtil util = new ValidateUtil();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Window w=this.getWindow();
		w.requestFeature(Window.FEATURE_LEFT_ICON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_setting);
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                R.drawable.application);
		findControl();
		
		util.AddValidator(new RequiredFeildValidator(txtUserPhone, SystemUtil.getString(this, R.string.account_setting_validate1)));
		// The phone number must be made only of digits, so "+12345" and "123 45" are rejected.
		util.AddValidator(new RegularExpressionValidator(txtUserPhone, "^\\d+$", SystemUtil.getString(this, R.string.account_setting_validate5)));
		
			// Email becomes required and editable only when the user is not using simplified
			// Chinese; otherwise the field keeps its layout state.
			if(!SystemUtil.isUserSimpleChinese()){
				util.AddValidator(new RequiredFeildValidator(txtUserEmail, SystemUtil.getString(this, R.string.account_setting_validate2)));
				txtUserEmail.setEnabled(true);
			}
		
		// The format check is registered whatever the language. It accepts, for example,
		// "a.b@c-d.com", and rejects an address without a dot after the "@".
		util.AddValidator(new RegularExpressionValidator(txtUserEmail, "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", SystemUtil.getString(this, R.string.account_setting_validate6)));
		
		util.AddValidator(new RequiredFeildValidator(txtUserNo, SystemUtil.getString(this, R.string.account_setting_validate3)));
		util.AddValidator(new RegularExpressionValidator(txtUserNo, "^\\d+$", SystemUtil.getString(this, R.string.account_setting_validate8)));
		util.AddValidator(new RequiredFeildValidator(txtUserPassword, SystemUtil.getString(this, R.string.account_setting_validate4)));
		// \w allows letters, digits and underscore, so "pass_1" passes and "pass-1" fails.
		util.AddValidator(new RegularExpressionValidator(txtUserPassword, "^\\w+$", SystemUtil.getString(this, R.string.account_setting_validate7)));
		
		
		
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (util.Validate(AccountSettingActivity.this))
					request();
			}
		});
		
		// Prefilled after the validators are registered; the values come straight from preferences
		// and are not checked until Save is pressed.
		txtUserNo.setText(CalleTecUtil.getPreference(CalleTecUtil.USER_NO));
		txtUserEmail.setText(CalleTecUtil.getPreference(CalleTecUtil.USER_EMAIL));
		txtUserPhone.setText(CalleTecUtil.getPreference(CalleTecUtil.USER_PHONE));
		txtUserPassword.setText(CalleTecUtil.getPreference(CalleTecUtil.USER_PASS));
	}
	
	private void findControl(){
		txtUserNo = (EditText)findViewById(R.id.userno);
		txtUserEmail=(EditText)findViewById(R.id.email);
		txtUserPhone=(EditText)findViewById(R.id.phone);
		txtUserPassword=(EditText)findViewById(R.id.password);
		btnSave=(Button)findViewById(R.id.btnSave);
	}
	
	private void request(){
		SMRequest request = new SMRequest();
		request.setRequestType(RequestType.CHANGE_BOUND);
		request.addAttribute(Attribute.UserName, txtUserNo.getText().toString().trim());
		request.addAttribute(Attribute.UserPassword, txtUserPassword.getText().toString().trim());
		request.addAttribute(Attribute.NewMobile, txtUserPhone.getText().toString().trim());
		NetWorkUtilWrapper wrapper= new NetWorkUtilWrapper(this, request, new NetWorkUtilWrapper.RequestCallBack() {
			public void callBack(SMResponse response) {
				// Saves exactly the trimmed values that were sent; USER_EMAIL is left unchanged.
				CalleTecUtil.setPreference(CalleTecUtil.USER_NO, txtUserNo.getText().toString().trim());
				CalleTecUtil.setPreference(CalleTecUtil.USER_PASS, txtUserPassword.getText().toString().trim());
				CalleTecUtil.setPreference(CalleTecUtil.USER_PHONE, txtUserPhone.getText().toString().trim());
				DialogUtil.showAlertDialog(AccountSettingActivity.this, SystemUtil.getString(AccountSettingActivity.this, R.string.dialog_success_title), 
						AccountSettingActivity.this.getResources().getStringArray(R.array.resut_message)[response.getRequestType().getSuccessCode()-1], new DialogUtil.DialogCallBack(){
							public void callBack(DialogInterface dialog) {
								// The login flag is raised only when the dialog button is pressed,
								// so leaving the dialog another way does not set it here.
								SipHome.IS_NEED_LOGIN=true;
								AccountSettingActivity.this.setResult(RESULT_OK, null);
								AccountSettingActivity.this.finish();
							}
				}, null);
			}}, null);
		wrapper.request();
	}
	
}
