/*
 * Shows a list of group-number actions and runs the one tapped. Applying checks the user's
 * business status over the network, shows an introduction and, on confirmation, creates a number.
 * Joining opens a dialog whose two fields must pass validation before a join request is sent, and
 * adding members opens BusinessGroupApplyActivity. The field d holds the most recently shown
 * dialog, and the cancel callbacks close it through that field. Each request built here carries
 * the user number and password stored in CalleTecUtil preferences.
 */
package com.calletec.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.calletec.util.Attribute;
import com.calletec.util.DialogUtil;
import com.calletec.util.RequestType;
import com.calletec.util.SMRequest;
import com.calletec.util.SMResponse;
import com.calletec.util.CalleTecUtil;
import com.calletec.util.SystemUtil;
import com.calletec.util.validator.RequiredFeildValidator;
import com.calletec.util.validator.ValidateUtil;
import com.obvivia.R;

public class BusinessGroupActivity  extends  Activity{

	ListView lvGroupItems=null;
	/**
	 * These are row positions in the business_group_item string array, so the switch in
	 * onItemClick only works while the array keeps this order.
	 */
	public final static int ITEM_APPLY=0;//申请集团号
	public final static int ITEM_ADD=1;//添加集团成员
	public final static int ITEM_JOIN=2;//加入集团号
	
	EditText  txt_group_no=null;
	EditText  txt_group_password=null;
	/**
	 * The validator list is shared across dialog openings, so showGroupDialog clears it and
	 * re-adds validators for the new dialog's fields each time.
	 */
	ValidateUtil util=new ValidateUtil();
	/**
	 * This is the last dialog shown by showGroupDialog, requestApplyGroup or createGroupNo, and
	 * their cancel callbacks read it to close that dialog.
	 */
	Dialog d=null;
	int type=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Window w=getWindow();
		// requestFeature must run before content is set, so the icon feature is requested ahead of
		// setContentView and its drawable is assigned only after the layout exists.
		w.requestFeature(Window.FEATURE_LEFT_ICON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_group);
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.application);
		lvGroupItems=(ListView) findViewById(R.id.list_group);
		String[] texts=getResources().getStringArray(R.array.business_group_item);
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,texts);
		lvGroupItems.setAdapter(adapter);
		lvGroupItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Position 0 applies, 1 opens the member screen and 2 joins; any other position
				// does nothing.
				switch(position){
				case ITEM_APPLY:
					requestApplyGroup();
					break;
				case ITEM_JOIN:
					type=2;
					showGroupDialog();
					break;
				case ITEM_ADD:
					Intent intent=new Intent(BusinessGroupActivity.this,BusinessGroupApplyActivity.class);
					startActivity(intent);
					break;
				}
			}
		});
	}
	
	
	private void requestApplyGroup(){
		// The code "3" is used both here and for the introduction below. The first callback only
		// shows a notice, while the second fetches the introduction and offers to create the group
		// number.
		SystemUtil.isUserApplyBusiness(BusinessGroupActivity.this, "3", true, new NetWorkUtilWrapper.RequestCallBack(){

			@Override
			public void callBack(SMResponse response) {
				DialogUtil.showAlertDialog(BusinessGroupActivity.this, SystemUtil.getString(BusinessGroupActivity.this, R.string.dilaog_tt_notify), 
						SystemUtil.getString(BusinessGroupActivity.this, R.string.business_haveok), new DialogUtil.DialogCallBack(){
					@Override
					public void callBack(DialogInterface dialog) {
						dialog.cancel();
						dialog.dismiss();
					}
				}, null);
				
			}}, 
			
			new NetWorkUtilWrapper.RequestCallBack(){

			@Override
			public void callBack(SMResponse response) {
				SystemUtil.showBusinessIntroduction(BusinessGroupActivity.this, "3",null, false, new NetWorkUtilWrapper.RequestCallBack(){
					@Override
					public void callBack(SMResponse response) {
						// If the response has no note or an empty one, the business_group_notify
						// string is shown instead.
						String notes=response.getResultMap().get(Attribute.BusinessNote);
						if(TextUtils.isEmpty(notes)){
							notes=SystemUtil.getString(BusinessGroupActivity.this, R.string.business_group_notify);
						}
				// Confirming calls createGroupNo, and the other button closes this dialog through
				// d.
				d=DialogUtil.showAlertDialog(BusinessGroupActivity.this, SystemUtil.getString(BusinessGroupActivity.this, R.string.dilaog_tt_notify), 
						notes, new DialogUtil.DialogCallBack(){
					@Override
					public void callBack(DialogInterface dialog) {
					
						createGroupNo();
					}
				},  new DialogUtil.DialogCallBack(){
					@Override
					public void callBack(DialogInterface dialog) {
						if(d!=null){
							d.cancel();
							d.dismiss();
						}
					}
				});
					}}, null);
				
			}});
	}
	private void showGroupDialog(){
		// Without clearing, validators from an earlier opening, bound to that dialog's fields,
		// would run again alongside the new ones.
		util.validators.clear();
		d=DialogUtil.showCustomDialog(BusinessGroupActivity.this, getString(R.string.business_group_dialog_title), R.layout.group_info,
				 new DialogUtil.DialogCallBack() {
						@Override
						public void callBack(DialogInterface dialog) {
								// The join request is sent only when both required fields are
								// filled. The values come from the fields looked up below, not
								// from the dialog argument.
								if(util.Validate(BusinessGroupActivity.this)){
							joinGroup(txt_group_no.getText().toString().trim(),txt_group_password.getText().toString().trim());
								}
						}
		},new DialogUtil.DialogCallBack() {
			@Override
			public void callBack(DialogInterface dialog) {
				if(d!=null){
					d.cancel();
					d.dismiss();
				}
				
			}
		});
	
		// The fields are looked up on the dialog rather than the activity because they belong to
		// the group_info layout the dialog holds.
		txt_group_no=(EditText) d.findViewById(R.id.group_num);
		txt_group_password=(EditText) d.findViewById(R.id.group_password);
		
		util.AddValidator(new RequiredFeildValidator(txt_group_no, SystemUtil.getString(BusinessGroupActivity.this, R.string.business_group_validate1)));
		util.AddValidator(new RequiredFeildValidator(txt_group_password, SystemUtil.getString(BusinessGroupActivity.this, R.string.business_group_validate2)));
	}
	
	/**
	 * Sends JOIN_COMPANY with the entered number and password plus the stored credentials. Both
	 * callbacks are null, so this class does not react to the outcome.
	 */
	private void joinGroup(String groupNo,String groupPassword){
		SMRequest request = new SMRequest();
		request.setRequestType(RequestType.JOIN_COMPANY);
		request.addAttribute(Attribute.Group_Number, groupNo);
		request.addAttribute(Attribute.Group_Pwd, groupPassword);
		request.addAttribute(Attribute.UserName, CalleTecUtil.getPreference(CalleTecUtil.USER_NO));
		request.addAttribute(Attribute.UserPassword, CalleTecUtil.getPreference(CalleTecUtil.USER_PASS));
		NetWorkUtilWrapper wrapper = new NetWorkUtilWrapper(this, request,null,null);
		wrapper.request();
		
	   
		
	}
	
	
	/**
	 * Asks the server to create a group number. On success, the returned number and password fill
	 * the #1 and #2 placeholders of business_group_apply_ok, and the result is shown for
	 * confirmation.
	 */
	private void createGroupNo(){
		SMRequest request = new SMRequest();
		request.setRequestType(RequestType.CREATE_COMPANY);
		request.addAttribute(Attribute.UserName, CalleTecUtil.getPreference(CalleTecUtil.USER_NO));
		request.addAttribute(Attribute.UserPassword, CalleTecUtil.getPreference(CalleTecUtil.USER_PASS));
		NetWorkUtilWrapper wrapper = new NetWorkUtilWrapper(this, request,new NetWorkUtilWrapper.RequestCallBack() {
			@Override
			public void callBack(SMResponse response) {
				String g_no=response.getResultMap().get(Attribute.Group_Number);
				String g_pwd=response.getResultMap().get(Attribute.Group_Pwd);
				StringBuilder sb=new StringBuilder();
				sb.append(SystemUtil.getString(BusinessGroupActivity.this, R.string.business_group_apply_ok));
				// For example, the template "No #1, pwd #2" with number 8001 and password 1234
				// becomes "No 8001, pwd 1234".
				String message=sb.toString().replace("#1", g_no).replace("#2", g_pwd);
				
				d=DialogUtil.showAlertDialog(BusinessGroupActivity.this, SystemUtil.getString(BusinessGroupActivity.this, R.string.dilaog_tt_notify), 
						message, new DialogUtil.DialogCallBack(){
							@Override
							public void callBack(DialogInterface dialog) {
								// The new number and password are stored only when the user
								// confirms; the other button leaves GROUP_NO and GROUP_PWD
								// unchanged.
								CalleTecUtil.setPreference(CalleTecUtil.GROUP_NO, g_no);
								CalleTecUtil.setPreference(CalleTecUtil.GROUP_PWD, g_pwd);
								if(d!=null){
									d.cancel();
									d.dismiss();
								}
							}
						}, new DialogUtil.DialogCallBack(){
				@Override
				public void callBack(DialogInterface dialog) {
					if(d!=null){
						d.cancel();
						d.dismiss();
					}
				}
			});
			}
		},null);
		wrapper.requestWithDialog(false, false, true);
	}
	
	
	
}
