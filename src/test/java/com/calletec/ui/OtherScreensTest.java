/*
 * Tests the software-update flow, the download screen, and the About and Help screens. setUp
 * starts a local HttpServer on a free port that serves a 20000-byte body only at /new.apk and
 * answers 404 everywhere else. It also deletes the APK file, so every check on the file's contents
 * or absence starts from nothing. waitForDialog polls for a showing dialog with a given message,
 * and isInstall recognises the package-install VIEW intent. The stub server's setUpdate decides
 * which version the app is offered.
 */
package com.calletec.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calletec.AppTestSupport;
import com.csipsimple.service.Downloader;
import com.csipsimple.ui.SipHome;
import com.obvivia.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.AccountServer;

/** Software update, the download screen, About and Help. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
	/**
	 * This fixed path is deleted in both setUp and tearDown, so the failed-download test can rely
	 * on the file not existing.
	 */
	private static final File APK = new File("/sdcard/obvivia.apk");
	/**
	 * The body is filled with i cast to byte, so the values wrap every 256 (i = 256 gives 0, and i
	 * = 200 gives -56). The varied content lets a truncated or shifted file fail the byte
	 * comparison.
	 */
	private final byte[] body = new byte[20000];
	private AccountServer server;
	private HttpServer web;
	private String url;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startApp();
		AppTestSupport.signIn("80000000", "demo00");
		for (int i = 0; i < body.length; i++) body[i] = (byte) i;
		// Port 0 lets the system choose a free port; the URL below is then built from the port
		// actually bound.
		web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/", ex -> {
			boolean found = ex.getRequestURI().getPath().equals("/new.apk");
			// A response length of -1 tells HttpServer there is no body, so the 404 reply sends
			// headers only.
			ex.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			try (OutputStream out = ex.getResponseBody()) {
				if (found) out.write(body);
			}
		});
		web.start();
		url = "http://127.0.0.1:" + web.getAddress().getPort() + "/new.apk";
		APK.delete();
	}

	@After
	public void tearDown() throws Exception {
		web.stop(0);
		server.stop();
		APK.delete();
	}

	private static AlertDialog waitForDialog(final int message) throws Exception {
		final String text = RuntimeEnvironment.getApplication().getString(message);
		AppTestSupport.waitUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			TextView m = d == null ? null : (TextView) d.findViewById(android.R.id.message);
			// The dialog must be showing and its message must equal the text of the given string
			// resource. An older dialog that is still the latest one will not match.
			return d != null && d.isShowing() && m != null && text.equals(m.getText().toString());
		});
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * An install intent is a VIEW of the APK MIME type pointing at the fixed file URI.
	 */
	private static boolean isInstall(Intent it) {
		return it != null && Intent.ACTION_VIEW.equals(it.getAction())
				&& "application/vnd.android.package-archive".equals(it.getType())
				&& "file:///sdcard/obvivia.apk".equals(String.valueOf(it.getData()));
	}

	@Test
	public void mainScreenOffersANewerVersionAndDownloadsIt() throws Exception {
		// The server offers version 9.9.9 with the local download URL, so building SipHome shows
		// the update prompt.
		server.setUpdate("9.9.9", url);
		SipHome home = Robolectric.buildActivity(SipHome.class).setup().get();
		waitForDialog(R.string.dialog_softupdate_notify).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent[] started = new Intent[1];
		// The intent is assigned inside the lambda and kept in the array, because
		// getNextStartedService removes it as it returns it.
		AppTestSupport.waitUntil(() -> (started[0] = shadowOf(home).getNextStartedService()) != null);
		Intent service = started[0];
		assertEquals(Downloader.class.getName(), service.getComponent().getClassName());
		assertEquals(url, service.getDataString());
		// the host runs the started IntentService
		Robolectric.buildIntentService(Downloader.class, service).create().startCommand(0, 1);
		AppTestSupport.waitUntil(() -> isInstall(shadowOf(home).getNextStartedActivity()));
		// The downloaded file must match the served body byte for byte.
		assertArrayEquals(body, Files.readAllBytes(APK.toPath()));

		// the same version, asked from the menu's update screen: "version is current"
		server.setUpdate("1.0.0", null);
		Intent update = AppTestSupport.menu(home, 7);
		// This menu position opens SoftWareUpdateActivity.
		assertEquals(SoftWareUpdateActivity.class.getName(), update.getComponent().getClassName());
		Robolectric.buildActivity(SoftWareUpdateActivity.class, update).setup();
		waitForDialog(R.string.version_top_notify);
	}

	@Test
	public void downloadScreenFillsItsProgressThenInstalls() throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), DownLoad.class).putExtra("website", url);
		DownLoad down = null;
		for (int run = 0; run < 2; run++) { // each download starts from 0
			down = Robolectric.buildActivity(DownLoad.class, it).setup().get();
			View install = down.findViewById(R.id.btnInstall);
			down.findViewById(R.id.btnStartDown).performClick();
			// Visibility of the install button marks the end of the download, so the progress
			// checks run only after that.
			AppTestSupport.waitUntil(() -> install.getVisibility() == View.VISIBLE);
			ProgressBar bar = (ProgressBar) down.findViewById(R.id.progressBar1);
			// Both the maximum and the final progress equal the body length, so the bar counts
			// bytes.
			assertEquals(body.length, bar.getMax());
			assertEquals(body.length, bar.getProgress());
			assertEquals("100%", ((TextView) down.findViewById(R.id.txtProgress)).getText().toString());
			assertArrayEquals(body, Files.readAllBytes(APK.toPath()));
		}
		down.findViewById(R.id.btnInstall).performClick();
		assertTrue(isInstall(shadowOf(down).getNextStartedActivity()));
	}

	@Test
	public void aboutShowsTheVersionAndHelpItsText() throws Exception {
		SipHome home = Robolectric.buildActivity(SipHome.class).setup().get();
		Activity about = Robolectric.buildActivity(AboutActivity.class, AppTestSupport.menu(home, 8)).setup().get();
		String text = ((TextView) about.findViewById(R.id.help_content)).getText().toString();
		// The text is passed as the assertion message, so a failure shows what the screen actually
		// said.
		assertTrue(text, text.startsWith("CalleTec v1.0.0"));
		Activity help = Robolectric.buildActivity(HelperAcitivity.class, AppTestSupport.menu(home, 9)).setup().get();
		assertEquals(help.getString(R.string.system_help_content),
				((TextView) help.findViewById(R.id.help_content)).getText().toString());
	}

	@Test
	public void aFailedDownloadShowsTheFailureDialog() throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), DownLoad.class)
				.putExtra("website", url.replace("new.apk", "missing.apk"));
		DownLoad down = Robolectric.buildActivity(DownLoad.class, it).setup().get();
		down.findViewById(R.id.btnStartDown).performClick();
		// A 404 for missing.apk leads to the failure dialog, and confirming it finishes the screen
		// once the looper has been idled.
		waitForDialog(R.string.service_update_error_notify).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(down.isFinishing());
		// No file is left behind, because setUp deleted it and the failed download did not create
		// it.
		assertFalse(APK.exists());
	}
}
