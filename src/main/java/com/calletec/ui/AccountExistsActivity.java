/*
 * Logs in with an existing account number and password. onCreate registers two checks per field:
 * required, then a pattern allowing digits only for the number and word characters only for the
 * password. The save button runs request once these pass. On success, the user name from the
 * reply, the typed password, the mobile number and the region are stored, the account is saved,
 * and a dialog leads back to the main activity. On failure with status 223, a dialog asks for a
 * phone number; requestRegister sends it and then repeats the login.
 */
package com.calletec.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.csipsimple.ui.SipHome;
import com.csipsimple.utils.Compatibility;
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

public class AccountExistsActivity extends Activity {
	EditText txtUserNo , txtUserPassword;
	EditText txtUserEmail;
	Button btnSave;
	/**
	 * util checks the login form; utilPhone checks the phone field of the dialog and is rebuilt each
	 * time that dialog opens.
	 */
	final ValidateUtil util = new ValidateUtil();
	final ValidateUtil utilPhone = new ValidateUtil();
	EditText etPhoneNum = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final Window w = getWindow();
		w.requestFeature(Window.FEATURE_LEFT_ICON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_exists);
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.application);
		findControl();
		
		// A non-empty "userNo" extra opens a notice dialog whose callback does nothing;
		// findControl copies the same extra into the number field.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("userNo"))){
			DialogUtil.showAlertDialog(this, SystemUtil.getString(this,R.string.dilaog_tt_notify),
					SystemUtil.getString(this,R.string.account_auto_error1), new DialogUtil.DialogCallBack(){
						@Override
						public void callBack(DialogInterface dialog) {
						}						
					}, null);
		}
		
		util.AddValidator(new RequiredFeildValidator(txtUserNo,SystemUtil.getString(this,R.string.account_setting_validate3)));
		util.AddValidator(new RegularExpressionValidator(txtUserNo,"^\\d+$",SystemUtil.getString(this,R.string.account_setting_validate8)));
		
		util.AddValidator(new RequiredFeildValidator(txtUserPassword,SystemUtil.getString(this,R.string.account_setting_validate4)));
		util.AddValidator(new RegularExpressionValidator(txtUserPassword,"^\\w+$",SystemUtil.getString(this,R.string.account_setting_validate7)));
		
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// request runs only when Validate returns true for this activity's form.
				if (util.Validate(AccountExistsActivity.this)) {
					request();
				}
			}
		});
	}

	private void findControl() {
		txtUserNo = (EditText) findViewById(R.id.userno);
		txtUserPassword = (EditText) findViewById(R.id.password);
		btnSave = (Button) findViewById(R.id.btnSave);
		String userNo = getIntent().getStringExtra("userNo");
		if(!TextUtils.isEmpty(userNo)){
			txtUserNo.setText(userNo);
		}
	}
	
	private void request() {
		SMRequest request = new SMRequest();
		request.setRequestType(RequestType.REQUEST_LOGIN);
		request.addAttribute(Attribute.UserName, txtUserNo.getText()
				.toString().trim());
		request.addAttribute(Attribute.UserPassword, txtUserPassword.getText()
				.toString().trim());
		NetWorkUtilWrapper wrapper = new NetWorkUtilWrapper(this, request,
				new NetWorkUtilWrapper.RequestCallBack() {
					@Override
					public void callBack(SMResponse response) {
						
						// The stored user number comes from the reply, not the typed text, while
						// the stored password is the typed one, trimmed.
						CalleTecUtil.setPreference(CalleTecUtil.USER_NO,(response.getResultMap().get(Attribute.UserName)).toString());
						CalleTecUtil.setPreference(CalleTecUtil.USER_PASS,txtUserPassword.getText().toString().trim());
						CalleTecUtil.setPreference(CalleTecUtil.USER_PHONE,(response.getResultMap().get(Attribute.Mobile)).toString());
						// ACCOUNT_OK set to "1" makes the back key return to the main activity
						// (see onBackPressed).
						CalleTecUtil.setPreference(CalleTecUtil.ACCOUNT_OK,"1");
						// The region preference is derived from the country code in the reply.
						CalleTecUtil.setPreference(CalleTecUtil.ACCOUNT_REGION,SystemUtil.getRegionByCountryCode(
								AccountExistsActivity.this,(response.getResultMap().get(Attribute.Country_Code)).toString()));
						
						SipHome.IS_NEED_LOGIN = true;

						// saveAccount reads back the two preferences written just above, so those
						// setPreference calls must come first.
						SystemUtil.saveAccount(CalleTecUtil.getPreference(CalleTecUtil.USER_NO),CalleTecUtil.getPreference( CalleTecUtil.USER_PASS), 
								AccountExistsActivity.this);
						
						
						DialogUtil.showAlertDialog(AccountExistsActivity.this, SystemUtil.getString(AccountExistsActivity.this,R.string.dialog_success_title), SystemUtil.getString(AccountExistsActivity.this,R.string.account_auto_ok), new DialogUtil.DialogCallBack() {
							
							@Override
							public void callBack(DialogInterface dialog) {
								dialog.cancel();
								dialog.dismiss();
								SipHome.IS_NEED_LOGIN = true;
								SystemUtil.backToMainActivity(AccountExistsActivity.this);
							}
						}, null);
						
					}
				}, new NetWorkUtilWrapper.RequestCallBack() {
					@Override
					public void callBack(final SMResponse response) {
						// The status arrives as text; a negative value is shifted by 256, mapping
						// a signed byte into 0 to 255, so -33 becomes 223.
						int resultCode = Integer.parseInt((response.getResultMap()
								.get(Attribute.ReplayStatus)).toString());
						if(resultCode<0)
						{
							resultCode=resultCode+256;
						}
						// Only status 223 opens the phone dialog; any other status shows the
						// generic login error.
						if (resultCode == 223) {
							Dialog d = DialogUtil.showCustomDialog(AccountExistsActivity.this,getString(R.string.account_find_dialog_title1), R.layout.dialog_find_email,new DialogUtil.DialogCallBack(){

								@Override
								public void callBack(DialogInterface dialog) {
									if(utilPhone.Validate(AccountExistsActivity.this)){
										String num = etPhoneNum.getText().toString();
										requestRegister(num);
									}
								}
								
							},null);
							
							// The confirm callback reads etPhoneNum, so the field must be taken
							// from the new dialog here, before the user can confirm.
							etPhoneNum =(EditText)d.findViewById(R.id.find_email);
							
							// Clearing first drops validators bound to fields of earlier dialogs.
							// The pattern then accepts exactly 11 digits starting with 1.
							utilPhone.validators.clear();
							utilPhone.AddValidator(new RequiredFeildValidator(etPhoneNum,SystemUtil.getString(AccountExistsActivity.this,R.string.account_setting_validate1)));
							utilPhone.AddValidator(new RegularExpressionValidator(etPhoneNum,"^1\\d{10}$",SystemUtil.getString(AccountExistsActivity.this,R.string.account_setting_validate5)));
							
							
						} else {
							DialogUtil.showAlertDialog(AccountExistsActivity.this,SystemUtil.getString(AccountExistsActivity.this,R.string.dialog_failure_title), SystemUtil.getString(AccountExistsActivity.this,R.string.account_login_error), null, null);
						}
					}
				});
		wrapper.requestWithDialog(true, false, false);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Without onBackPressed support (before ECLAIR), the back key is
		// routed to it here. super.onKeyDown still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& !Compatibility.isCompatible(Build.VERSION_CODES.ECLAIR)) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		
		// ACCOUNT_OK is "1" after a successful login; back then goes to the main activity instead
		// of the default back action.
		if(CalleTecUtil.getPreference(CalleTecUtil.ACCOUNT_OK).equals("1")){
			SystemUtil.backToMainActivity(this);
		}else{
			super.onBackPressed();
		}	
	}
	
	private void requestRegister(String phoneNum) {

		SMRequest request = new SMRequest();
		request.setRequestType(RequestType.ACCOUNT_REGISTER);
		// Registration sends the typed account number and password as CardNo and Cardpwd, together
		// with the entered phone number.
		request.addAttribute(Attribute.CardNo, txtUserNo.getText().toString().trim());
		request.addAttribute(Attribute.Cardpwd, txtUserPassword.getText().toString().trim());
		request.addAttribute(Attribute.Mobile, phoneNum);

		NetWorkUtilWrapper wrapper = new NetWorkUtilWrapper(this, request,
				new NetWorkUtilWrapper.RequestCallBack() {

					@Override
					public void callBack(SMResponse response) {
						// After registering, the login is retried with the fields' current
						// contents.
						request();
					}

				}, null);
				wrapper.requestWithDialog(true, false, true);
	}
}
