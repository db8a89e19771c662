/*
 * Lets the signed-in user change their password. Three required fields and a check that the two
 * new entries match must pass before a CHANGE_PWD request goes out with the stored user number,
 * the old password and the new password twice. When the request's callback runs, the new password
 * is written to preferences and to the saved account, SipHome.IS_NEED_LOGIN is raised, and a
 * success dialog is kept in d. Both the dialog's button and the back key use d to close it and
 * return to the main activity.
 */
package com.calletec.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.csipsimple.ui.SipHome;
import com.csipsimple.utils.Compatibility;
import com.calletec.util.Attribute;
import com.calletec.util.DialogUtil;
import com.calletec.util.RequestType;
import com.calletec.util.SMRequest;
import com.calletec.util.SMResponse;
import com.calletec.util.CalleTecUtil;
import com.calletec.util.SystemUtil;
import com.calletec.util.validator.CustomValidator;
import com.calletec.util.validator.RequiredFeildValidator;
import com.calletec.util.validator.ValidateUtil;
import com.obvivia.R;

public class AccountPasswordActivity extends Activity {

	EditText txtOldPassword;
	EditText txtNewPassword;
	EditText txtRePassword;
	Button btnSave;
	
	TextView txtUserNo;
	final ValidateUtil util = new ValidateUtil();
	
	/**
	 * Stays null until the success dialog is shown, so onBackPressed treats a non-null d as proof
	 * that the change went through.
	 */
	Dialog d=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Window w=this.getWindow();
		// Window features must be requested before setContentView, so the icon is requested first
		// and its drawable is set only after the layout exists.
		w.requestFeature(Window.FEATURE_LEFT_ICON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_password);
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                R.drawable.application);
		// Must run before the validators are built, because they capture these EditText references
		// and would otherwise hold nulls.
		findControl();
		
		util.AddValidator(new RequiredFeildValidator(txtOldPassword, SystemUtil.getString(this, R.string.account_password_validate1)));
		util.AddValidator(new RequiredFeildValidator(txtNewPassword, SystemUtil.getString(this, R.string.account_password_validate2)));
		util.AddValidator(new RequiredFeildValidator(txtRePassword, SystemUtil.getString(this, R.string.account_password_validate3)));
		// Compares the trimmed new and repeated entries, so "abc " and "abc" count as a match.
		util.AddValidator(new CustomValidator(txtRePassword,new CustomValidator.CustomValidatorFunc(){
			public boolean validate(EditText control) {
				return txtNewPassword.getText().toString().trim().equals(txtRePassword.getText().toString().trim());
			}
		},SystemUtil.getString(this, R.string.account_password_validate4)));
		
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (util.Validate(AccountPasswordActivity.this)){
					request();
				}
			}
		});
		
		// Shows the label prefix followed by the stored user number; this screen has no field for
		// changing the number.
		txtUserNo.setText(SystemUtil.getString(this, R.string.account_password_num)+CalleTecUtil.getPreference(CalleTecUtil.USER_NO));
	}
	
	private void findControl(){
		txtUserNo = (TextView)findViewById(R.id.setting_password_account);
		txtOldPassword = (EditText)this.findViewById(R.id.oldPwd);
		txtNewPassword = (EditText)this.findViewById(R.id.newPwd1);
		txtRePassword = (EditText)this.findViewById(R.id.newPwd2);
		btnSave=(Button)this.findViewById(R.id.btnSave);
	}
	
	private void request(){
		SMRequest request = new SMRequest();
		request.setRequestType(RequestType.CHANGE_PWD);
		request.addAttribute(Attribute.UserName, CalleTecUtil.getPreference(CalleTecUtil.USER_NO));
		request.addAttribute(Attribute.UserPassword, txtOldPassword.getText().toString().trim());
		// Every password is trimmed here, and the callback saves the same trimmed value, so what
		// is stored always equals what was sent.
		request.addAttribute(Attribute.UserNewPassword, txtNewPassword.getText().toString().trim());
		request.addAttribute(Attribute.UserNewPasswordConfirm, txtRePassword.getText().toString().trim());
		NetWorkUtilWrapper wrapper= new NetWorkUtilWrapper(this, request, new NetWorkUtilWrapper.RequestCallBack() {
			public void callBack(SMResponse response) {
				CalleTecUtil.setPreference(CalleTecUtil.USER_PASS, txtNewPassword.getText().toString().trim());
				
				SystemUtil.saveAccount(null, txtNewPassword.getText().toString().trim(), AccountPasswordActivity.this);
				SipHome.IS_NEED_LOGIN = true;
				
				// The success text comes from resut_message at index getSuccessCode() - 1, so a
				// success code of 1 selects the first entry.
				d=DialogUtil.showAlertDialog(AccountPasswordActivity.this, SystemUtil.getString(AccountPasswordActivity.this, R.string.dialog_success_title), getResources().getStringArray(R.array.resut_message)[RequestType.CHANGE_PWD.getSuccessCode() - 1], new DialogUtil.DialogCallBack(){

					@Override
					public void callBack(DialogInterface dialog) {
						// d is assigned from showAlertDialog's return value before the user can
						// press the button, so it is set by the time this runs.
						d.cancel();
						d.dismiss();
						SystemUtil.backToMainActivity(AccountPasswordActivity.this);
					}
					
				}, null);
				
			}}, null);
		wrapper.requestWithDialog(true, false, true);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Before Eclair the framework has no back callback, so the key is routed to onBackPressed
		// by hand; super.onKeyDown still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && !Compatibility.isCompatible(Build.VERSION_CODES.ECLAIR)) {
			// Take care of calling this method on earlier versions of
			// the platform where it doesn't exist.
			onBackPressed();
		}

		return super.onKeyDown(keyCode, event);
	}

	
	@Override
    public void onBackPressed() {
		// Back returns to the main activity only when ACCOUNT_OK is "1" and the success dialog has
		// been shown; in every other case it falls through to the default behaviour.
		if(CalleTecUtil.getPreference(CalleTecUtil.ACCOUNT_OK).equals("1")&&d!=null){
			d.cancel();
			d.dismiss();
			SystemUtil.backToMainActivity(this);
		}else{
			super.onBackPressed();
		}
    }
	
}
