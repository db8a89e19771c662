/*
 * Manages the business with code "2", a list of at most three family numbers. All sections start
 * hidden and confirm starts disabled, and checkApply then picks the view. For an applied user it
 * shows the list and add sections, enables confirm and loads the stored numbers. Otherwise it
 * loads the introduction text and shows only the apply section. Confirm sends the entered number
 * and reloads the list on success. isApply and relativeCount carry the server's answers between
 * these callbacks.
 */
package com.calletec.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calletec.util.Attribute;
import com.calletec.util.DialogUtil;
import com.calletec.util.PhoneListView;
import com.calletec.util.RequestType;
import com.calletec.util.SMRequest;
import com.calletec.util.SMResponse;
import com.calletec.util.CalleTecUtil;
import com.calletec.util.SystemUtil;
import com.obvivia.R;

public class BusinessRelativeActivity extends Activity {
	LinearLayout layout_apply;
	LinearLayout layout_show;
	LinearLayout layout_add = null;
	Button btnApply;
	Button btnConfirm = null;
	PhoneListView plRelatives = null;
	TextView tvRelatives = null;
	TextView business_relative_notify=null;
	/**
	 * Raw length of the comma split from the last family query, so an empty entry between commas
	 * counts too.
	 */
	int relativeCount = 0;
	boolean isApply=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Window window = getWindow();
		window.requestFeature(Window.FEATURE_LEFT_ICON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_relative);
		window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.application);
		findControl();
		// Runs after findControl, which assigns plRelatives.
		plRelatives.addItem();
		checkApply();
	}

	private void findControl() {
		layout_apply = (LinearLayout) findViewById(R.id.layout_apply);
		layout_show = (LinearLayout) findViewById(R.id.layout_show);
		layout_add = (LinearLayout) findViewById(R.id.layout_add);
		btnApply = (Button) findViewById(R.id.btnApply);
		btnConfirm = (Button) findViewById(R.id.btnSave);
		plRelatives = (PhoneListView) findViewById(R.id.plist_relatives);
		// The limit of 3 matches the three-entry limit applied in checkFamily.
		plRelatives.setMaxCount(3);
		plRelatives.disableAddFunction();
		tvRelatives = (TextView) findViewById(R.id.list_relatives);
		business_relative_notify = (TextView) findViewById(R.id.business_relative_notify);

		btnApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Context activity = BusinessRelativeActivity.this;
				if(isApply){
					String title =SystemUtil.getString(activity,R.string.dilaog_tt_notify);
					String message = SystemUtil.getString(activity,R.string.business_haveok);
					DialogUtil.showAlertDialog(activity, title, message,new DialogUtil.DialogCallBack(){
						@Override
						public void callBack(DialogInterface dialog){
							dialog.cancel();
							dialog.dismiss();
							final Activity currentActivity = (Activity) activity;
							if (currentActivity != null) {
								currentActivity.finish();
						    }
						}
					},null);
				}else{
					SystemUtil.applyBusinessAction(BusinessRelativeActivity.this, "2", null, null, null);
				}
			}
		});
		
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adding is allowed only once the status query has marked the user as applied.
				if(isApply)
					addFamilyNumber();
			}
		});
		// Nothing is shown and confirm stays disabled until checkApply's answer picks the
		// sections.
		SystemUtil.disableButton(this, btnConfirm);
		layout_apply.setVisibility(View.GONE);
		layout_show.setVisibility(View.GONE);
		layout_add.setVisibility(View.GONE);
	}

	private void addFamilyNumber() {
		final SMRequest request = new SMRequest();
		String phone = plRelatives.getPhones();
		String strListPhone = tvRelatives.getText().toString();
		
		// Each listed number stands between ":" and a line end, so only a whole listed number is
		// rejected. An empty phone gets this toast too.
		if (TextUtils.isEmpty(phone) || (strListPhone + "\n").contains(":" + phone + "\n")){
			DialogUtil.showToast(BusinessRelativeActivity.this,getString(R.string.relative_add_error));
		}else if (!TextUtils.isEmpty(phone)) {
			request.setRequestType(RequestType.ADD_FAMILY_MEMBER);
			// Each request carries the stored user number and password from preferences.
			request.addAttribute(Attribute.UserName,	CalleTecUtil.getPreference(CalleTecUtil.USER_NO));
			request.addAttribute(Attribute.UserPassword,CalleTecUtil.getPreference(CalleTecUtil.USER_PASS));
			request.addAttribute(Attribute.Family_Phone, phone);
	
			final NetWorkUtilWrapper wrapper = new NetWorkUtilWrapper(this,
					request,
					new NetWorkUtilWrapper.RequestCallBack() {
						@Override
						public void callBack(SMResponse response) {
								// On success the list is queried again, so the new number shows
								// and relativeCount and the confirm state are updated.
								checkFamily();
						}
					}, null);
			wrapper.request();
		}
	}
	
	/**
	 * Called only from the not-applied branch of checkApply. An empty or missing note falls back
	 * to the default introduction string.
	 */
	private void showIntroduction(){
		SystemUtil.showBusinessIntroduction(this, "2", null,
				true,
				new NetWorkUtilWrapper.RequestCallBack() {
					@Override
					public void callBack(SMResponse response) {
						String notify = response.getResultMap().get(Attribute.BusinessNote);
						if(TextUtils.isEmpty(notify))
							notify = getString(R.string.business_relative_default);
						business_relative_notify.setText(notify);
					}
				}, null);
	}
	
	private void checkApply() {
		SystemUtil.isUserApplyBusiness(this,"2",true,
		new NetWorkUtilWrapper.RequestCallBack(){
			@Override
			public void callBack(SMResponse response) {
				layout_apply.setVisibility(View.GONE);
				layout_show.setVisibility(View.VISIBLE);
				layout_add.setVisibility(View.VISIBLE);
				SystemUtil.disableButton(BusinessRelativeActivity.this, btnApply);
				SystemUtil.enableButton(BusinessRelativeActivity.this, btnConfirm);
				isApply = true;
				// An applied user needs the current numbers, so the family list loads right after
				// the sections switch.
				checkFamily();
			}
		},
		new NetWorkUtilWrapper.RequestCallBack(){
			@Override
			public void callBack(SMResponse response) {
				showIntroduction();
				layout_apply.setVisibility(View.VISIBLE);
				layout_show.setVisibility(View.GONE);
				layout_add.setVisibility(View.GONE);
				SystemUtil.disableButton(BusinessRelativeActivity.this, btnConfirm);
			}
		});
	}
	
	/**
	 * Loads the stored numbers, a comma-separated string, and lists each non-empty one as label,
	 * index, ":" and number. For "111,,222" the split gives three entries and the text becomes
	 * label1:111, a newline, then label2:222 and a newline. relativeCount is 3, so confirm is
	 * disabled. String.split drops trailing empty entries, so "111,222," counts as 2.
	 */
	private void checkFamily() {
		SMRequest request = new SMRequest();
		request.setRequestType(RequestType.QUERY_FAMILY);
		request.addAttribute(Attribute.UserName,	CalleTecUtil.getPreference(CalleTecUtil.USER_NO));
		request.addAttribute(Attribute.UserPassword,CalleTecUtil.getPreference(CalleTecUtil.USER_PASS));
		NetWorkUtilWrapper wrapper = new NetWorkUtilWrapper(this, request, new NetWorkUtilWrapper.RequestCallBack() {
					@Override
					public void callBack(SMResponse response) {
						String phones = response.getResultMap().get(Attribute.Family_Phones);
						if(!TextUtils.isEmpty(phones)){
							String phoneArray[] = phones.split(",");
							String strPhones="";
							int i=1;
							String strText = getString(R.string.business_relative_apply_label);
							for(String phone : phoneArray){
								if(!TextUtils.isEmpty(phone)){
									// Only the first two entries get a line end. The duplicate
									// check in addFamilyNumber appends "\n" to the whole text so
									// that it still matches the third entry.
									strPhones += strText + i + ":"+phone + (i < 3 ? "\n":"");
									i++;
								}
							}
							tvRelatives.setText(strPhones);
							relativeCount=phoneArray.length;
							if(relativeCount >= 3){
								SystemUtil.disableButton(BusinessRelativeActivity.this, btnConfirm);
							}else{
								// Below three stored numbers, the stored count goes to the phone
								// list, which holds at most 3.
								plRelatives.setCurrentCount(relativeCount);
							}
						}else{
							plRelatives.setCurrentCount(0);
							// With no stored numbers the count is reset to 0 and a placeholder
							// text replaces the list.
							tvRelatives.setText(R.string.business_relative_apply_null);
						}
					}
				}, null);
		  wrapper.requestWithDialog(false,false,false);
	}
}
