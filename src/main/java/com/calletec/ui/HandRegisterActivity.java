/*
 * Registers a new account from a phone number, an optional e-mail and an optional referrer,
 * choosing between two validator sets by the region picked in the spinner. onCreate builds both
 * sets and findControl fills the spinner, whose listener points realUtil at one set or the other.
 * The confirm button runs realUtil, and request() then sends an AUTO_REGISTER request. On success
 * the returned credentials and the entered phone, e-mail and region are saved as preferences
 * before the app returns to the main activity. A failure status either opens the existing-account
 * screen or shows a message taken from a string array.
 */
package com.calletec.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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
import com.calletec.util.validator.BaseValidator;
import com.calletec.util.validator.RegularExpressionValidator;
import com.calletec.util.validator.RequiredFeildValidator;
import com.calletec.util.validator.ValidateUtil;
import com.obvivia.R;

public class HandRegisterActivity extends Activity {
	EditText etPhoneNum;
	EditText etEmail;
	EditText etIntro;
	Button btnConfirm;
	Button btnAccountSetting;
	Spinner spinn_region;

	String[] regions;
	/**
	 * util holds the mainland rules and utilIntel the international ones; both are filled once in
	 * onCreate and never rebuilt.
	 */
	final ValidateUtil util = new ValidateUtil();
	final ValidateUtil utilIntel = new ValidateUtil();
	/**
	 * Whichever of util or utilIntel the confirm button runs; it is set to util at the end of
	 * onCreate and switched by the region spinner.
	 */
	ValidateUtil realUtil = null;

	/**
	 * Marker shown only for non-cn regions, where the e-mail becomes required.
	 */
	TextView register_must_email1 = null;

	/**
	 * User name returned with failure status 148 and passed on to AccountExistsActivity.
	 */
	String userNo = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The left-icon feature has to be requested before any content is set, so it comes ahead
		// of super.onCreate and setContentView; the drawable is attached only once the layout
		// exists.
		Window w = getWindow();
		w.requestFeature(Window.FEATURE_LEFT_ICON);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_hand);
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.application);
		setTextLink();
		// findControl must run before the validators below are built, because they capture
		// etPhoneNum, etEmail and etIntro, which are null until it assigns them.
		findControl();

		// Domestic rules: phone required, optional numeric referrer;
		// international rules share those but require a valid e-mail instead
		// of a mainland mobile number.
		util.AddValidator(new RequiredFeildValidator(etPhoneNum, SystemUtil
				.getString(this, R.string.account_setting_validate1)));
		util.AddValidator(new RegularExpressionValidator(etIntro, "^\\d+$",
				SystemUtil.getString(this, R.string.account_intro_validate)));
		// Copying here, before the mainland regex is added, gives utilIntel the required-phone and
		// numeric-referrer checks but not the 11-digit rule.
		for (BaseValidator validator : util.validators) {
			utilIntel.AddValidator(validator);
		}
		// Mainland numbers must be 1 followed by ten digits: 13812345678 passes, while 23812345678
		// fails on its first digit.
		util.AddValidator(new RegularExpressionValidator(etPhoneNum,
				"^1\\d{10}$", SystemUtil.getString(this,
						R.string.account_setting_validate5)));
		utilIntel.AddValidator(new RequiredFeildValidator(etEmail, SystemUtil
				.getString(this, R.string.account_setting_validate2)));
		utilIntel.AddValidator(new RegularExpressionValidator(etEmail,
				"^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$",
				SystemUtil.getString(this, R.string.account_setting_validate6)));

		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// request() runs only when Validate on the currently chosen set returns true.
				if (realUtil.Validate(HandRegisterActivity.this)) {
					request();
				}
			}
		});

		// The extra defaults to true, so the password notice appears only when the caller
		// explicitly passes false.
		if (!getIntent().getBooleanExtra("isPasswordOk", true)) {
			DialogUtil
					.showAlertDialog(
							this,
							SystemUtil.getString(this,
									R.string.dilaog_tt_notify),
							SystemUtil.getString(this,
									R.string.dilaog_password_notify), null,
							null);
		}

		// Domestic rules apply until the spinner's selection listener picks a set.
		realUtil = util;
	}

	/**
	 * Colours and links the first and last bracketed 【…】 parts of the notice. The first opens
	 * AccountExistsActivity through toAccountSetting, and the last opens AccountFindActivity.
	 */
	private void setTextLink() {
		String notify = SystemUtil.getString(this, R.string.free_trial_notify);
		SpannableString sp = new SpannableString(notify);
		int linkStart = notify.indexOf("【");
		int linkEnd = notify.indexOf("】");
		int start2 = notify.lastIndexOf("【");
		int end2 = notify.lastIndexOf("】");
		// Span ends are exclusive, so the +1 keeps the closing bracket inside the coloured range.
		sp.setSpan(new ForegroundColorSpan(Color.BLUE), linkStart, linkEnd + 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new ForegroundColorSpan(Color.BLUE), start2, end2 + 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		TextView tvNotify = (TextView) findViewById(R.id.free_trial_notify);

		sp.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				toAccountSetting();
			}

		}, linkStart, linkEnd + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(HandRegisterActivity.this,
						AccountFindActivity.class);
				startActivity(intent);
			}

		}, start2, end2 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tvNotify.setText(sp);
		// Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
		tvNotify.setMovementMethod(LinkMovementMethod.getInstance());
	}

	void toAccountSetting() {
		Intent intent = new Intent(this, AccountExistsActivity.class);
		startActivity(intent);
	}

	void findControl() {
		etPhoneNum = (EditText) findViewById(R.id.register_num);
		etEmail = (EditText) findViewById(R.id.register_email);
		etIntro = (EditText) findViewById(R.id.register_intro);
		btnConfirm = (Button) findViewById(R.id.btnSave);
		spinn_region = (Spinner) findViewById(R.id.spinn_region);
		regions = getResources().getStringArray(R.array.regions);

		register_must_email1 = (TextView) findViewById(R.id.register_must_email1);

		// Region entries are "code_label_countryCode"; show the label part.
		String[] texts = new String[regions.length];
		for (int i = 0; i < regions.length; i++) {
			// Index 1 of each split entry is the shown text; spinner positions stay aligned with
			// regions, which both the listener and request() index by.
			texts[i] = regions[i].split("_")[1];
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, texts);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinn_region.setAdapter(adapter);
		spinn_region.setSelection(0);
		spinn_region.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Only a code of cn, in any letter case, selects the mainland set and hides the
				// e-mail marker; every other code switches to utilIntel.
				if (regions[position].split("_")[0].toLowerCase().equals("cn")) {
					realUtil = util;
					register_must_email1.setVisibility(View.GONE);

				} else {
					realUtil = utilIntel;
					register_must_email1.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void request() {

		SMRequest request = new SMRequest();
		request.setRequestType(RequestType.AUTO_REGISTER);

		request.addAttribute(Attribute.Mobile, etPhoneNum.getText().toString()
				.trim());
		String email = etEmail.getText().toString().trim();
		// Empty e-mail and referrer values are left out of the request rather than sent blank.
		if (!email.equals(""))
			request.addAttribute(Attribute.UserEmail, email);
		String intro = etIntro.getText().toString().trim();
		if (!intro.equals(""))
			request.addAttribute(Attribute.RecommendationName, intro);
		request.addAttribute(Attribute.UserPer, "1");

		// The chosen region entry is stored before sending and again on success; the third field
		// of the entry becomes the country code attribute.
		CalleTecUtil.setPreference(CalleTecUtil.ACCOUNT_REGION,
				regions[spinn_region.getSelectedItemPosition()]);
		request.addAttribute(Attribute.Country_Code,
				regions[spinn_region.getSelectedItemPosition()].split("_")[2]);
		request.addAttribute(Attribute.AgentName,
				CalleTecUtil.getPreference(CalleTecUtil.AGENT_NAME));

		new NetWorkUtilWrapper(this, request, new NetWorkUtilWrapper.RequestCallBack() {

			@Override
			public void callBack(SMResponse response) {
				// Success path: the server-issued user name and password become the stored
				// credentials, and ACCOUNT_OK is set to 1.
				String userName = response.getResultMap().get(
						Attribute.UserName);
				String userPwd = response.getResultMap().get(
						Attribute.UserPassword);

				CalleTecUtil.setPreference(CalleTecUtil.USER_NO, userName);
				CalleTecUtil.setPreference(CalleTecUtil.USER_PASS, userPwd);

				CalleTecUtil.setPreference(CalleTecUtil.USER_PHONE,
						etPhoneNum.getText().toString().trim());
				CalleTecUtil.setPreference(CalleTecUtil.USER_EMAIL, etEmail
						.getText().toString().trim());
				CalleTecUtil.setPreference(CalleTecUtil.ACCOUNT_OK, "1");
				CalleTecUtil.setPreference(CalleTecUtil.ACCOUNT_REGION,
						regions[spinn_region.getSelectedItemPosition()]);

				DialogUtil.showAlertDialog(HandRegisterActivity.this,
						SystemUtil.getString(HandRegisterActivity.this,
								R.string.dialog_success_title), SystemUtil
								.getString(HandRegisterActivity.this,
										R.string.account_auto_ok),
						new DialogUtil.DialogCallBack() {

							@Override
							public void callBack(DialogInterface dialog) {
								dialog.cancel();
								dialog.dismiss();
								// After the success dialog is closed, IS_NEED_LOGIN is set true
								// before returning to the main activity, the opposite of what
								// onBackPressed does.
								SipHome.IS_NEED_LOGIN = true;
								SystemUtil
										.backToMainActivity(HandRegisterActivity.this);
							}
						}, null);

			}

		}, new NetWorkUtilWrapper.RequestCallBack() {

			@Override
			public void callBack(SMResponse response) {
				int resultCode = Integer.parseInt(response
						.getResultMap().get(Attribute.ReplayStatus));
				// Status arrives as a signed byte
				if (resultCode < 0) {
					// For example, -108 becomes -108 + 256 = 148, so codes above 127 compare as
					// unsigned values.
					resultCode += 256;
				}
				// Status 148 carries a user name and hands off to toExistsAccount. Any other
				// status shows entry resultCode - 1 of resut_message, so status 3 shows entry 2.
				if (resultCode == 148) {
					userNo = response.getResultMap().get(
							Attribute.UserName);
					toExistsAccount();
				} else {
					DialogUtil
							.showAlertDialog(
									HandRegisterActivity.this,
									SystemUtil
											.getString(
													HandRegisterActivity.this,
													R.string.dialog_failure_title),
									getResources().getStringArray(
											R.array.resut_message)[resultCode - 1],
									null, null);
				}
			}
		}).requestWithDialog(true, false, false);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// onBackPressed is only called by the platform from Eclair on, so on older platforms a
		// first back press calls it here; super still handles the key afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& !Compatibility.isCompatible(Build.VERSION_CODES.ECLAIR)) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Leaving by back clears the login flag, unlike a successful registration.
		SipHome.IS_NEED_LOGIN = false;
		SystemUtil.backToMainActivity(this);
	}

	void toExistsAccount() {
		Intent intent = new Intent(this, AccountExistsActivity.class);
		intent.putExtra("userNo", userNo);
		startActivity(intent);

		// finish() takes this screen off the back stack, so going back from AccountExistsActivity
		// does not return here.
		finish();
	}

}
