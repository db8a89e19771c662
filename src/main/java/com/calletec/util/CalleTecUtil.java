/*
 * Keeps the app's settings in one private SharedPreferences file named "CalleTec", addressed by
 * the integer keys declared below. init must run before any get or set. Its first call in a
 * process opens the file and copies the server address and agent name from the bundled param XML
 * resource into it. On a file that has never been initialised it also seeds default flags. After
 * that, every read and write goes through getPreference and setPreference.
 */
package com.calletec.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvivia.R;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class CalleTecUtil {
	/**
	 * Each constant is a preference key stored under its decimal text, so SERVER_ADDRESS lives
	 * under "3"; values must stay distinct or two settings would share one entry.
	 */
	public static final int USER_NO=0;
	public static final int USER_PASS=1;
	public static final int USER_PHONE=2;
	public static final int SERVER_ADDRESS=3;
	public static final int AGENT_NAME=4;
	public static final int AGENT_KEY=5;
	public static final int FIRSTIN= 6;
	public static final int ACCOUNT_OK=7;
	public static final int ISDIRECT_OPEN=8;
	public static final int LINK_TYPE=9;
	public static final int IS_INITIAL=10;
	public static final int IS_TESTACCOUNT=11;
	public static final int VERSION=12;
	public static final int REQUEST_WAITTIME=13;
	public static final int VIDEO_TIME=14;
	public static final int CONFIG_DIRECT=15;
	public static final int USER_EMAIL=16;
	public static final int SIP_ADDRESS=17;
	public static final int SIP_ACCOUNTID=18;
	public static final int ACCOUNT_REGION=19;
	public static final int SOFT_VERSION=20;
	public static final int GROUP_NO=21;	
	public static final int GROUP_PWD=22;
	public static final int IS_DEVELOP=23;
	public static final int USE_COUNT=24;
	private static SharedPreferences PREFERENCES=null;
	/**
	 * Returns "" for a key never written, and throws NullPointerException if init has not yet set
	 * PREFERENCES.
	 */
	public static String getPreference(int key) {
		return PREFERENCES.getString(String.valueOf(key), "");
	}
	
	public static void setPreference(int key,String pvalue){
		SharedPreferences.Editor editor=PREFERENCES.edit();
		editor.putString(String.valueOf(key),pvalue);
		// commit writes to storage synchronously; its boolean result is ignored.
		editor.commit();
	}
	
	public static void init(Context context){
		// The static stays set for the life of the process, so the file is opened and readParam
		// runs once per process. On each fresh start the resource values overwrite the stored
		// address and agent name.
		if(PREFERENCES==null){
			PREFERENCES = context.getSharedPreferences("CalleTec", Context.MODE_PRIVATE);
			
			readParam(context);
		}
		// IS_INITIAL is empty only on a fresh file; writing "0" makes it non-empty, so these
		// defaults are seeded once and later changes to them survive restarts.
		if(getPreference(CalleTecUtil.IS_INITIAL).equals("")){
			setPreference(CalleTecUtil.ACCOUNT_OK,"0");
			setPreference(CalleTecUtil.IS_INITIAL,"0");
			setPreference(CalleTecUtil.CONFIG_DIRECT,"1");
			setPreference(CalleTecUtil.IS_DEVELOP,"1");
			setPreference(CalleTecUtil.USE_COUNT,"1");
		}
		
	}
	
	private static void readParam(Context context){
		InputStream inputStream = context.getResources().openRawResource(R.raw.param) ;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		/**得到DOM解析器的工厂实例**/
		
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			/**从dbf中获得DOM解析器**/
			Document dom = db.parse(inputStream);
			/**得到Document对象**/
			Element root = dom.getDocumentElement();
			
			// Only the first address and agentname elements are read. If one is absent, item(0) is
			// null and the call on it throws a NullPointerException, which none of the catches
			// below handles.
			String address = ((Element)root.getElementsByTagName("address").item(0)).getFirstChild().getNodeValue();
			setPreference(SERVER_ADDRESS, Base64.decode(address));
			String name = ((Element)root.getElementsByTagName("agentname").item(0)).getFirstChild().getNodeValue();
			setPreference(AGENT_NAME, Base64.decode(name));
	
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
}
