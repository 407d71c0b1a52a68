/*
 * Checks the launch path: the package's launch intent must open StartActivity, and within 5 s of
 * looper pumping the splash must start LoginAct and be finishing.
 */
package com.lanravik.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.lanravik.views.LoginAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts from its launcher; with no saved login the splash leads to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsLoginScreenWithoutSavedLogin() {
		android.content.Context app = RuntimeEnvironment.getApplication();
		// Resolved from the manifest's launcher activity; it is null if there is none, and open
		// would then fail.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Screens.open(launch);
		assertEquals("com.lanravik.views.StartActivity", splash.getClass().getName());

		Activity login = Screens.next(splash, 5000);
		assertTrue(login instanceof LoginAct);
		assertTrue(splash.isFinishing());
	}
}
