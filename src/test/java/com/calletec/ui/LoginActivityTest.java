package com.calletec.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.calletec.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private AccountServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startApp();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	private LoginActivity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.obvivia");
		return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
	}

	@Test
	public void firstStartShowsTheAgreementAndCancelCloses() {
		LoginActivity activity = launch();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		assertTrue(text.length() > 0 && !text.contains("$"));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
