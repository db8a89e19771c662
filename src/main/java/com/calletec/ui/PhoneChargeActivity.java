/*
 * Collects a charge request (amount, card number, name, an identity number, phone and, for credit
 * cards, expiry and security code) and sends it as an AGENT_CHARGE request. The radio group sets
 * currentType and shows or hides the credit-only fields. On save, the validator set for the
 * current type must pass before request() runs. Both sets share the same validator objects for the
 * common fields; only creditUtil checks expiry and security code. Success is reported in a dialog
 * and the activity stays open.
 */
package com.calletec.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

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

public class PhoneChargeActivity extends Activity {
	EditText charge_et_money = null,
	charge_et_cardno = null,
	charge_et_username = null,
	charge_et_usercode = null,
	charge_et_phonenum = null,
	charge_et_validate = null,
	charge_et_security = null;
	
	/**
	 * Holds every validator built in buildValidateUtil, including expiry and security code.
	 */
	final ValidateUtil creditUtil = new ValidateUtil();
	/**
	 * Holds the same validators as creditUtil except those for expiry and security code.
	 */
	final ValidateUtil storedUtil = new ValidateUtil();
	
	RadioGroup groupCardType = null;
	LinearLayout layout_credit = null;
	
	Button btnCharge	=	null;
	/**
	 * Starts as "stored", so until the radio group changes, stored validation runs and request()
	 * omits the expiry and CVV attributes.
	 */
	String currentType = "stored";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Window w = getWindow(); 
		// requestFeature runs before super.onCreate and setContentView; the drawable can only be
		// set once the content view exists.
		w.requestFeature(Window.FEATURE_LEFT_ICON);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_charge);
		
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.application);
		
		findControl();
		
		buildValidateUtil();
	}

	void findControl(){
		charge_et_money	=	(EditText)findViewById(R.id.charge_et_money);
		charge_et_cardno = 	(EditText)findViewById(R.id.charge_et_cardno);
		charge_et_username = (EditText)findViewById(R.id.charge_et_username);
		charge_et_usercode = (EditText)findViewById(R.id.charge_et_usercode);
		charge_et_phonenum	= (EditText)findViewById(R.id.charge_et_phonenum);
		charge_et_validate	= (EditText)findViewById(R.id.charge_et_validate);
		charge_et_security	= (EditText)findViewById(R.id.charge_et_security);
		
		groupCardType = (RadioGroup)findViewById(R.id.group_type);
		layout_credit = (LinearLayout)findViewById(R.id.linear_credit);
		
		groupCardType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Checked ids other than these two leave currentType and the credit layout
				// unchanged.
				switch(checkedId){
				case R.id.rb_charge1:
					layout_credit.setVisibility(View.GONE);
					currentType = "stored";
					break;
				case R.id.rb_charge2:
					layout_credit.setVisibility(View.VISIBLE);
					currentType = "credit";
					break;
				}
			}
			
		});
		
		btnCharge = (Button)findViewById(R.id.btnSave);
		btnCharge.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				// Each check is skipped when its type is not current, so only one validator set
				// runs. For "credit", the first condition is already true, so only
				// creditUtil.Validate decides whether request() runs.
				if(!currentType.equals("stored") || storedUtil.Validate(PhoneChargeActivity.this)){
					if(!currentType.equals("credit") || creditUtil.Validate(PhoneChargeActivity.this)){
						request();
					}
				}
			}
			
		});
	}
	
	
	/**
	 * Each field gets a required check and, for most fields, a format check, added in pairs. Each
	 * validator object is added to both sets when the field is shared.
	 */
	protected void buildValidateUtil(){
		RequiredFeildValidator rfvMoney = new RequiredFeildValidator(charge_et_money,SystemUtil.getString(this, R.string.charge_phone_error1));
		// Accepts only a positive whole number with no leading zero. "50" passes, while "0", "050"
		// and "12.5" fail.
		RegularExpressionValidator revMoney = new RegularExpressionValidator(charge_et_money, "^[1-9]\\d*$",SystemUtil.getString(this, R.string.charge_phone_error2));

		creditUtil.AddValidator(rfvMoney);
		creditUtil.AddValidator(revMoney);
		storedUtil.AddValidator(rfvMoney);
		storedUtil.AddValidator(revMoney);
		
		RequiredFeildValidator rfvCardNo = new RequiredFeildValidator(charge_et_cardno, SystemUtil.getString(this, R.string.charge_phone_error3));
		// Accepts exactly 16 digits with no spaces or dashes.
		RegularExpressionValidator revCardNo = new RegularExpressionValidator(charge_et_cardno, "^\\d{16}$",SystemUtil.getString(this, R.string.charge_phone_error4));
		
		creditUtil.AddValidator(rfvCardNo);
		creditUtil.AddValidator(revCardNo);
		storedUtil.AddValidator(rfvCardNo);
		storedUtil.AddValidator(revCardNo);
		
		RequiredFeildValidator rfvUserName = new RequiredFeildValidator(charge_et_username, SystemUtil.getString(this, R.string.charge_phone_error5));
		
		creditUtil.AddValidator(rfvUserName);
		storedUtil.AddValidator(rfvUserName);
		
		RequiredFeildValidator rfvUserCode = new RequiredFeildValidator(charge_et_usercode, SystemUtil.getString(this, R.string.charge_phone_error6));
		// Accepts 14 digits followed by one digit (15 in all), four digits (18), or three digits
		// plus x/X. For example, 17 digits followed by "X" passes.
		RegularExpressionValidator revUserCode = new RegularExpressionValidator(charge_et_usercode, "^\\d{14}(\\d{1}|\\d{4}|(\\d{3}[xX]))$",SystemUtil.getString(this, R.string.charge_phone_error7));
		
		creditUtil.AddValidator(rfvUserCode);
		creditUtil.AddValidator(revUserCode);
		storedUtil.AddValidator(rfvUserCode);
		storedUtil.AddValidator(revUserCode);
		
		RequiredFeildValidator rfvPhone = new RequiredFeildValidator(charge_et_phonenum, SystemUtil.getString(this, R.string.charge_phone_error8));
		// Accepts one or more digits of any length; no length check applies.
		RegularExpressionValidator revPhone= new RegularExpressionValidator(charge_et_phonenum, "^\\d+$",SystemUtil.getString(this, R.string.charge_phone_error9));
	
		creditUtil.AddValidator(rfvPhone);
		creditUtil.AddValidator(revPhone);
		storedUtil.AddValidator(rfvPhone);
		storedUtil.AddValidator(revPhone);
		
		
		RequiredFeildValidator rfvValidate = new RequiredFeildValidator(charge_et_validate, SystemUtil.getString(this, R.string.charge_phone_error10));
		// Accepts two digits, a slash and two digits, as in "12/34"; the digit values themselves
		// are not range-checked.
		RegularExpressionValidator revValidate = new RegularExpressionValidator(charge_et_validate, "^\\d{2}/\\d{2}$",SystemUtil.getString(this, R.string.charge_phone_error11));
		
		creditUtil.AddValidator(rfvValidate);
		creditUtil.AddValidator(revValidate);
		
		RequiredFeildValidator rfvSec = new RequiredFeildValidator(charge_et_security, SystemUtil.getString(this, R.string.charge_phone_error12));
		// Accepts exactly three digits.
		RegularExpressionValidator revSec = new RegularExpressionValidator(charge_et_security, "^\\d{3}$",SystemUtil.getString(this, R.string.charge_phone_error13));
		
		creditUtil.AddValidator(rfvSec);
		creditUtil.AddValidator(revSec);
		
	}
	
	/**
	 * Builds the request from the stored USER_NO and the trimmed field texts, with PayChannel
	 * fixed to "IVR".
	 */
	void request(){
		SMRequest request = new SMRequest();
		request.setRequestType(RequestType.AGENT_CHARGE);
		
		request.addAttribute(Attribute.UserName, CalleTecUtil.getPreference(CalleTecUtil.USER_NO));
		request.addAttribute(Attribute.PayChannel, "IVR");
		request.addAttribute(Attribute.PayMoney,  charge_et_money.getText().toString().trim());
		request.addAttribute(Attribute.CardNo,  charge_et_cardno.getText().toString().trim());
		request.addAttribute(Attribute.Name,  charge_et_username.getText().toString().trim());
		request.addAttribute(Attribute.Mobile,  charge_et_phonenum.getText().toString().trim());
		
		request.addAttribute(Attribute.Idcard, charge_et_usercode.getText().toString().trim());
		
		// Every type other than "stored" also sends the expiry and security code.
		if(!currentType.equals("stored")){
			request.addAttribute(Attribute.Expire_date,  charge_et_validate.getText().toString().trim());
			request.addAttribute(Attribute.CVV,  charge_et_security.getText().toString().trim());
		}
		
		NetWorkUtilWrapper wrapper = new NetWorkUtilWrapper(this, request, new NetWorkUtilWrapper.RequestCallBack(){

			@Override
			public void callBack(SMResponse response) {
				// The response content is not read; the callback always shows the same success
				// message, and its button only closes the dialog.
				final Context context = PhoneChargeActivity.this;
				DialogUtil.showAlertDialog(context,SystemUtil.getString(context, R.string.dialog_success_title), 
						SystemUtil.getString(context, R.string.charge_phone_result_message), new DialogUtil.DialogCallBack(){
					public void callBack(DialogInterface dialog){
						dialog.cancel();
						dialog.dismiss();
					}
				},null);
			}
			
		},null);
		wrapper.requestWithDialog(true,false,true);
	}
	
}
