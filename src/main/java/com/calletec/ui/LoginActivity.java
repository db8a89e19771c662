package com.calletec.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.csipsimple.ui.SipHome;
import com.calletec.util.Attribute;
import com.calletec.util.DialogUtil;
import com.calletec.util.RequestType;
import com.calletec.util.SMRequest;
import com.calletec.util.SMResponse;
import com.calletec.util.CalleTecUtil;
import com.calletec.util.SystemUtil;
import com.obvivia.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Launch screen that picks the next step: the service agreement, auto-registration, hand
 * registration or the main screen. ACCOUNT_OK holds the registration state. "0" means not yet
 * registered, and it is set to "1" only after a successful auto-registration.
 */
public class LoginActivity extends Activity{
	public static final int MSG_AUTOREGISTER=0;//自动注册
	public static final int MSG_TOMAIN=1;//进入主界面
	public static final int MSG_HANDREGISTER=2;//手动注册
	public static final int REQUEST_HAND_REGISTER=0;
	public static final int MSG_SETTING=3;//跳转到已有账号
	String phoneNum="";
	String userNo="";
	String country_code="";
	boolean isPhoneRegister=false;
	boolean isPasswordOk=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_auto);
		super.onCreate(savedInstanceState);
		//初始化应用信息
		CalleTecUtil.init(this);
		SipHome.IS_CHECK_UPDATE=false;
		
		// Only unregistered users see the agreement. Cancelling it closes the activity without any
		// login.
		if(CalleTecUtil.getPreference(CalleTecUtil.ACCOUNT_OK).equals("0")){
			//需要弹出注册协议
			DialogUtil.DialogCallBack sureCallBack=new DialogUtil.DialogCallBack(){
				@Override
				public void callBack(DialogInterface dialog) {
					//进入下一步
					dialog.cancel();
					dialog.dismiss();
					checkAccount();
				}
			};
			
			DialogUtil.DialogCallBack cancelCallBack=new DialogUtil.DialogCallBack(){
				@Override
				public void callBack(DialogInterface dialog) {
					dialog.cancel();
					dialog.dismiss();
					finish();
				}
			};
			
			//显示提示框
			AlertDialog regDialog=DialogUtil.showAlertDialog(this, SystemUtil.getString(this, R.string.dialog_titlte_service), getTextLink(), sureCallBack, cancelCallBack);
			TextView tv=(TextView)regDialog.findViewById(android.R.id.message);
			// Without a link movement method, the clickable span in the message does not react to
			// taps.
			tv.setMovementMethod(LinkMovementMethod.getInstance());
		}else{
			checkAccount();
		}
		
	}
	
	//消息处理
	Handler msgHand=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_AUTOREGISTER:
				//自动注册
				autoRegister();
				break;
			case MSG_TOMAIN:
				//进入主界面
				SystemUtil.backToMainActivity(LoginActivity.this);
				break;
			case MSG_HANDREGISTER:
				toHandRegister();
				break;
			case MSG_SETTING:
				toExistsAccount();
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * The timer is a fallback. If nothing cancels it within 8000 ms, CallCloseTask goes to the
	 * main screen. Every path that leaves this screen cancels it first (cancelTimer), and only the
	 * one that finds it running leaves; an auto-registration success stores the new account and
	 * offers the main screen even after the timeout.
	 */
	void checkAccount(){
		//检测帐号
		try {
			Thread.sleep(1000);
			timer=new Timer();
			timer.schedule(new CallCloseTask(), 8000,1000);
			
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// A thread of its own: login() quits this thread's Looper, and a pooled thread would keep it.
		new Thread(){

			@Override
			public void run() {
				login();
			}
			
		}.start();
	}
	
	/**
	 * Runs on the login thread, so every screen change goes through msgHand.
	 */
	protected void login() {
		if(CalleTecUtil.getPreference(CalleTecUtil.ACCOUNT_OK).equals("0")){
			msgHand.obtainMessage(MSG_AUTOREGISTER).sendToTarget();
			return;
		}
		// Gives this worker thread a message queue for the login callbacks. loop() then keeps the
		// thread here until a callback quits it.
		Looper.prepare();
		SystemUtil.requestLogin(this,null,new loginCallback(){
			@Override
			public void call(SMResponse response) {
				SipHome.IS_NEED_LOGIN=false;
				Looper.myLooper().quit();
				if(cancelTimer()){
					SystemUtil.backToMainActivity(LoginActivity.this);
				}
			}
			
		}
, new loginCallback(){
	
	@Override
	public void call(SMResponse response) {
		// A failed login leads to hand registration with isPasswordOk set to false.
		SipHome.IS_NEED_LOGIN=true;
		isPasswordOk=false;
		Looper.myLooper().quit();
		if(cancelTimer()){
			msgHand.obtainMessage(MSG_HANDREGISTER).sendToTarget();
		}
	}
	
 });
	Looper.loop();
	}
	

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	//自动注册
	void autoRegister(){
		phoneNum=SystemUtil.getPhoneNum(LoginActivity.this);
		country_code=SystemUtil.getLocationCode(LoginActivity.this);
		// Without a phone number or a country code there is nothing to auto-register with, so fall
		// back to hand registration.
		if(TextUtils.isEmpty(phoneNum)||TextUtils.isEmpty(country_code)){
			toHandRegister();
			return ;
		}
		SMRequest request=new SMRequest();
		request.setRequestType(RequestType.AUTO_REGISTER);
		request.addAttribute(Attribute.Mobile,phoneNum);
		request.addAttribute(Attribute.UserPer, "1");
		request.addAttribute(Attribute.Country_Code, country_code);
		request.addAttribute(Attribute.AgentName, CalleTecUtil.getPreference(CalleTecUtil.AGENT_NAME));
		
		NetWorkUtilWrapper wrapper=new NetWorkUtilWrapper(LoginActivity.this, request, new NetWorkUtilWrapper.RequestCallBack() {
			@Override
			public void callBack(SMResponse response) {
				cancelTimer();
				//显示成功提示框
				String userName=response.getResultMap().get(Attribute.UserName);
				String userPwd=response.getResultMap().get(Attribute.UserPassword);
				//将获取到的账号密码信息保持到手机域
				CalleTecUtil.setPreference(CalleTecUtil.USER_NO, userName);
				CalleTecUtil.setPreference(CalleTecUtil.USER_PASS, userPwd);
				CalleTecUtil.setPreference(CalleTecUtil.USER_PHONE, phoneNum);
				CalleTecUtil.setPreference(CalleTecUtil.ACCOUNT_REGION, SystemUtil.getRegionByCountryCode(LoginActivity.this, country_code));
				//变更注册状态
				CalleTecUtil.setPreference(CalleTecUtil.ACCOUNT_OK, "1");
				SipHome.IS_NEED_LOGIN=true;
				DialogUtil.showAlertDialog(LoginActivity.this, SystemUtil.getString(LoginActivity.this, R.string.dialog_success_title), SystemUtil.getString(LoginActivity.this, R.string.account_auto_ok), new DialogUtil.DialogCallBack() {
					@Override
					public void callBack(DialogInterface dialog) {
						
						msgHand.obtainMessage(MSG_TOMAIN).sendToTarget();
					}
				}, null);
			}
		}, new NetWorkUtilWrapper.RequestCallBack() {
			@Override
			public void callBack(SMResponse response) {
				if(!cancelTimer()){
					return;
				}
				// The status arrives as a signed byte. Adding 256 maps it to 0..255, e.g. -108
				// becomes 148. A missing status counts as 505, as in NetWorkUtilWrapper.
				String status=response.getResultMap().get(Attribute.ReplayStatus);
				int resultCode=TextUtils.isEmpty(status)?505:Integer.parseInt(status);
				if(resultCode<0){
					resultCode+=256;
				}
				// 显示失败提示框
				switch (resultCode) {
				// 148 means the number already has an account. Its user name is kept for the
				// existing-account screen.
				case 148:
					//跳转到现有帐号管理
					userNo=response.getResultMap().get(Attribute.UserName);
					msgHand.obtainMessage(MSG_SETTING).sendToTarget();
					break;
				default:
					DialogUtil.showAlertDialog(LoginActivity.this, SystemUtil.getString(LoginActivity.this, R.string.dialog_failure_title), SystemUtil.getString(LoginActivity.this, R.string.account_auto_error2), new DialogUtil.DialogCallBack() {
						@Override
						public void callBack(DialogInterface dialog) {
							//自动注册失败则进入手工注册
							msgHand.obtainMessage(MSG_HANDREGISTER).sendToTarget();
						}
					}, null);
					break;
				}
				
			}
		});
		//不显示进度框及结果提示框
		wrapper.requestWithDialog(false, false, false);
	}

	
	//跳转到手动注册页面
	void toHandRegister() {
		cancelTimer();
		Intent it = new Intent(LoginActivity.this,	HandRegisterActivity.class);
		// Tells hand registration whether it follows a failed login (false) or a failed
		// auto-registration (true).
		it.putExtra("isPasswordOk", isPasswordOk);
		startActivity(it);
		finish();

	}

	// 手机号码已存在，跳转到已有账号界面
	void toExistsAccount() {
		cancelTimer();
		Intent it = new Intent(LoginActivity.this, AccountExistsActivity.class);
		it.putExtra("phone", phoneNum);
		it.putExtra("userNo", userNo);
		startActivity(it);
		finish();
	}
	
	/**
	 * service_content must contain "$". The "$" is removed, and everything from its first position
	 * to the end becomes a blue clickable link. E.g. "Read $terms" gives "Read terms" with both
	 * spans on 5..10.
	 */
	private SpannableString getTextLink() {
		String notify=SystemUtil.getString(this, R.string.service_content);
		int linkStart=notify.indexOf("$");
		notify=notify.replace("$","");
		SpannableString sp = new SpannableString(notify);
		sp.setSpan(new ForegroundColorSpan(Color.BLUE),linkStart,notify.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Uri uri = Uri.parse("http://www.app.example/agreement.htm");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		}, linkStart, notify.length(),	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp;
	}
	
	Timer timer = null;
	/**
	 * Runs once, because it cancels its own timer before the 1000 ms repeat can fire.
	 */
	private class CallCloseTask extends TimerTask {
		@Override
		public void run() {
			//超时进入主界面
			if (cancelTimer()) {
				msgHand.obtainMessage(LoginActivity.MSG_TOMAIN).sendToTarget();
			}
		}
	}

	/** Stops the fallback timer; true only for the one caller that found it running. */
	synchronized boolean cancelTimer() {
		if (timer == null) {
			return false;
		}
		timer.cancel();
		timer = null;
		return true;
	}
	public interface loginCallback{
		public void call(SMResponse response);
	}
	
}
