/*
 * Shows a single status-bar notification for the progress of a callback call. Every message reuses
 * the id CALL_NOTIFY_ID, so a newer message replaces an older one, and clear removes whichever one
 * is showing. Tapping the notification opens SipHome.
 */
package com.calletec.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.csipsimple.ui.SipHome;
import com.obvivia.R;

/**
 * Status-bar notifications of a callback call: waiting, requested and failed.
 */
public class NotifyManager {
	/**
	 * CallServiceTest reads notification 1, which is this id, to check the current message.
	 */
	public static final int CALL_NOTIFY_ID = 1;
	private Context context;
	private NotificationManager manager;

	public NotifyManager(Context context) {
		this.context = context;
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void clear() {
		manager.cancel(CALL_NOTIFY_ID);
	}

	public void notifyWaitCall() {
		notify(R.string.call_service_notify_waitcall);
	}

	public void notifyCallSuccess() {
		notify(R.string.call_service_notify_requestok);
	}

	public void notifyCallFailure() {
		notify(R.string.call_service_notify_callfailure);
	}

	private void notify(int textId) {
		String text = context.getString(textId);
		// Request code 0 and an equal intent on every call mean each notification carries an
		// equivalent PendingIntent.
		PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(context, SipHome.class),
				PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher_phone).setTicker(text)
				.setContentTitle(context.getString(R.string.app_name)).setContentText(text)
				.setContentIntent(pi).setAutoCancel(true).build();
		// Posting under the fixed id replaces the previous status. For example, notifyWaitCall
		// followed by notifyCallSuccess leaves only the success text.
		manager.notify(CALL_NOTIFY_ID, notification);
	}
}
