/*
 * Sends one SMRequest on a NetWorkUtil thread and handles the reply on the thread that started it,
 * through a Handler built on that thread's Looper. The reply handler closes any progress dialog
 * and stops with a network-failure dialog when the system type is 500. Otherwise it turns the
 * reply status into a result code and compares it with the request type's success code. That
 * comparison picks a success or failure dialog, each shown only if its flag is on, and then the
 * matching callback.
 */
package com.calletec.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.calletec.util.Attribute;
import com.calletec.util.DialogUtil;
import com.calletec.util.NetWorkUtil;
import com.calletec.util.RequestType;
import com.calletec.util.SMRequest;
import com.calletec.util.SMResponse;
import com.calletec.util.SystemUtil;
import com.obvivia.R;

import java.util.HashMap;

public class NetWorkUtilWrapper {
	private Context context;

	// 进度框
	private Dialog dialog = null;

	// 请求数据
	private SMRequest request = null;

	private RequestCallBack successCallBack = null;

	private RequestCallBack failureCallBack = null;
	
	/**
	 * Both flags start true, so request() and request(String) always show result dialogs; only
	 * requestWithDialog can turn them off.
	 */
	private boolean isShowOkDialog=true;
	
	private boolean isShowFailureDialog=true;

	// 构造函数
	public NetWorkUtilWrapper(Context context, SMRequest request,
			RequestCallBack successCallback, RequestCallBack failureCallBack) {
		super();
		this.request = request;
		this.context = context;
		this.successCallBack = successCallback;
		this.failureCallBack = failureCallBack;
	}

	/**
	 * Always shows a progress dialog with the given text. new Handler(callback) binds to the
	 * calling thread's Looper, so this must be called from a thread that has one, such as the UI
	 * thread.
	 */
	public void request(String message) {
		dialog = DialogUtil.showProgressDialog(context, message);
		// 启动访问线程
		new NetWorkUtil(request, new Handler(callback)).start();
	}

	public void request() {
		String message = context.getResources().getString(
				R.string.network_wait);
		request(message);
	}
	
	/**
	 * Each flag turns one dialog on: progress, success, failure. With progressDialog false there is no
	 * progress dialog to cancel later.
	 */
	public void requestWithDialog(boolean progressDialog,boolean okDialog,boolean failureDialog){
		if(progressDialog){
			String message = context.getResources().getString(
					R.string.network_wait);
			dialog = DialogUtil.showProgressDialog(context, message);
		}
		// The flags are set before the thread starts, so the reply handler sees the values given
		// here.
		this.isShowFailureDialog=failureDialog;
		this.isShowOkDialog=okDialog;
		// 启动访问线程
		new NetWorkUtil(request, new Handler(callback)).start();
	}

	// 回调函数
	private Handler.Callback callback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
				try {
					// The context is used as an Activity here, and the dialog is closed only while
					// that activity is not finishing. An exception anywhere in this block is
					// swallowed by the outer catch, and then no callback runs.
					Activity activity = (Activity) context;
					// 取消进度框
					if ((dialog != null) & (activity != null)
							&& (!activity.isFinishing())) {
						// 取消悬浮窗
						dialog.cancel();
						dialog.dismiss();
					}
					SMResponse response = (SMResponse) msg.obj;
					// 如果网络未打开则返回
					if (response.getSystemType() == 500) {
						DialogUtil.showAlertDialog(
								context,
								SystemUtil.getString(context,
										R.string.dialog_failure_title),
								SystemUtil.getString(context,
										R.string.dialog_failure_network), null,
								null);
						// Returns before the status is read, so neither callback runs on this
						// path.
						return false;
					}

					HashMap<Attribute, String> result = response.getResultMap();

					// 解析返回状态
					int resultCode;
					// A missing or empty status counts as 505.
					if (TextUtils.isEmpty(result.get(Attribute.ReplayStatus))) {
						resultCode = 505;
					} else {
						resultCode = Integer.parseInt(result
								.get(Attribute.ReplayStatus));
					}
					// The status comes as a signed byte; adding 256 maps negatives into 0..255, so
					// -1 becomes 255.
					if(resultCode<0){
						resultCode+=256;
					}
					RequestType requestType = response.getRequestType();
					String resultMessage = "";
					String[] resultMessages = context.getResources().getStringArray(R.array.resut_message);

					// Codes index the resut_message array from 1: with ten entries, code 3 shows
					// entry index 2 and code 11 shows dialog_result_unknow1.
					if (resultCode > resultMessages.length) {
						resultMessage = SystemUtil.getString(context,
								R.string.dialog_result_unknow1);
					} else {
						resultMessage = resultMessages[resultCode - 1];
					}

						try {
							// Success means an exact match with the request type's success code.
							// The success dialog opens before successCallBack runs, so a dialog
							// the callback opens appears over it.
							if (resultCode == requestType.getSuccessCode()) {
								// 执行成功提示框
								if(isShowOkDialog){
									DialogUtil.showAlertDialog(
											context,
											SystemUtil
													.getString(
															context,
															R.string.dialog_success_title),
											resultMessage,
											new DialogUtil.DialogCallBack() {
												@Override
												public void callBack(
														DialogInterface dialog) {

												}
											}, null);
								}
								
								// 返回成功执行
								if (successCallBack != null) {
									successCallBack.callBack(response);
								}
							}

							if (resultCode != requestType.getSuccessCode()) {
								// 执行失败提示
								if(isShowFailureDialog){
									DialogUtil.showAlertDialog(
											context,
											SystemUtil
													.getString(
															context,
															R.string.dialog_failure_title),
											resultMessage,
											new DialogUtil.DialogCallBack() {
												@Override
												public void callBack(
														DialogInterface dialog) {
												}
											}, null);
								}

								// 返回失败函数
								if (failureCallBack != null) {
									failureCallBack.callBack(response);
								}
							}

						} catch (Exception ex) {
							// An exception thrown by either callback lands here and shows a
							// generic failure dialog in its place.
							DialogUtil.showAlertDialog(
									context,
									SystemUtil.getString(context,
											R.string.dialog_failure_title),
									SystemUtil.getString(context,
											R.string.dialog_result_unknow1),
									null, null);
						}
			} catch (Exception e) {
			}

			return false;
		}
	};

	// 定义执行成功以及执行失败回调函数
	public interface RequestCallBack {
		public void callBack(SMResponse response);
	}

}
