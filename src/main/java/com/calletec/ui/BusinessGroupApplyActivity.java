/*
 * Shows the current group's number, password and member phones, and lets the user add member
 * numbers. onCreate wires the views, adds one entry row to the phone list and loads the group.
 * Adding members sends the entered phones and, on success, queries the group again so the labels,
 * listing and member count refresh from the server's answer. The phone list is capped at 10
 * entries and has its add function disabled.
 */
package com.calletec.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.calletec.util.Attribute;
import com.calletec.util.PhoneListView;
import com.calletec.util.RequestType;
import com.calletec.util.SMRequest;
import com.calletec.util.SMResponse;
import com.calletec.util.CalleTecUtil;
import com.obvivia.R;

public class BusinessGroupApplyActivity extends  Activity {

	Button btnConfirm=null;
	PhoneListView plist_members=null;
	TextView list_members=null;
	String group_pwd=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Window w=getWindow();
		w.requestFeature(Window.FEATURE_LEFT_ICON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_group_apply);
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.application);
		findControl();
		// addItem must follow findControl, because plist_members stays null until then; queryGroup
		// then fills the labels and the listing.
		plist_members.addItem();
		queryGroup();
	}
	
	private void findControl(){
		btnConfirm=(Button) findViewById(R.id.btnSave);
		txt_group_no=(TextView) findViewById(R.id.txt_group_no);	
		txt_group_pwd=(TextView) findViewById(R.id.txt_group_pwd);	
		plist_members=(PhoneListView) findViewById(R.id.plist_members);
		// The cap of 10 matches the line-break rule in queryGroup, which ends lines only for
		// entries 1 to 9.
		plist_members.setMaxCount(10);
		plist_members.setTextColor(Color.BLACK);
		plist_members.disableAddFunction();
		
		list_members=(TextView) findViewById(R.id.list_members);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addGroupNumber();
			}
		});
	}
	
	TextView txt_group_no=null;
	
	String group_no;
	TextView txt_group_pwd=null;
	
	
	
	private void addGroupNumber(){
		SMRequest request = new SMRequest();
		// getPhones returns the entered numbers as one string. When it is empty, no request is
		// sent and nothing is shown to the user.
		String phone=plist_members.getPhones();
		if(!TextUtils.isEmpty(phone)){
			request.setRequestType(RequestType.ADD_COMPANY_MEMBER);
			request.addAttribute(Attribute.UserName, CalleTecUtil.getPreference(CalleTecUtil.USER_NO));
			request.addAttribute(Attribute.UserPassword, CalleTecUtil.getPreference(CalleTecUtil.USER_PASS));
			request.addAttribute(Attribute.Group_Phone, phone);
			NetWorkUtilWrapper wrapper = new NetWorkUtilWrapper(this, request, new NetWorkUtilWrapper.RequestCallBack() {
				@Override
				public void callBack(SMResponse response) {
					// A successful add triggers a fresh query, so the displayed members and count
					// always come from the server rather than from local input.
					queryGroup();
				}
			}, null);
			wrapper.request();
		}	
	}
	
	
	private void queryGroup(){
		SMRequest request = new SMRequest();
		request.setRequestType(RequestType.QUERY_COMPANY_MEMBER);
		request.addAttribute(Attribute.UserName, CalleTecUtil.getPreference(CalleTecUtil.USER_NO));
		request.addAttribute(Attribute.UserPassword, CalleTecUtil.getPreference(CalleTecUtil.USER_PASS));
		NetWorkUtilWrapper wrapper = new NetWorkUtilWrapper(this, request, new NetWorkUtilWrapper.RequestCallBack() {
			@Override
			public void callBack(SMResponse response) {
				String phones = response.getResultMap().get(Attribute.Group_Phones);
				
				// The number and password labels are rewritten on every response, whether or not
				// the group has members.
				group_no = response.getResultMap().get(Attribute.Group_Number);
				group_pwd = response.getResultMap().get(Attribute.Group_Pwd);
				txt_group_no.setText(getString(R.string.business_group_no_label)+":"+group_no);
				txt_group_pwd.setText(getString(R.string.business_group_password_label)+":"+group_pwd);
				if(!TextUtils.isEmpty(phones)){
					String[] phoneArray=phones.split(",");
					String strPhones="";
					int index=1;
					for(String str:phoneArray){
						if(!TextUtils.isEmpty(str)){
							// index only advances for non-empty entries, and index++<10 adds a line
							// break after entries 1 to 9 (10 members at most); "a,,b,c" becomes
							// three numbered lines.
							strPhones+="\u624b\u673a\u53f7\u7801"+index+":"+str+(index++<10?"\n":"");
						}
					}
					list_members.setText(strPhones);
					// The count uses the raw split length, so empty entries are counted. For
					// example, "a,,b" sets the count to 3 while only two lines are listed.
					plist_members.setCurrentCount(phoneArray.length);
				}else{
					// With no members, the count resets to 0 and the business_group_notify2 text
					// replaces the listing.
					plist_members.setCurrentCount(0);
					list_members.setText(getString(R.string.business_group_notify2));
				}
			}
		}, null);
		wrapper.requestWithDialog(true, false, false);
	}
	
}
