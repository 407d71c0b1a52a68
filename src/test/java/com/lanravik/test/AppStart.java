/*
 * Walks the app from its launcher for at most ten screens, printing each screen's class name and
 * the texts Screens.texts finds on it. It does not extend AppTest, so it starts and stops its own
 * StubServer on port 18080. When Screens.next finds nothing started within 5 s it throws an
 * AssertionError, which ends the walk instead of failing the test.
 */
package com.lanravik.test;

import android.app.Activity;
import android.content.Intent;

import com.lanravik.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): runs the app from its launcher under Robolectric with the stand-in server
 * on 127.0.0.1:18080 and prints each screen it reaches. Left out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void run() throws Exception {
		StubServer server = StubServer.start(18080);
		try {
			android.content.Context app = RuntimeEnvironment.getApplication();
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity screen = Screens.open(launch);
			for (int i = 0; i < 10 && screen != null; i++) {
				System.out.println("SCREEN " + screen.getClass().getName() + " " + Screens.texts(screen));
				try {
					screen = Screens.next(screen, 5000);
				} catch (AssertionError nothingStarted) {
					screen = null;
				}
			}
		} finally {
			server.stop();
		}
	}
}
