/*
 * Starts the Downloader service to fetch the file at webSite into a fixed path on external
 * storage. It also passes a PendingIntent that opens that file with the Android package MIME type,
 * for the service to fire. SystemUtil.checkUpdate runs it after the user accepts an update prompt.
 */
package com.calletec.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.csipsimple.service.Downloader;
import com.obvivia.R;

public class UpdaterPopupLauncher implements Runnable {

	private int version = 0;
	public static final String fileName = "obvivia.apk";
	public static final String SD_PATH = "/sdcard/";
	private Context context;
	String webSite = "";

	public UpdaterPopupLauncher(Context ctxt, String webSite) {
		this.context = ctxt;
		this.webSite = webSite;
	}

	@Override
	public void run() {
		Intent it = new Intent();
		it.setData(Uri.parse(webSite));
		it.setClass(context, Downloader.class);
		it.putExtra("icon", R.drawable.ic_launcher_phone);
		it.putExtra("title", context.getString(R.string.down_title));
		it.putExtra("checkMd5", false);
		it.putExtra("outpath", SD_PATH + fileName);
		Intent installIntent = new Intent(android.content.Intent.ACTION_VIEW);
		installIntent
				.setDataAndType(
						Uri.parse("file://" + SD_PATH + fileName),
						"application/vnd.android.package-archive");
		// Request code 0 with FLAG_UPDATE_CURRENT means repeated launches share one PendingIntent
		// whose install intent is refreshed each time.
		PendingIntent pi = PendingIntent.getActivity(context, 0, installIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		it.putExtra("pendingIntent", pi);
		context.startService(it);
	}

}
