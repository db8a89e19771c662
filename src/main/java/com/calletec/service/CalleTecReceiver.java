/*
 * Turns the call service's start and completion broadcasts into toasts: a waiting message on
 * start, then a success or failure message, and on success a longer toast with the advert text
 * carried in the adv extra.
 */
package com.calletec.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calletec.util.DialogUtil;
import com.obvivia.R;

/**
 * 通知消息接收广播器
 */
public class CalleTecReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		intent.getAction();
		if(intent.getAction().equals("com.calletec.CALLBACK_START")){
			DialogUtil.showToast(context, context.getResources().getString(R.string.call_service_notify_waitcall));
		}else if(intent.getAction().equals("com.calletec.CALLBACK_COMPLETE")){
			// A completion broadcast without the flag is treated as a failure.
			boolean isSuccess=intent.getBooleanExtra("isSuccess", false);
			String adv=intent.getStringExtra("adv");
			if(isSuccess){
				DialogUtil.showToast(context, context.getResources().getString(R.string.call_service_notify_requestok));
			}else{
				DialogUtil.showToast(context, context.getResources().getString(R.string.call_service_notify_callfailure));
			}
			if(isSuccess){
				DialogUtil.showLongToast(context, adv);
			}
		}
	}

}
