// Stand-in for the outside SIP library's account model: only the members this app uses.
package com.csipsimple.api;

public class SipProfile {
	/** Row id in DBAdapter's accounts table, set by DBAdapter.insertAccount. */
	public int id;
	public String display_name;
	public String acc_id;
	public String reg_uri;
	public String[] proxies;
	public String realm;
	public String username;
	/** The password (for datatype 0). */
	public String data;
	public String scheme;
	public int datatype;
	public int transport;

	public SipProfile() {
	}
}
