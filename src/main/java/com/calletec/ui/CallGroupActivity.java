/*
 * Collects several phone numbers and asks CallService to start a "meeting" call with them. Two
 * broadcast actions from the call flow are shown as toasts, but only while the screen is in the
 * foreground. The receiver is registered in onResume and unregistered in onPause.
 */
package com.calletec.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.calletec.service.CallService;
import com.calletec.util.DialogUtil;
import com.calletec.util.PhoneListView;
import com.obvivia.R;

public class CallGroupActivity extends Activity {
	Button btnCall = null;
	PhoneListView plv = null;
	private CallReceiver receiver = null;
	IntentFilter callFilter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Window window = getWindow();
		window.requestFeature(Window.FEATURE_LEFT_ICON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_group);
		window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,R.drawable.application);
		btnCall = (Button) findViewById(R.id.btnCall);
		plv = (PhoneListView) findViewById(R.id.phoneList);
		// The flag is set before addItem so the first item is created with it.
		plv.isAddNumber = true;
		plv.addItem();
		callFilter = new IntentFilter();
		callFilter.addAction("com.calletec.CALLBACK_START");
		callFilter.addAction("com.calletec.CALLBACK_COMPLETE");
		receiver = new CallReceiver();

		btnCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phones = plv.getPhones();
				// An empty number string starts nothing.
				if (phones.length() > 0) {
					Intent intent = new Intent(CallGroupActivity.this, CallService.class);
					// The service receives all numbers as one string under "phone", with "meeting"
					// as the call type.
					intent.putExtra("phone", phones);
					intent.putExtra("type", "meeting");
					startService(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered while shown, unregistered in onPause.
		registerReceiver(receiver, callFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// unregisterReceiver throws if the receiver is not registered; the catch keeps that
			// from crashing.
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Being static, it holds no reference to the activity and uses only the context passed to
	 * onReceive.
	 */
	public static class CallReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getAction();
			if (intent.getAction().equals("com.calletec.CALLBACK_START")) {
				DialogUtil.showToast(context, context.getResources().getString(R.string.call_service_notify_waitcall));
			} else if (intent.getAction().equals("com.calletec.CALLBACK_COMPLETE")) {
				// A missing flag counts as failure, so the failure message is shown.
				boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
				String adv = intent.getStringExtra("adv");
				String message = context.getResources().getString(R.string.call_service_notify_callfailure);
				if (isSuccess)
					message = context.getResources().getString(R.string.call_service_notify_requestok);
				DialogUtil.showToast(context, message);
				// The "adv" text appears as a long toast only after success, following the result
				// toast.
				if (isSuccess)
					DialogUtil.showLongToast(context, adv);
			}
		}
	}
}
