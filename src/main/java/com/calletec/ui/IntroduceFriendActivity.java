/*
 * Lets the user recommend the service to a friend by mobile number or by e-mail. A spinner picks
 * the delivery type; its order and notice texts depend on whether the user is set to simplified
 * Chinese. A search button opens a contact picker that fills the target field. The confirm button
 * builds an INTRO_FRIEND request with the stored user name and password, checks the target against
 * the pattern for the chosen type, and sends it without callbacks.
 */
package com.calletec.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.calletec.util.Attribute;
import com.calletec.util.DialogUtil;
import com.calletec.util.RequestType;
import com.calletec.util.SMRequest;
import com.calletec.util.CalleTecUtil;
import com.calletec.util.SystemUtil;
import com.obvivia.R;

public class IntroduceFriendActivity extends Activity {
	/**
	 * Spinner position of the chosen send type; what it means depends on the order swap made in
	 * onCreate.
	 */
	int selectedIndex = 0;
	public static final int DIALOG_CONTACT = 1;
	EditText txtPhone = null;

	TextView tv_intro_notify = null;
	TextView intro_notify_label = null;

	/**
	 * Rebuilt from scratch on every confirm tap.
	 */
	SMRequest request = null;

	String email = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Window w = getWindow();
		w.requestFeature(Window.FEATURE_LEFT_ICON);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro_friend);
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.application);

		Spinner spinSendType = (Spinner) findViewById(R.id.spSendType);
		intro_notify_label = (TextView) findViewById(R.id.intro_notify_label);
		tv_intro_notify = (TextView) findViewById(R.id.tv_intro_notify);
		String[] sendTypes = getResources()
				.getStringArray(R.array.account_find_type);
		// Non-Chinese users get the e-mail option first
		if (!SystemUtil.isUserSimpleChinese()) {
			// After the swap, position 0 is e-mail and position 1 is mobile for these users; the
			// listener and the type mapping below both assume this order.
			String tmp = sendTypes[0];
			sendTypes[0] = sendTypes[1];
			sendTypes[1] = tmp;

			// These match what the listener shows for position 0 in the swapped order.
			intro_notify_label.setText(R.string.call_notify2);
			tv_intro_notify.setText(R.string.intro_notify2);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, sendTypes);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinSendType.setAdapter(adapter);
		spinSendType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				selectedIndex = position;
				// In both branches the mobile entry shows intro_notify1 and call_notify and the
				// e-mail entry shows the other pair; only the positions are reversed for
				// non-Chinese users.
				if (SystemUtil.isUserSimpleChinese()) {
					tv_intro_notify
							.setText(selectedIndex == 0 ? R.string.intro_notify1
									: R.string.intro_notify2);
					intro_notify_label
							.setText(selectedIndex == 0 ? R.string.call_notify
									: R.string.call_notify2);
				} else {
					tv_intro_notify
							.setText(selectedIndex == 0 ? R.string.intro_notify2
									: R.string.intro_notify1);
					intro_notify_label
							.setText(selectedIndex == 0 ? R.string.call_notify2
									: R.string.call_notify);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		ImageButton btnSearch = (ImageButton) findViewById(R.id.btnSearchPhone);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// showDialog builds the contact dialog through onCreateDialog the first time and
				// reuses it after that.
				showDialog(DIALOG_CONTACT);
			}
		});

		txtPhone = (EditText) findViewById(R.id.txtPhone);
		Button btnConfirm = (Button) findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				request = new SMRequest();
				request.setRequestType(RequestType.INTRO_FRIEND);
				request.addAttribute(Attribute.UserName,
						CalleTecUtil.getPreference(CalleTecUtil.USER_NO));
				request.addAttribute(
						Attribute.UserPassword,
						CalleTecUtil.getPreference(CalleTecUtil.USER_PASS));
				// "1" = mobile, "2" = e-mail
				String type = SystemUtil.isUserSimpleChinese() ? selectedIndex
						+ 1 + ""
						: (selectedIndex == 0 ? 2 : 1) + "";

				request.addAttribute(Attribute.Recommendation_Type, type);

				// The same field holds either an e-mail or a number. A failed check shows a
				// failure dialog and returns before anything is sent.
				if (type.equals("2")) {
					String sendToEmail = txtPhone.getText().toString().trim();
					if (!SystemUtil
							.isValid(sendToEmail,
									"^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")) {
						DialogUtil
								.showAlertDialog(
										IntroduceFriendActivity.this,
										SystemUtil
												.getString(
														IntroduceFriendActivity.this,
														R.string.dialog_failure_title),
										SystemUtil
												.getString(
														IntroduceFriendActivity.this,
														R.string.account_setting_validate6),
										null, null);
						return;
					}
					request.addAttribute(Attribute.Recommendation_Email,
							sendToEmail);
				} else {
					String phone = txtPhone.getText().toString().trim();
					// Only digits are accepted here: no spaces, plus sign or separators.
					if (!SystemUtil.isValid(phone, "^\\d+$")) {
						DialogUtil
								.showAlertDialog(
										IntroduceFriendActivity.this,
										SystemUtil
												.getString(
														IntroduceFriendActivity.this,
														R.string.dialog_failure_title),
										SystemUtil
												.getString(
														IntroduceFriendActivity.this,
														R.string.account_setting_validate5),
										null, null);
						return;
					}
					request.addAttribute(Attribute.RecommendationMobile, phone);
				}

				// No success or failure callback is passed, so this screen takes no action of its
				// own on the response.
				NetWorkUtilWrapper wrapper = new NetWorkUtilWrapper(
						IntroduceFriendActivity.this, request, null, null);
				wrapper.request();
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case DIALOG_CONTACT:
			// The callback gets numbers separated by #, which are split and rejoined with commas
			// through SystemUtil.Join before filling txtPhone.
			dialog = DialogUtil
					.createContactsDialog(this, false, new DialogUtil.ContactDialogCallBack() {

						@Override
						public void callBack(String phones) {
							String[] arrayPhone = phones.split("#");
							txtPhone.setText(SystemUtil.Join(arrayPhone, ",",
									10));
						}

					});
			break;
		default:
			// Any other id falls through to the platform default.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Nothing is reset between showings, so a cached contact dialog is shown again as it is.
		super.onPrepareDialog(id, dialog);
	}
}
