/*
 * Base for the job tests. One StubServer on port 18080 is started before a test class's tests and
 * stopped after them, and Screens.freshProcess runs before each test. Subclasses reach
 * MainActivity through the real splash and login screens with signIn, set up accounts with
 * newAccount, and send raw form requests to the same server with post. newAccount numbers come
 * from a static counter that runs on across test classes in one JVM, so each call gets a new phone
 * number.
 */
package com.lanravik.test;

import android.app.Activity;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.stubserver.StubServer;
import com.lanravik.views.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

/**
 * What the app's job tests share: the stand-in server on 127.0.0.1:18080 (where the app's base
 * URLs point) for the test class, and a new process of the app for each test.
 */
public abstract class AppTest {
	/**
	 * Not final, so a test that stops the server can start a new one and store it here; stopServer
	 * then stops that instance.
	 */
	protected static StubServer server;
	/**
	 * Next suffix for newAccount; 1 formats as 13700000001.
	 */
	private static int nextPhone = 1;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start(18080);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void newProcess() throws Exception {
		// JUnit runs this before any @Before method of a subclass.
		Screens.freshProcess();
	}

	/**
	 * Starts the app from its launcher and signs in with the phone (password 123456) on the login
	 * screen, unless the splash signs in by itself from the saved login; returns the main frame.
	 */
	protected static MainActivity signIn(String phone) {
		Context app = RuntimeEnvironment.getApplication();
		Activity splash = Screens.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// The splash opens MainActivity when a saved login works, otherwise the login screen.
		Activity login = Screens.next(splash, 5000);
		if (login instanceof MainActivity) {
			return (MainActivity) login;
		}
		((EditText) login.findViewById(R.id.et_account)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		((CheckBox) login.findViewById(R.id.checkbox_agreement)).setChecked(true);
		login.findViewById(R.id.btn_login).performClick();
		return (MainActivity) Screens.next(login, 10000);
	}

	/** Signs in as the seed user (13800000000). */
	protected static MainActivity signIn() {
		return signIn("13800000000");
	}

	/** Registers a new account on the server (password 123456), bound to the terminal with that QR text if given; returns its phone. */
	protected static String newAccount(String terminalSn) {
		// %08d pads to eight digits, so the number is always 11 digits long; the twelfth call
		// gives 13700000012.
		String phone = String.format("137%08d", nextPhone++);
		post("tsi/api/userInfo/getMbValidCode", "mobileNo", phone, "type", "0");
		String reply = post("tsi/api/userInfo/registUser", "mobileNo", phone, "passWord", "123456",
				"validCode", server.lastCode(phone));
		// Keeps the digits after "userId":, quoted or not. If the reply has no such field,
		// replaceAll leaves the whole reply unchanged.
		String userId = reply.replaceAll(".*\"userId\":\"?(\\d+).*", "$1");
		if (terminalSn != null) {
			// The terminal is bound by its QR text and the user id just parsed.
			post("tsi/api/userTiminalApi/bindClbTiminalByQRcode", "userId", userId, "sn", terminalSn);
		}
		return phone;
	}

	/**
	 * A form post straight to the stand-in server, as another client would (setting up accounts,
	 * reading back what it stored); path is below the server's root. Returns the reply.
	 */
	protected static String post(String path, String... kv) {
		try {
			StringBuilder body = new StringBuilder();
			// Arguments alternate key then value; only the values are URL-encoded as UTF-8.
			for (int i = 0; i < kv.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/" + path).openConnection();
			// Enabling output turns the request into a POST with a body.
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			}
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			try (InputStream in = c.getInputStream()) {
				byte[] buf = new byte[4096];
				// The loop stops when read returns -1 at end of stream, or 0.
				for (int n; (n = in.read(buf)) > 0; ) {
					text.write(buf, 0, n);
				}
			}
			return text.toString("UTF-8");
		} catch (Exception e) {
			// Any failure, including an error status that makes getInputStream throw, fails the
			// calling test.
			throw new AssertionError(e);
		}
	}
}
