/*
 * Lists SIP accounts by display name and enables a row only when the SIP service says that account
 * can place a call. Until updateService supplies a service, every row stays disabled.
 */
package com.calletec.ui;

import android.content.Context;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.csipsimple.api.ISipService;
import com.csipsimple.api.SipProfile;
import com.csipsimple.api.SipProfileState;

import java.util.List;

/**
 * Rows of SIP accounts; once the service is known a row tells whether its account can call now.
 */
public class AccountAdapter2 extends ArrayAdapter<SipProfile> {
	private ISipService service = null;

	public AccountAdapter2(Context context, List<SipProfile> accounts) {
		super(context, android.R.layout.simple_list_item_1, accounts);
	}

	/**
	 * Setting the service redraws every row so each gains its state. Passing null disables all
	 * rows again.
	 */
	public void updateService(ISipService service) {
		this.service = service;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// simple_list_item_1 has a TextView as its root, so the cast holds. The superclass also
		// reuses convertView.
		TextView view = (TextView) super.getView(position, convertView, parent);
		SipProfile account = getItem(position);
		// Stays false when there is no service, when the state is null, or when the remote call
		// throws. A row is enabled only on a positive answer.
		boolean canCall = false;
		if (service != null) {
			try {
				SipProfileState state = service.getSipProfileState(account.id);
				canCall = state != null && state.isValidForCall();
			} catch (RemoteException e) {
			}
		}
		view.setText(account.display_name);
		view.setEnabled(canCall);
		return view;
	}
}
