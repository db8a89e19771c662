/*
 * Offers a two-item service menu taken from a string array. The first item starts CallService with
 * the service-center number. The second item opens a dialog and sends the typed text as a
 * CALL_CENTER request. A CalleTecReceiver listens for the callback start and complete actions only
 * between onResume and onPause.
 */
package com.calletec.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.calletec.service.CallService;
import com.calletec.service.CalleTecReceiver;
import com.calletec.util.Attribute;
import com.calletec.util.DialogUtil;
import com.calletec.util.RequestType;
import com.calletec.util.SMRequest;
import com.calletec.util.SMResponse;
import com.calletec.util.CalleTecUtil;
import com.obvivia.R;

public class ServiceCenterActivity extends Activity {

	/**
	 * These values must match the item order in the service_center_list array, because the click
	 * switch compares them with list positions.
	 */
	public static final int ITEM_CALL	=	0,
									ITEM_EMAIL = 1;

	ListView lvAccount;

	/**
	 * Registered in onResume and unregistered in onPause, so each register is paired with one
	 * unregister and broadcasts are received only while the activity is in front.
	 */
	private CalleTecReceiver receiver	=	null;
	IntentFilter callFilter	=	null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Window w = getWindow(); 
		w.requestFeature(Window.FEATURE_LEFT_ICON);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_main);
		
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.application);
		
		 callFilter = new IntentFilter();
		callFilter.addAction("com.calletec.CALLBACK_START");
		callFilter.addAction("com.calletec.CALLBACK_COMPLETE");
		
		receiver = new CalleTecReceiver();
		lvAccount = (ListView) findViewById(R.id.lvAccount);

		String[] texts = getResources().getStringArray(R.array.service_center_list);
		
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				this, android.R.layout.simple_list_item_1, android.R.id.text1, texts);

		lvAccount.setAdapter(adapter);

		lvAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = null;
				boolean doStart = false;
				// Positions other than the two constants fall through and do nothing.
				switch (position) {
				case ITEM_CALL:
					callServiceCenter();
					doStart = false;
					break;
				case ITEM_EMAIL:
					sendEmail();
					break;
				}

				if (doStart) {
					startActivity(intent);
				}
			}

		});
	}
	

	protected void onPause() {
		unregisterReceiver(receiver);
		super.onPause();
	}
	

	protected void onResume() {
		super.onResume();
		registerReceiver(receiver, callFilter);
	}
	
	
	/**
	 * Passes the service-center number as "phone" to CallService, with no "isNotify" extra.
	 */
	private void callServiceCenter() {
		Intent intent = new Intent(ServiceCenterActivity.this,CallService.class);
		intent.putExtra("phone", getString(R.string.service_center_phone));
		startService(intent);
	}

	private void sendEmail(){
		// The callback casts the interface to Dialog so it can find txtMessage in the
		// service_email layout; the text is sent as typed, even when it is empty.
		DialogUtil.showCustomDialog(this,getString(R.string.service_sendemail_title), R.layout.service_email, new DialogUtil.DialogCallBack(){

			@Override
			public void callBack(DialogInterface dialog) {
		        Dialog d =(Dialog)dialog;
		        
		        EditText txtMessage = (EditText)d.findViewById(R.id.txtMessage);
		        request(txtMessage.getText().toString());
			}
			
		},null);
	}
	
	/**
	 * Sends USER_NO and USER_PASS as user name and password along with the message. The toast is
	 * shown from the request callback.
	 */
	private void request(String message){
		SMRequest request = new SMRequest();
		request.setRequestType(RequestType.CALL_CENTER);
		request.addAttribute(Attribute.UserName,CalleTecUtil.getPreference(CalleTecUtil.USER_NO));
		request.addAttribute(Attribute.UserPassword, CalleTecUtil.getPreference(CalleTecUtil.USER_PASS));
		request.addAttribute(Attribute.User_message, message);
		
		NetWorkUtilWrapper wrapper = new NetWorkUtilWrapper(this, request, new NetWorkUtilWrapper.RequestCallBack(){

			public void callBack(SMResponse response) {
				// Shows the same confirmation toast whatever the response contains.
				DialogUtil.showToast(ServiceCenterActivity.this, getString(R.string.service_email_ok));
			}
			
		},null);
		wrapper.requestWithDialog(true,false,true);
	}
}
