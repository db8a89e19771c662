/*
 * Shows a chooser for calling the number passed in the "phone" extra. The call can go through the
 * first SIP account in the list, through CallService, or straight through the phone's telephony
 * layer. onCreate either starts and binds SipService or calls at once, then loads the account list
 * from DBAdapter through updateList. The ServiceConnection stores the bound ISipService, hands it
 * to the adapter and sets the title. Registration-change broadcasts reload the list. Every route
 * that places a call ends by finishing the activity.
 */
package com.calletec.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.csipsimple.api.ISipService;
import com.csipsimple.api.SipProfile;
import com.csipsimple.api.SipProfileState;
import com.csipsimple.db.DBAdapter;
import com.csipsimple.service.SipService;
import com.csipsimple.utils.PreferencesProviderWrapper;
import com.calletec.service.CallService;
import com.calletec.util.PhoneUtil;
import com.calletec.util.CalleTecUtil;
import com.obvivia.R;

import java.util.List;

public class OutgoingCallChooser2 extends Activity {

	/**
	 * Null until onServiceConnected runs and again after a disconnect; the item click checks it
	 * before use.
	 */
	private ISipService service = null;
	
	private PreferencesProviderWrapper prefsWrapper;
	
	private List<SipProfile> accountsList;
	private AccountAdapter2 adapter;
	ListView lvAccount =null;
	LinearLayout layout_phone =null,layout_tttalk;
	private DBAdapter database;
	Window w;
	/**
	 * Null when the intent has no "phone" extra; all three call routes dial this same value.
	 */
	String number;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		w = getWindow();
		// requestFeature must come before setContentView, or Android throws; the icon itself is
		// set later, in onServiceConnected.
		w.requestFeature(Window.FEATURE_LEFT_ICON);
		
		number = getIntent().getStringExtra("phone");
		setContentView(R.layout.outgoingcalchooser2);

		lvAccount	= (ListView) findViewById(R.id.listAccount);
		layout_phone= (LinearLayout) findViewById(R.id.outgoing_chooser_phone);
		layout_tttalk= (LinearLayout) findViewById(R.id.outgoing_chooser_tt);
		
		prefsWrapper = new PreferencesProviderWrapper(this);
		
		// The SIP service is started, bound and watched only when an outgoing connection is valid
		// and ACCOUNT_OK is "1". Otherwise the phone call is placed at once.
		if(prefsWrapper.isValidConnectionForOutgoing() && CalleTecUtil.getPreference(CalleTecUtil.ACCOUNT_OK).equals("1")){
			Intent serviceIntent = new Intent(this, SipService.class);
			if(!SipService.isServiceRun)
				this.startService(serviceIntent);
			// When SipService.isServiceRun is false, startService runs first, so the service
			// outlives the later unbind in onDestroy; binding alone would stop it once unbound.
			bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
			registerReceiver(regStateReceiver, new IntentFilter("com.csipsimple.service.REGISTRATION_CHANGED"));
		}else{
			// finish() does not return from onCreate, so the list and listeners below are still
			// set up before the activity closes.
			directCall();
		}
		
		if (database == null) {
			database = new DBAdapter(this);
		}
		
		updateList();
		lvAccount.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the first row places a call; clicks on any other row do nothing.
				if (position == 0) {
					
					SipProfile acc = adapter.getItem(0);

					SipProfileState accountInfo = null;
					if (service != null) {
						try {
							accountInfo = service.getSipProfileState( acc.id );
						} catch (RemoteException e) {
							accountInfo = null;
						}
						// The call is made only for a reachable state that is valid for calling;
						// otherwise the click is ignored and the chooser stays open.
						if (accountInfo != null
								&& accountInfo.isValidForCall()) {
							try {
								service.makeCall(number,acc.id);
								finish();
							} catch (RemoteException e) {
							}
						}

					}

				}
				
			}
		});
		
		layout_tttalk.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OutgoingCallChooser2.this,CallService.class);
				intent.putExtra("isNotify", true);
				intent.putExtra("phone", number);
				startService(intent);
				finish();
			}
			
		});
		
		layout_phone.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				directCall();
			}
			
		});
	}
	
	/**
	 * Dials through the ITelephony object that PhoneUtil returns; any failure is only printed, and
	 * the activity finishes whether or not the call started.
	 */
	private void directCall(){
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
     	
     	try {
			PhoneUtil.getITelephony(telephonyManager).call(number);
		} catch (Exception e) {
			e.printStackTrace();
		}
     	
     	finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The bind and the register happen only in the SIP branch of onCreate; on the direct-call
		// path Android throws here, and the empty catches swallow that.
		try{
			unbindService(connection);
		}catch(Exception e){}
		try{
			unregisterReceiver(regStateReceiver);
		}catch(Exception e){}
	}
	
	
		/**
		 * Reloads the account list on each registration-change broadcast so the rows reflect
		 * current state.
		 */
		private BroadcastReceiver regStateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updateList();
			}
		};
		
		private ServiceConnection connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName className, IBinder binder) {
				service = ISipService.Stub.asInterface(binder);
				// When the adapter does not exist yet, updateList passes the service to it on
				// creation instead.
				if (adapter != null) {
					adapter.updateService(service);
				}
				
				w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_menu_call);
				
				setTitle(getString(R.string.outgoing_call_chooser_call_text)+" "+number);
			}

			public void onServiceDisconnected(ComponentName className) {
				service = null;
			}
		};
	
	/**
	 * Reads the accounts from the database on each call, with a short open/close around the query.
	 * The first call creates the adapter; later calls refill it in place, so the ListView keeps
	 * one adapter.
	 */
	private synchronized void updateList() {
		if (database == null) {
			database = new DBAdapter(this);
		}

		database.open();
		accountsList = database.getListAccounts(true);
		database.close();

		
		if (adapter != null) {
			adapter.clear();
			for (SipProfile acc : accountsList) {
				adapter.add(acc);
			}
			// Needed because setNotifyOnChange(false) stops clear() and add() from refreshing the
			// list on their own, so there is one refresh per reload.
			adapter.notifyDataSetChanged();
		} else {
			adapter = new AccountAdapter2(this, accountsList);
			adapter.setNotifyOnChange(false);
			lvAccount.setAdapter(adapter);
			if (service != null) {
				adapter.updateService(service);
			}
		}
	}

}
