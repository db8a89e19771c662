/*
 * Downloads an APK from the URL in the "website" extra to a fixed file on external storage and
 * offers to install it. The start button resets the shared progress counter and runs myThread.
 * That thread streams the response into the file in 4 KB chunks, posting one message per chunk
 * (what 0) and one at the end (what 1) to mHandler. On the UI thread, mHandler sums chunk sizes,
 * updates the bar and percentage, and on the final message swaps the start button for the install
 * button. A download error shows a dialog that finishes the activity.
 */
package com.calletec.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calletec.util.DialogUtil;
import com.obvivia.R;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URLConnection;

public class DownLoad extends Activity {

	private static final String SD_PATH = "/sdcard/";
	private static final String fileName = "obvivia.apk";
	// 进度条对象
	private ProgressBar bar;
	// 下载安装按钮
	private Button btnInstall, btnStartDownload;
	/**
	 * Static, so these outlive the activity instance; nowSize is reset on each start click and max
	 * is overwritten by every message.
	 */
	private static int nowSize = 0, max = 0;
	private TextView txtProgress;
	private String url = null;
	Dialog d = null;

	protected void onCreate(Bundle savedInstanceState) {
		final Window w = getWindow();
		w.requestFeature(Window.FEATURE_LEFT_ICON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.down);
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
		R.drawable.application);
		
		Intent it = getIntent();
		url = it.getStringExtra("website");
		
		initWidget();
	}

	private void initWidget() {
		btnInstall = (Button) findViewById(R.id.btnInstall);
		btnStartDownload = (Button) findViewById(R.id.btnStartDown);
		txtProgress = (TextView) findViewById(R.id.txtProgress);
		bar = (ProgressBar) findViewById(R.id.progressBar1);

		btnStartDownload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Disabled first so a second tap cannot start another thread writing the same file
				// and counters.
				btnStartDownload.setEnabled(false);
				nowSize = 0;
				new myThread().start();
			}
		});

		btnInstall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				install();
			}
		});
	}

	// 安装文件
	public void install() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Uses the same path myThread writes, so it is meant for after the what 1 message has
		// shown the install button.
		intent.setDataAndType(Uri.parse("file://" + SD_PATH + fileName),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	// 下载完毕后显示安装按钮
	public void alert() {
		btnInstall.setVisibility(View.VISIBLE);
		btnStartDownload.setVisibility(View.GONE);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	// 下载线程
	public class myThread extends Thread {
		@Override
		public void run() {
			try {
				java.net.URL myUrl = new java.net.URL(url);
				URLConnection connection = myUrl.openConnection();
				connection.connect();
				InputStream is = connection.getInputStream();
				// Content length is -1 when the server omits it; it is sent in every message as
				// the progress maximum.
				int len = connection.getContentLength();
				Log.e("down",String.valueOf(len));
				if (is != null) {
					File file = new File(SD_PATH + fileName);

					// 如果文件存在就会删除原文件，重新下载
					if (file.exists()) {
						file.delete();
					}

					// Closes both the stream and the file even when a read or write throws; "rwd"
					// writes each content update synchronously to storage.
					try (is; RandomAccessFile randomAccessFile = new RandomAccessFile(
							SD_PATH + fileName, "rwd")) {
					byte[] buffer = new byte[1024*4];
					int readLen = 0;
					while ((readLen = is.read(buffer)) != -1) {
						randomAccessFile.write(buffer, 0, readLen);
						Message msg = new Message();
						msg.arg1 = len;
						msg.what = 0;
						// arg2 holds only this chunk's byte count; the handler sums them, e.g.
						// chunks of 4096 and 1000 bytes bring nowSize to 5096.
						msg.arg2 = readLen;
						mHandler.sendMessage(msg);
					}
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = len;
					mHandler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				// 捕捉异常，显示下载失败
				runOnUiThread(new Runnable() { public void run() {
				d = DialogUtil.showAlertDialog(DownLoad.this,
						getString(R.string.dialog_failure_title),
						getString(R.string.service_update_error_notify),
						new DialogUtil.DialogCallBack() {
					
					@Override
					public void callBack(DialogInterface dialog) {
						if(d!=null) {
							d.cancel();
							d.dismiss();
						}
						finish();
					}

				}, null);
				}});
			}
		}
	}

	// 更新下载进度
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 对UI的控制必须要用handle发送消息
			if (bar != null) {
				max = msg.arg1;
				// 设置进度条长度
				bar.setMax(max);
				if (msg.what == 0) {
					// 当前长度不断增加
					nowSize += msg.arg2;
					// 将当前长度给进度条
					bar.setProgress(nowSize);
					// 将当前百分比付给 txtProgress
					txtProgress.setText(nowSize * 100 / max + "%");
				} else if (msg.what == 1) {
					// 如果线程一结束，就会发送msg1，执行alert()方法将按钮调出
					alert();
				}
			}
			super.handleMessage(msg);
		}
	};
}
