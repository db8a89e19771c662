/*
 * Static helpers used by the UI for network and device queries, button styling, parsing SIP URIs
 * and the account, login and update flows. Account state is shared through static fields of
 * SipHome (SIP_ACCOUNT, SIP_ADDRESS, SIP_LEVEL, TT_TRANS_PHONE, IS_CHECK_UPDATE) and through
 * stored preferences read with CalleTecUtil. saveAccount writes the profile to the local database,
 * and requestLogin calls it before logging in. Each request helper builds an SMRequest with the
 * stored user number and password, passes it to NetWorkUtilWrapper with success and failure
 * callbacks, and reads the response's result map.
 */
package com.calletec.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.RemoteException;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Button;

import com.csipsimple.api.ISipService;
import com.csipsimple.api.SipProfile;
import com.csipsimple.db.DBAdapter;
import com.csipsimple.models.CallerInfo;
import com.csipsimple.ui.SipHome;
import com.calletec.ui.LoginActivity;
import com.calletec.ui.NetWorkUtilWrapper;
import com.obvivia.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemUtil {

	/**
	 * Splits a display-name and SIP-URI string: group 1 is an optional, optionally quoted display
	 * name before '<', and group 2 is the user part between "sip:" or "sips:" and '@'. For
	 * example, "\"Desk\" <sip:1234@host>" gives group 1 "Desk" and group 2 "1234".
	 */
	static Pattern sipUriSplitter = Pattern
			.compile("^(?:\")?([^<\"]*)(?:\")?[ ]*(?:<)?sip(?:s)?:([^@]*)@[^>]*(?:>)?");

	/*
	 * 判断网络状况
	 */
	public static boolean isNetWorkOk(Context context) {
		// Returns true only when an active network exists and reports itself connected; with no
		// active network, netInfo is null and the result is false.
		ConnectivityManager cmManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cmManager.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}

	/* btn的状态切换 */
	public static void disableButton(Context context, Button btn) {
		// These styles pair with enableButton: the disabled state uses the app drawable with white
		// text, and enableButton restores the platform default with black text.
		btn.setEnabled(false);
		btn.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.btn_dial_action));
		btn.setTextColor(Color.WHITE);
	}

	public static void enableButton(Context context, Button btn) {
		btn.setEnabled(true);
		btn.setBackgroundDrawable(context.getResources().getDrawable(
				android.R.drawable.btn_default));
		btn.setTextColor(Color.BLACK);
	}

	/**
	 * Builds "v" plus the manifest versionName, so versionName "2.3" gives "v2.3". If the package
	 * lookup fails, the fixed "v1.0.0" is returned. checkUpdate sends this string as the software
	 * version.
	 */
	public static String getVersionName(Context context) {
		// 获取packagemanager的实例
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;
		String version = null;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
			version = "v" + packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			version = "v1.0.0";
		}
		return version;
	}

	public static SipProfile saveAccount(String phone, String pwd,
			Context context) {
		SipProfile acc = SipHome.SIP_ACCOUNT;
		String domain = SipHome.SIP_ADDRESS;
		if (acc == null) {
			acc = new SipProfile();
		}

		if (phone == null) {
			phone = acc.display_name;
		}

		acc.display_name = phone;
		acc.acc_id = "<sip:" + phone + "@" + domain + ">";
		String regUri = "sip:" + domain;
		acc.reg_uri = regUri;
		acc.proxies = new String[] { regUri };
		acc.realm = "*";
		acc.username = phone;
		acc.data = pwd;
		acc.scheme = "Digest";
		acc.datatype = 0;
		acc.transport = 0x0001;

		DBAdapter db = new DBAdapter(context);
		try {
			db.open();
			if (SipHome.SIP_ACCOUNT == null) {
				db.insertAccount(acc);
			} else {
				db.updateAccount(acc);
			}
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return acc;
	}

	/**
	 * Writes an outgoing call-log row for phone, addressed as a SIP URI on a fixed host. Duration
	 * is whole seconds since SipHome.beginTime, or 0 when beginTime is not positive. For example,
	 * beginTime 10 500 ms ago gives 10. The cached name and label come from a contact lookup on
	 * the same URI, when one is found.
	 */
	public static void recordCallLog(Context context, String phone) {
		ContentValues options = new ContentValues();
		DBAdapter dbAdapter = new DBAdapter(context);
		String number = "<sip:" + phone + "@sip.voice.example>";
		options.put(CallLog.Calls.NUMBER, number);
		options.put(CallLog.Calls.NEW, 0);
		options.put(CallLog.Calls.DATE, System.currentTimeMillis());
		options.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
		long timeCount = (SipHome.beginTime > 0) ? ((System.currentTimeMillis() - SipHome.beginTime) / 1000)
				: 0;
		options.put(CallLog.Calls.DURATION, timeCount);
		CallerInfo callerInfo = CallerInfo.getCallerInfoFromSipUri(context, number);
		if (callerInfo != null) {
			options.put(CallLog.Calls.CACHED_NAME, callerInfo.name);
			options.put(CallLog.Calls.CACHED_NUMBER_LABEL,
					callerInfo.numberLabel);
			options.put(CallLog.Calls.CACHED_NUMBER_TYPE,
					callerInfo.numberType);
		}
		dbAdapter.open();
		dbAdapter.insertCallLog(options);
		dbAdapter.close();
	}

	/**
	 * Checks at most 30 running services, as limited by getRunningServices(30). Returns true on
	 * the first whose class name equals cls's fully qualified name, so a service outside those 30
	 * counts as not running.
	 */
	public static boolean isServiceRun(Context context, Class<?> cls) {
		boolean isServiceRunning = false;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ArrayList<ActivityManager.RunningServiceInfo> list = (ArrayList<ActivityManager.RunningServiceInfo>) am
				.getRunningServices(30);
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).service.getClassName().toString()
					.equals(cls.getName())) {
				isServiceRunning = true;
				break;
			}

		}
		return isServiceRunning;
	}

	/*
	 * 返回被叫号码
	 */
	public static String getNumber(String sip_uri) {
		// Returns the user part matched by sipUriSplitter, or the display name when the user part
		// is empty. Returns "" for empty input or for a string the pattern does not fully match.
		// For example, "<sip:5550@host>" gives "5550" and "\"Desk\" <sip:@host>" gives "Desk".
		if (TextUtils.isEmpty(sip_uri)) {
			return "";
		}
		Matcher m = sipUriSplitter.matcher(sip_uri);
		if (m.matches()) {
			if (!TextUtils.isEmpty(m.group(2))) {
				return m.group(2);
			}
			if (!TextUtils.isEmpty(m.group(1))) {
				return m.group(1);
			}
		}
		return "";
	}

	public static String getString(Context context, int id) {
		return context.getResources().getString(id);
	}

	public static String Join(String[] parts, String separator) {
		return Join(parts, separator, parts.length);
	}

	/**
	 * Appends each part followed by separator, stopping after maxlength parts, then cuts the final
	 * separator by length. {"a","b","c"} with ", " and 2 gives "a, b". Math.max keeps the length
	 * at 0 when nothing was appended, as with an empty array or maxlength 0.
	 */
	public static String Join(String[] parts, String separator, int maxlength) {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (String x : parts) {
			if (count >= maxlength) {
				break;
			}
			count++;
			sb.append(x);
			sb.append(separator);
		}
		sb.setLength(Math.max(0, sb.length() - separator.length()));
		return sb.toString();
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing SipHome to the front and removes the activities
	 * above it. The caller is then finished, so context must be an Activity, because it is cast to
	 * one.
	 */
	public static void backToMainActivity(Context context) {
		Intent intent = new Intent(context, SipHome.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		Activity act = ((Activity) context);
		if (act != null) {
			act.finish();
		}
	}

	/* 当前号码 */
	public static String getPhoneNum(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}

	public static String getDeviceSoftwareVersion(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceSoftwareVersion();
	}

	/* 重新登录 */
	public static void requestLogin(final Context context,
			final ISipService service, final LoginActivity.loginCallback successCallBack,
			final LoginActivity.loginCallback failureCallBack) {
		// Reloads the stored account, and when preference ACCOUNT_OK is "1" rewrites it from the
		// stored number and password. It sends a login request only if an account then exists. On
		// success, the reply's voice server IP, user type and transfer phone go into SipHome, and
		// the account is repointed at that IP and saved. The SIP service then reloads its accounts
		// on a background thread, and successCallBack runs. Failures go only to failureCallBack.
		SipHome.loadAccount(context);
		if (CalleTecUtil.getPreference(CalleTecUtil.ACCOUNT_OK).equals(
				"1")) {
				SipHome.SIP_ACCOUNT = saveAccount(CalleTecUtil
						.getPreference(CalleTecUtil.USER_NO),
						CalleTecUtil
								.getPreference(CalleTecUtil.USER_PASS),
						context);
		}
		if (SipHome.SIP_ACCOUNT != null) {
			SMRequest mainRequest = new SMRequest();
			mainRequest.setRequestType(RequestType.REQUEST_LOGIN);
			mainRequest.addAttribute(Attribute.UserName, CalleTecUtil
					.getPreference(CalleTecUtil.USER_NO));
			mainRequest.addAttribute(Attribute.UserPassword, CalleTecUtil
					.getPreference(CalleTecUtil.USER_PASS));
			NetWorkUtilWrapper netWorkUtil = new NetWorkUtilWrapper(context,
					mainRequest, new NetWorkUtilWrapper.RequestCallBack() {

						@Override
						public void callBack(SMResponse response) {
							String voiceIp = response.getResultMap()
									.get(Attribute.Ip_voice_server);
							String levelStr = response.getResultMap()
									.get(Attribute.User_type);
							// parseInt throws when User_type is missing or not numeric, so the
							// reply must carry a number here.
							SipHome.SIP_LEVEL = Integer.parseInt(levelStr);
							SipHome.SIP_ADDRESS = voiceIp;
							SipHome.TT_TRANS_PHONE = response
									.getResultMap().get(Attribute.Trans_Phone);

							DBAdapter db = new DBAdapter(context);
							try {
								db.open();
								SipProfile acc = SipHome.SIP_ACCOUNT;
								String regUri = "sip:" + voiceIp;
								acc.reg_uri = regUri;
								acc.acc_id = "<sip:" + acc.username + "@"
										+ voiceIp + ">";
								acc.proxies = new String[] { regUri };
								db.updateAccount(acc);
								if (service != null) {
									reloadAccountsAsync(service);
								}
								if (successCallBack != null) {
									successCallBack.call(response);
								}
							} finally {
								if (db != null && db.isOpen()) {
									db.close();
								}
							}

						}
					}, new NetWorkUtilWrapper.RequestCallBack() {

						@Override
						public void callBack(SMResponse response) {
							if (failureCallBack != null) {
								failureCallBack.call(response);
							}
						}
					});
			netWorkUtil.requestWithDialog(false, false, false);
		}
	}

	/**
	 * Runs the remote reAddAllAccounts call on a new thread so the caller is not blocked; a
	 * RemoteException is only printed.
	 */
	public static void reloadAccountsAsync(final ISipService service) {
		Thread t = new Thread() {
			@Override
			public void run() {
				if (service != null) {
					try {
						service.reAddAllAccounts();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		};
		t.start();
	}

	/**
	 * True only for a non-empty, all-digit string: "12345" passes, while "+12345" and "" do not.
	 */
	public static boolean isMatchPhoneNum(String num) {
		Pattern p = Pattern.compile("^\\d+$");
		Matcher m = p.matcher(num);
		return m.matches();
	}

	/** 验证是否符合正则表达式 */
	public static boolean isValid(String val, String expression) {
		// The whole of val must match expression, not only a part of it. The expression is
		// compiled on every call.
		Pattern pattern = Pattern.compile(expression);
		Matcher match = pattern.matcher(val);
		return match.matches();
	}

	/* 用户登录系统的语言 */
	public static String getSystemLanguage() {
		// Uses the default locale's country, not its language. "us" gives "en-us", "tw" gives
		// "zh-tw" and "cn" gives "zh-cn"; any other or empty country falls back to "en-us".
		String country = Locale.getDefault().getCountry().toLowerCase();
		return country.toLowerCase().equals("us") ? "en-us" : (country
				.toLowerCase().equals("tw") ? "zh-tw" : (country.toLowerCase()
				.equals("cn") ? "zh-cn" : "en-us"));
	}

	/* 用户是否是简体 */
	public static boolean isUserSimpleChinese() {
		// True when the first "_"-separated field of the stored region is "cn" in any case. An
		// empty or missing region gives false.
		String region = CalleTecUtil
				.getPreference(CalleTecUtil.ACCOUNT_REGION);
		if (!TextUtils.isEmpty(region)
				&& region.split("_")[0].toLowerCase().equals("cn")) {
			return true;
		}
		return false;
	}

	/* 获取当前地区的代号 */
	public static String getLocationCode(Context context) {
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns the third "_"-separated field of the first regions entry whose first field
		// equals the SIM country ISO, ignoring case. Returns "" when no entry matches.
		String simCountryIso = telManager.getSimCountryIso();
		String[] regions = context.getResources().getStringArray(
				R.array.regions);
		for (String region : regions) {
			String[] arr = region.split("_");
			String regionIso = arr[0].toLowerCase();
			if (simCountryIso.toLowerCase().equals(regionIso)) {
				return region.split("_")[2];
			}
		}
		return "";
	}

	/* 根据区号获取所在地区 */
	public static String getRegionByCountryCode(Context context,
			String countryCode) {
		// Returns the whole regions entry whose lowercased third field equals countryCode.
		// countryCode is compared as given, so letters must already be lower case. Every entry
		// needs at least three fields, because each is indexed before the comparison.
		String[] regions = context.getResources().getStringArray(
				R.array.regions);
		for (String region : regions) {
			String[] arr = region.split("_");
			String regionCode = arr[2].toLowerCase();
			if (regionCode.toLowerCase().equals(countryCode)) {
				return region;
			}
		}
		return "";
	}

	public static int getSystemVersion() {
		// Build.VERSION.SDK holds the API level as a string, so it is parsed to an int.
		return Integer.valueOf(Build.VERSION.SDK);
	}

	public static void showBusinessIntroduction(final Context context,
			final String businessId, final String phone,
			boolean isShowProcess, NetWorkUtilWrapper.RequestCallBack successCallBack,
			final NetWorkUtilWrapper.RequestCallBack failureCallBack) {
		// Asks for the introduction of businessId in the language from getSystemLanguage; phone is
		// not sent. The caller's callbacks get the reply directly, and isShowProcess becomes the
		// first requestWithDialog flag.
		SMRequest mainRequest = new SMRequest();
		mainRequest.setRequestType(RequestType.BUSINESS_INTRO);
		mainRequest.addAttribute(Attribute.UserName, CalleTecUtil
				.getPreference(CalleTecUtil.USER_NO));
		mainRequest.addAttribute(Attribute.UserPassword, CalleTecUtil
				.getPreference(CalleTecUtil.USER_PASS));
		mainRequest.addAttribute(Attribute.AcceptLanguage,
				SystemUtil.getSystemLanguage().toLowerCase());
		mainRequest.addAttribute(Attribute.UserBusiness, businessId);
		NetWorkUtilWrapper netWorkUtil = new NetWorkUtilWrapper(context,
				mainRequest, successCallBack, failureCallBack);
		netWorkUtil.requestWithDialog(isShowProcess, false, false);
	}

	public static void applyBusinessAction(Context context,
			String businessId, String phone,
			NetWorkUtilWrapper.RequestCallBack successCallBack,
			NetWorkUtilWrapper.RequestCallBack failureCallBack) {
		// Requests business businessId with action value "1", adding Trans_Phone only when phone
		// is non-empty. With no successCallBack, a default one shows a success alert whose button
		// closes the dialog and finishes mContext, which must then be an Activity.
		final Context mContext = context;
		SMRequest mainRequest = new SMRequest();
		mainRequest.setRequestType(RequestType.BUSINESS_ACTION);
		mainRequest.addAttribute(Attribute.UserName, CalleTecUtil
				.getPreference(CalleTecUtil.USER_NO));
		mainRequest.addAttribute(Attribute.UserPassword, CalleTecUtil
				.getPreference(CalleTecUtil.USER_PASS));
		mainRequest.addAttribute(Attribute.UserBusiness, businessId);
		mainRequest.addAttribute(Attribute.UserBusinessAct, "1");
		if (!TextUtils.isEmpty(phone)) {
			mainRequest.addAttribute(Attribute.Trans_Phone, phone);
		}
		if (successCallBack == null) {
			successCallBack = new NetWorkUtilWrapper.RequestCallBack() {

				@Override
				public void callBack(SMResponse response) {
					DialogUtil.showAlertDialog(mContext,
							getString(mContext, R.string.dilaog_tt_notify),
							getString(mContext, R.string.business_success),
							new DialogUtil.DialogCallBack() {
								@Override
								public void callBack(DialogInterface dialog) {
									dialog.cancel();
									dialog.dismiss();
									Activity ac = (Activity) mContext;
									if (ac != null) {
										ac.finish();
									}
								}
							}, null);
				}
			};
		}
		NetWorkUtilWrapper netWorkUtil = new NetWorkUtilWrapper(context,
				mainRequest, successCallBack, failureCallBack);
		netWorkUtil.requestWithDialog(true, false, true);
	}

	public static void isUserApplyBusiness(Context context,
			final String businessId, boolean isShowProcess,
			final NetWorkUtilWrapper.RequestCallBack okCallBack,
			final NetWorkUtilWrapper.RequestCallBack noCallBack) {
		// Calls okCallBack when the comma-separated UserBusinessList contains businessId as a
		// whole item, and noCallBack otherwise. For example, "3,12" contains "12" but not "1". The
		// list is split without a null check, and no failure callback is passed.
		SMRequest mainRequest = new SMRequest();
		mainRequest.setRequestType(RequestType.USER_BUSINESS);
		mainRequest.addAttribute(Attribute.UserName, CalleTecUtil
				.getPreference(CalleTecUtil.USER_NO));
		mainRequest.addAttribute(Attribute.UserPassword, CalleTecUtil
				.getPreference(CalleTecUtil.USER_PASS));
		NetWorkUtilWrapper netWorkUtil = new NetWorkUtilWrapper(context,
				mainRequest, new NetWorkUtilWrapper.RequestCallBack() {

					@Override
					public void callBack(SMResponse response) {
						String strList = response.getResultMap()
								.get(Attribute.UserBusinessList);
						if (Arrays.asList(strList.split(",")).contains(businessId)) {
							if (okCallBack != null) {
								okCallBack.callBack(response);
							}
						} else {
							if (noCallBack != null) {
								noCallBack.callBack(response);
							}
						}
					}
				}, null);
		netWorkUtil.requestWithDialog(isShowProcess, false, false);
	}

	/*
	 * 判断软件是否需要更新
	 */
	public static void checkUpdate(Context context) {
		// Runs only while SipHome.IS_CHECK_UPDATE is false. The flag is set right after sending,
		// before any reply, so an unanswered check is not repeated while it stays true. A
		// non-empty ReplayMessage is used as the download link. Accepting the alert runs
		// UpdaterPopupLauncher with that link, and the other button does nothing.
		if (!SipHome.IS_CHECK_UPDATE) {
			final Context context_me = context;
			SMRequest mainRequest = new SMRequest();
			mainRequest.setRequestType(RequestType.SOFT_UPDATE);
			mainRequest.addAttribute(Attribute.Phonemodel, "Android");
			mainRequest.addAttribute(Attribute.Softwareversion,
					getVersionName(context));
			NetWorkUtilWrapper netWorkUtil = new NetWorkUtilWrapper(context,
					mainRequest, new NetWorkUtilWrapper.RequestCallBack() {

						@Override
						public void callBack(SMResponse response) {
							final String webSite = response
									.getResultMap().get(Attribute.ReplayMessage);
							if (!TextUtils.isEmpty(webSite)) {
								DialogUtil.showAlertDialog(
										context_me,
										SystemUtil
												.getString(
														context_me,
														R.string.dilaog_tt_notify),
										SystemUtil
												.getString(
														context_me,
														R.string.dialog_softupdate_notify),
										new DialogUtil.DialogCallBack() {
											@Override
											public void callBack(
													DialogInterface dialog) {
												new UpdaterPopupLauncher(
														context_me, webSite).run();
											}
										}, new DialogUtil.DialogCallBack() {
											@Override
											public void callBack(
													DialogInterface dialog) {
											}
										});
							}
						}
					}, null);
			netWorkUtil.requestWithDialog(false, false, true);
			SipHome.IS_CHECK_UPDATE = true;
		}
	}

}
