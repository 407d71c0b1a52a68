package com.lanravik.test;

import com.lanravik.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * What the app's job tests share: the stand-in server on 127.0.0.1:18080 (where the app's base
 * URLs point) for the test class, and a new process of the app for each test.
 */
public abstract class AppTest {
	protected static StubServer server;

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
		Screens.freshProcess();
	}
}
