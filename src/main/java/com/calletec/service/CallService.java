/*
 * Starts a callback call or meeting through the network request layer for the number or numbers in
 * the start intent, logs them with RecordManager, and reports progress by broadcast and,
 * optionally, by notification. onStart stores the number in SipHome.CALL_PHONE, which
 * PhoneStateReceiver later uses to log the call, then starts the request; its reply arrives in
 * callback, which shares isNotify and notifyManager with the most recent onStart.
 */
package com.calletec.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.csipsimple.ui.SipHome;
import com.calletec.manager.NotifyManager;
import com.calletec.manager.RecordManager;
import com.calletec.util.Attribute;
import com.calletec.util.NetWorkUtil;
import com.calletec.util.RequestType;
import com.calletec.util.SMRequest;
import com.calletec.util.SMResponse;
import com.calletec.util.CalleTecUtil;

public class CallService extends Service {
	boolean isNotify = false;
	NotifyManager notifyManager = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		notifyManager = new NotifyManager(this);
		String phone = intent.getStringExtra("phone");
		String type = intent.getStringExtra("type");
		// Notifications are shown unless the caller passes isNotify=false; the value is kept in a
		// field so the reply handler sees it.
		isNotify = intent.getBooleanExtra("isNotify", true);
		
		SipHome.CALL_PHONE = phone;
		new RecordManager(this).insertRecord(phone);
		
		SMRequest req = new SMRequest();
		// No type means a single callee; a type ("meeting") sends phone as the meeting's callee
		// list.
		if (TextUtils.isEmpty(type)) {
			req.setRequestType(RequestType.BEGIN_CALL);
			req.addAttribute(Attribute.Callee, phone);
		} else {
			req.setRequestType(RequestType.BEGIN_MEETING);
			req.addAttribute(Attribute.Callees, phone);
		}
		req.addAttribute(Attribute.UserName, CalleTecUtil
				.getPreference(CalleTecUtil.USER_NO));
		req.addAttribute(Attribute.UserPassword, CalleTecUtil
				.getPreference(CalleTecUtil.USER_PASS));
		// The Handler is bound to the thread running onStart, so the reply callback runs on that
		// thread, after CALLBACK_START has been sent.
		new NetWorkUtil(req, new Handler(callback)).start();
		// 发送广播
		sendBroadcast(new Intent("com.calletec.CALLBACK_START"));

		if (isNotify) {
			notifyManager.clear();
			notifyManager.notifyWaitCall();
		}
	}

	private Handler.Callback callback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			SMResponse rep = (SMResponse) msg.obj;
			new NotifyManager(CallService.this);
			// A call with no reply (no ReplayStatus, system type 500) ends as a failure.
			String status = rep.getResultMap().get(Attribute.ReplayStatus);
			int replayStatus = status == null ? rep.getSystemType() : Integer.parseInt(status);
			boolean isSuccess = false;
			// Only reply statuses 22 and 28 count as success; any other value, including the
			// fallback used when no status came back, is a failure.
			if (replayStatus == 22 || replayStatus == 28) {
				isSuccess = true;
			}
			String adv = rep.getResultMap().get(Attribute.AdContent);
			// 发送广播
			Intent in = new Intent("com.calletec.CALLBACK_COMPLETE");
			in.putExtra("isSuccess", isSuccess);
			in.putExtra("adv", adv);
			sendBroadcast(in);

			if (isNotify) {
				if (isSuccess) {
					notifyManager.clear();
					notifyManager.notifyCallSuccess();
				} else {
					notifyManager.clear();
					notifyManager.notifyCallFailure();
				}
			}
			return false;
		}
	};
}
