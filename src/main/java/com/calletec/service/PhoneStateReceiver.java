/*
 * Diverts outgoing calls to the app's own chooser and times calls placed through it. A
 * new-outgoing-call broadcast opens OutgoingCallChooser2 when the account and direct-call
 * preferences are both "1" and no login is pending; any other broadcast is read as a phone-state
 * change that starts timing off-hook and logs the call back at idle.
 */
package com.calletec.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.csipsimple.ui.SipHome;
import com.calletec.ui.OutgoingCallChooser2;
import com.calletec.util.CalleTecUtil;
import com.calletec.util.SystemUtil;

/**
 * 广播接收器
 */
public class PhoneStateReceiver extends BroadcastReceiver {
	static final String ACTION = "android.intent.action.NEW_OUTGOING_CALL";
	boolean isCalleTecCall = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		CalleTecUtil.init(context);

		if (intent.getAction().equals(ACTION)) {
			if (CalleTecUtil.getPreference(CalleTecUtil.ACCOUNT_OK).equals("1")
					&& CalleTecUtil.getPreference(CalleTecUtil.CONFIG_DIRECT).equals("1")) {
				if(!SipHome.IS_NEED_LOGIN){
					String phone = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
					// 去电
					Intent i = new Intent(context, OutgoingCallChooser2.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("phone", phone);
					context.startActivity(i);
					// A null result cancels the dialled call, leaving the chooser to place it.
					setResultData(null);
				}
			}
		} else {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// 接通时获得当前毫秒数
			if (tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK
					&& !TextUtils.isEmpty(SipHome.CALL_PHONE)) {
				SipHome.beginTime = System.currentTimeMillis();
			}

			// 挂断时记录通话
			else if (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE
					&& SipHome.beginTime != -1L 
					&& !TextUtils.isEmpty(SipHome.CALL_PHONE)) {
				// beginTime -1 means no off-hook was seen, so idle alone logs nothing; both fields
				// are reset so each call is logged once.
				SystemUtil.recordCallLog(context, SipHome.CALL_PHONE);
				SipHome.beginTime = -1L;
				SipHome.CALL_PHONE="";
			}

		}

	}
}
