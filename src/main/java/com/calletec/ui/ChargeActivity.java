/*
 * Collects card recharge details and sends them as a charge request. onCreate binds the views
 * through findControl, loads a locale-specific list of charge IDs and a matching label list into
 * the spinner, and builds two validator sets over the same required-field checks. Spinner
 * selection sets currentId. That value decides which fields are editable, whether the form is
 * shown or a website is opened instead, and which validator set and request type onClick uses.
 * onClick builds an SMRequest only after validation passes and hands it to NetWorkUtilWrapper.
 */
package com.calletec.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.calletec.util.Attribute;
import com.calletec.util.RequestType;
import com.calletec.util.SMRequest;
import com.calletec.util.CalleTecUtil;
import com.calletec.util.SystemUtil;
import com.calletec.util.validator.RequiredFeildValidator;
import com.calletec.util.validator.ValidateUtil;
import com.obvivia.R;

public class ChargeActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Parallel to the spinner's label array: spinner position i maps to chargeIDs[i], so both
	 * resource arrays must share order and length.
	 */
	String[] chargeIDs = null;
	/**
	 * Starts as "SST" so onClick takes the two-field path even before the spinner reports a
	 * selection.
	 */
	String currentId = "SST";
	EditText tvCardMoney = null;
	EditText tvCardNum = null;
	EditText tvCardPass = null;
	Button btnConfirm = null;
	LinearLayout layout_op = null;
	
	/**
	 * utilSST checks card number and password, while utilAgent also checks the amount; both lists
	 * hold the same validator objects built in onCreate.
	 */
	ValidateUtil utilSST = new ValidateUtil();
	ValidateUtil utilAgent = new ValidateUtil();

	protected void onCreate(Bundle savedInstanceState) {
		final Window w = getWindow();
		// requestFeature has to come before content is set, and the icon drawable can only be
		// applied after setContentView.
		w.requestFeature(Window.FEATURE_LEFT_ICON);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.charge);
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
		R.drawable.application);
		
		// Must run before the listener and validators are set up, since both use the view fields
		// it fills.
		this.findControl();
		
		// IDs and labels are picked by the same locale test so their positions stay aligned.
		if (SystemUtil.isUserSimpleChinese())
		chargeIDs = getResources().getStringArray(R.array.charge_type_ID);
		else
		chargeIDs = getResources().getStringArray(R.array.charge_type_ID1);
		
		ArrayAdapter<CharSequence> adp = null;
		if (SystemUtil.isUserSimpleChinese())
		adp = ArrayAdapter.createFromResource(this,
		R.array.charge_type, android.R.layout.simple_spinner_item);
		else
		adp = ArrayAdapter.createFromResource(this,
		R.array.charge_type1, android.R.layout.simple_spinner_item);
		
		adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		Spinner sp = (Spinner) findViewById(R.id.charge_spinner_chargeType);
		sp.setAdapter(adp);
		
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
		long id) {
			// Every selection clears all three fields so values typed for one charge type are not
			// carried into another.
			currentId = chargeIDs[position];
			tvCardNum.setText("");
			tvCardNum.requestFocus();
			tvCardPass.setText("");
			tvCardMoney.setText("");
			// SST needs card number and password only; the amount field is disabled.
			if(currentId.equals("SST")) {
				tvCardNum.setEnabled(true);
				tvCardPass.setEnabled(true);
				tvCardMoney.setEnabled(false);
				layout_op.setVisibility(android.view.View.VISIBLE);
			}
			else if(currentId.equals("VISA")||currentId.equals("MASTER")){
				tvCardNum.setEnabled(false);
				tvCardPass.setEnabled(false);
				tvCardMoney.setEnabled(false);
				String url = getString(R.string.charge_view_website);
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
				layout_op.setVisibility(android.view.View.GONE);
			}
			else {
				tvCardNum.setEnabled(true);
				tvCardPass.setEnabled(true);
				tvCardMoney.setEnabled(true);
				layout_op.setVisibility(android.view.View.VISIBLE);
			}
			
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		
		}
		});
		
		
		RequiredFeildValidator rfNum = new RequiredFeildValidator(tvCardNum,SystemUtil.getString(this,R.string.charge_error1));
		RequiredFeildValidator rfPass = new RequiredFeildValidator(tvCardPass,SystemUtil.getString(this,R.string.charge_error2));
		RequiredFeildValidator rfMoney = new RequiredFeildValidator(tvCardMoney,SystemUtil.getString(this,R.string.charge_error3));
		
		utilSST.AddValidator(rfNum);
		utilSST.AddValidator(rfPass);
		utilAgent.AddValidator(rfNum);
		utilAgent.AddValidator(rfPass);
		utilAgent.AddValidator(rfMoney);
		
		btnConfirm.setOnClickListener(this);
	}
	
	void findControl() {
		this.tvCardMoney = (EditText) findViewById(R.id.charge_et_money);
		this.tvCardNum = (EditText) findViewById(R.id.charge_et_cardId);
		this.tvCardPass = (EditText) findViewById(R.id.charge_et_cardPwd);
		this.btnConfirm = (Button) findViewById(R.id.btn_confirm);
		this.layout_op = (LinearLayout) findViewById(R.id.layout_op);
	}
	
	@Override
	public void onClick(View v) {
		
		SMRequest request  = null;
		// SST sends ACCOUNT_CHARGE with the stored user number, card number and password, each
		// trimmed of surrounding spaces.
		if(currentId.equals("SST")) {
			if (utilSST.Validate(ChargeActivity.this))
			{
				//充值
				request = new SMRequest();
				request.setRequestType(RequestType.ACCOUNT_CHARGE);
				request.addAttribute(Attribute.UserName, CalleTecUtil.getPreference(CalleTecUtil.USER_NO));
				request.addAttribute(Attribute.CardNo, tvCardNum.getText().toString().trim());
				request.addAttribute(Attribute.Cardpwd, tvCardPass.getText().toString().trim());
			}

		}
		else {
			// Other types send AGENT_CHARGE, adding the amount and currentId as the payment
			// channel.
			if (utilAgent.Validate(ChargeActivity.this))
			{
				//充值 
				request = new SMRequest();
				request.setRequestType(RequestType.AGENT_CHARGE);
				request.addAttribute(Attribute.UserName, CalleTecUtil.getPreference(CalleTecUtil.USER_NO));
				request.addAttribute(Attribute.CardNo, tvCardNum.getText().toString().trim());
				request.addAttribute(Attribute.Cardpwd, tvCardPass.getText().toString().trim());
				request.addAttribute(Attribute.PayMoney, tvCardMoney.getText().toString().trim());
				request.addAttribute(Attribute.PayChannel, currentId);
			}

		}
		// request stays null when validation fails, so nothing is sent.
		if(request!=null) {
			if(currentId.equals("SST")) {
				NetWorkUtilWrapper wrapper = new NetWorkUtilWrapper(this, request, null, null);
				wrapper.request();
			}
			else {
				NetWorkUtilWrapper wrapper = new NetWorkUtilWrapper(this, request, null, null);
				wrapper.request();
			}
		}
	}
}
