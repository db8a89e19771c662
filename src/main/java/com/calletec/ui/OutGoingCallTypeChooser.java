/*
 * Lets the user call the number from the "phone" extra either over the first SIP account in the
 * list or by handing it to CallService. The SIP service is bound and registration broadcasts are
 * watched only when prefsWrapper reports a valid outgoing connection. Each broadcast rebuilds the
 * account list from the database. The service and the adapter can appear in either order, so both
 * the connection callback and updateList pass the service to the adapter.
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
import com.obvivia.R;

import java.util.List;

public class OutGoingCallTypeChooser extends Activity {
	private DBAdapter database;

	private AccountAdapter2 adapter;

	private List<SipProfile> accountsList;

	Window w;

	private ISipService service = null;

	private PreferencesProviderWrapper prefsWrapper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		w=getWindow();
		w.requestFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.outgoing_type_choose);
		// number is read here, before setTitle and both click handlers use it.
		number=getIntent().getStringExtra("phone");
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,android.R.drawable.ic_menu_call);
		setTitle(getString(R.string.outgoing_call_chooser_call_text)+" "+ number);
		this.lvAccount=(ListView)findViewById(R.id.listAccount);
		this.choosePhone=(LinearLayout)findViewById(R.id.outgoing_chooser_phone);
		// Bind to service
		prefsWrapper = new PreferencesProviderWrapper(this);
		// When this check fails, nothing is bound or registered, service stays null, and taps on
		// the account list do nothing.
		if (prefsWrapper.isValidConnectionForOutgoing()) {
			Intent serviceIntent = new Intent(this, SipService.class);
			// Otherwise the create will not be done...
			bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);

			registerReceiver(regStateReceiver, new IntentFilter(
					"com.csipsimple.service.REGISTRATION_CHANGED"));
		}
		// Get db
		if (database == null) {
			database = new DBAdapter(this);
		}
		updateList();
		lvAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the first row places a call; other rows ignore the click. The call goes out
				// only if the service is connected and the account's state is valid for calling;
				// otherwise the screen stays open.
				if(position==0){
								SipProfile account = adapter.getItem(position);
								if (service != null) {
									SipProfileState accountInfo = null;
									try {
										accountInfo = service
												.getSipProfileState(account.id);
									} catch (RemoteException e) {
									}
									if (accountInfo != null
											&& accountInfo.isValidForCall()) {
										try {
											service.makeCall(
													OutGoingCallTypeChooser.this.number,
														account.id);
											finish();
										} catch (RemoteException e) {
										}
									}

								}											
				}
			}

		});
		
		// CallService receives the number in the "phone" extra, and this screen closes.
		choosePhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(OutGoingCallTypeChooser.this,CallService.class);
				intent.putExtra("phone", number);
				startService(intent);
				finish();
			}
		});
	}
	
	//连接到Sip服务
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			service = ISipService.Stub.asInterface(binder);
			if (adapter != null) {
				adapter.updateService(service);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			service = null;
		}
	};

	//定义注册相关接收器
	private BroadcastReceiver regStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			updateList();
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These calls throw when onCreate skipped the bind and registration, so each is caught on
		// its own and the other still runs.
		try{
			unbindService(connection);
		}catch(Exception e){
			
		}
		
		try{
			unregisterReceiver(regStateReceiver);
		}catch(Exception e){
			
		}
		
	}
	
	private synchronized void updateList() {
		// Get db
		if (database == null) {
			database = new DBAdapter(this);
		}
		database.open();
		accountsList = database.getListAccounts(true);
		database.close();

		// Because notifyOnChange was turned off when the adapter was built, clear and add do not
		// refresh the list; the single notifyDataSetChanged after the loop does.
		if (adapter != null) {
			adapter.clear();
			for (SipProfile acc : accountsList) {
				adapter.add(acc);
			}
			adapter.notifyDataSetChanged();
		} else {
			adapter = new AccountAdapter2(this, accountsList);
			adapter.setNotifyOnChange(false);
			lvAccount.setAdapter(adapter);

			// Covers the case where the service connected before the first list was built.
			if (service != null) {
				adapter.updateService(service);
			}

		}
	}
	String number;
	//账号列表
	ListView lvAccount=null;
	//选择电话
	LinearLayout choosePhone=null;
}
