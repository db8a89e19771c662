/*
 * Handles the business with code "4", forwarding to a phone number the user enters. On start both
 * sections are hidden and the status query picks one. An applied user sees the cancel section and
 * others see the add section, while the introduction note loads separately. Confirm validates the
 * number and starts the application with it. Cancel sends a business action request and swaps to
 * the add section at once.
 */
package com.calletec.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.csipsimple.ui.SipHome;
import com.calletec.util.Attribute;
import com.calletec.util.RequestType;
import com.calletec.util.SMRequest;
import com.calletec.util.SMResponse;
import com.calletec.util.CalleTecUtil;
import com.calletec.util.SystemUtil;
import com.calletec.util.validator.RegularExpressionValidator;
import com.calletec.util.validator.RequiredFeildValidator;
import com.calletec.util.validator.ValidateUtil;
import com.obvivia.R;

public class BusinessTransferActivity extends Activity {

	LinearLayout layout_add;
	LinearLayout layout_cancell = null;
	Button btnConfirm;
	Button btnCancell;
	EditText etPhone;
	/**
	 * Its validators are added in onCreate after findControl, because they hold the etPhone view.
	 */
	final ValidateUtil util = new ValidateUtil();
	TextView txt_notify = null;
	TextView txtTransPhone = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Window window = getWindow();
		window.requestFeature(Window.FEATURE_LEFT_ICON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_transfer);
		window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.application);
		findControl();
		// The required check is added first and the pattern check second. "^\\d+$" accepts one or
		// more digits only, so "123" passes while "12a" and "+123" fail.
		util.AddValidator(new RequiredFeildValidator(etPhone, SystemUtil
				.getString(BusinessTransferActivity.this,
						R.string.account_setting_validate9)));
		util.AddValidator(new RegularExpressionValidator(etPhone, 
				"^\\d+$", SystemUtil.getString(BusinessTransferActivity.this, R.string.account_setting_validate5)));
				
		// Both sections stay hidden until checkApply's answer shows one of them.
		layout_add.setVisibility(View.GONE);
		layout_cancell.setVisibility(View.GONE);
		this.checkApply();
		SystemUtil.showBusinessIntroduction(this, "4", null,
				false, new NetWorkUtilWrapper.RequestCallBack() {
					@Override
					public void callBack(SMResponse response) {
						String notify = response.getResultMap().get(Attribute.BusinessNote);
						if(TextUtils.isEmpty(notify))
							notify = getString(R.string.business_transfer_default);
						txt_notify.setText(notify);
					}
				}, null);
		
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(util.Validate(BusinessTransferActivity.this)){
					String phone = etPhone.getText().toString().trim();
					// The trimmed text is sent as the forwarding number for business "4".
					SystemUtil.applyBusinessAction(BusinessTransferActivity.this, "4", phone, null, null);
				}
			}
		});

		btnCancell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelTransfer();
				// The sections switch right after the request is sent, not when it succeeds,
				// because cancelTransfer passes no callbacks.
				layout_add.setVisibility(View.VISIBLE);
				layout_cancell.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Sends business "4" with action "2" and the stored credentials. Both callbacks are null, so
	 * the result is not handled here.
	 */
	private void cancelTransfer() {
		SMRequest request = new SMRequest();
		request.setRequestType(RequestType.BUSINESS_ACTION);
		request.addAttribute(Attribute.UserName,CalleTecUtil.getPreference(CalleTecUtil.USER_NO));
		request.addAttribute(Attribute.UserPassword,CalleTecUtil.getPreference(CalleTecUtil.USER_PASS));
		request.addAttribute(Attribute.UserBusiness, "4");
		request.addAttribute(Attribute.UserBusinessAct, "2");
		NetWorkUtilWrapper wrapper = new NetWorkUtilWrapper(this,request,null,null);
		wrapper.request();
	}

	private void findControl() {
		layout_add = (LinearLayout) findViewById(R.id.layout_add);
		layout_cancell = (LinearLayout) findViewById(R.id.layout_cancell);
		btnConfirm = (Button) findViewById(R.id.btnSave);
		btnCancell = (Button) findViewById(R.id.btnCancell);
		etPhone = (EditText) findViewById(R.id.txt_transfer_phone);
		txt_notify = (TextView) findViewById(R.id.business_notify);
		txtTransPhone =	(TextView) findViewById(R.id.txtTransPhone);
		// SipHome.TT_TRANS_PHONE is read once here and appended to the label, so a later change to
		// it is not shown.
		txtTransPhone.setText(getString(R.string.business_trans_notify) + SipHome.TT_TRANS_PHONE );
	}
	
	/**
	 * The first callback shows the cancel section and the second shows the add section.
	 */
	private void checkApply() {
		SystemUtil.isUserApplyBusiness(this,"4",true,
		new NetWorkUtilWrapper.RequestCallBack(){
			@Override
			public void callBack(SMResponse response) {
				layout_add.setVisibility(View.GONE);
				layout_cancell.setVisibility(View.VISIBLE);
			}
		},
		new NetWorkUtilWrapper.RequestCallBack(){
			@Override
			public void callBack(SMResponse response) {
				layout_add.setVisibility(View.VISIBLE);
				layout_cancell.setVisibility(View.GONE);
			}
		});
	}
}
