// Stand-in for the outside SIP library's service interface (normally aidl-generated): only the
// members this app uses, written by hand for an in-process service.
package com.csipsimple.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISipService extends IInterface {

	SipProfileState getSipProfileState(int accountId) throws RemoteException;

	void makeCall(String callee, int accountId) throws RemoteException;

	void reAddAllAccounts() throws RemoteException;

	/** Base of the service's binder. Only local (same process) binders are supported. */
	abstract class Stub extends Binder implements ISipService {
		private static final String DESCRIPTOR = "com.csipsimple.api.ISipService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** Returns the service behind a local binder, or null for null or a foreign binder. */
		public static ISipService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof ISipService) {
				return (ISipService) iin;
			}
			// A foreign binder gives null in this stub, unlike aidl-generated code, which wraps it
			// in a proxy.
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
