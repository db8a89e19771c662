// Stand-in for the outside SIP library's update downloader: only what this app uses. It copies the
// intent's data url to the "outpath" file and then sends the "pendingIntent" extra. The other
// extras the app passes ("icon", "title", "checkMd5") are ignored: no notification, no md5 check.
package com.csipsimple.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class Downloader extends IntentService {
	private static final String TAG = "Downloader";

	public Downloader() {
		super("Downloader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Uri url = intent.getData();
		String outPath = intent.getStringExtra("outpath");
		if (url == null || TextUtils.isEmpty(outPath)) {
			return;
		}
		File outFile = new File(outPath);
		try {
			download(url.toString(), outFile);
		} catch (IOException e) {
			Log.w(TAG, "Download of " + url + " failed", e);
			outFile.delete();
			return;
		}
		PendingIntent done = intent.getParcelableExtra("pendingIntent");
		if (done != null) {
			try {
				done.send();
			} catch (PendingIntent.CanceledException e) {
				Log.w(TAG, "Completion intent was cancelled", e);
			}
		}
	}

	private static void download(String url, File outFile) throws IOException {
		URLConnection connection = new URL(url).openConnection();
		connection.setConnectTimeout(30000);
		connection.setReadTimeout(30000);
		try {
			if (connection instanceof HttpURLConnection) {
				int code = ((HttpURLConnection) connection).getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + code);
				}
			}
			File parent = outFile.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			InputStream in = connection.getInputStream();
			try {
				OutputStream out = new FileOutputStream(outFile);
				try {
					byte[] buffer = new byte[8192];
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} finally {
			if (connection instanceof HttpURLConnection) {
				((HttpURLConnection) connection).disconnect();
			}
		}
	}
}
