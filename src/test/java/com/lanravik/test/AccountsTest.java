/*
 * Drives the account screens under Robolectric from the app's launcher, against the StubServer
 * that AppTest starts on port 18080. Each test checks both which screen opens and what DataMgr
 * saves. Every test begins in a fresh process set up by AppTest and reaches the login screen
 * through the splash. Private helpers type into fields, click, then poll with Screens.until for
 * the next started activity or a toast, because server replies arrive asynchronously. Accounts and
 * SMS codes are set up or read with AppTest.post and server.lastCode, so a test can act as a
 * second client.
 */
package com.lanravik.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lanravik.data.DataMgr;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.stubserver.StubServer;
import com.lanravik.views.AgreenmentActivity;
import com.lanravik.views.CompleteCarInfoActivity;
import com.lanravik.views.FindPasswordActivity;
import com.lanravik.views.LoginAct;
import com.lanravik.views.MainActivity;
import com.lanravik.views.PersonalInofActivity;
import com.lanravik.views.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Accounts: password login, auto-login, register, find password, terms, third-party
 * login and the exit prompt, through the screens as the app joins them, against the stand-in
 * back end.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends AppTest {
	/**
	 * The seed account on the server; the assertions expect its user id to be "10000".
	 */
	private static final String PHONE = "13800000000";
	private static final String PASSWORD = "123456";

	@Test
	public void passwordLoginSavesTheLoginAndOpensMain() {
		LoginAct login = loginScreen();
		Intent next = login(login, PHONE, PASSWORD);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		// A successful login stores the phone and the password, plus the server's user id.
		assertEquals(PHONE, DataMgr.getIns().readLoginIdFromXml());
		assertEquals(PASSWORD, DataMgr.getIns().readLoginPwdFromXml());
		assertEquals("10000", DataMgr.getIns().readUserIdFromXml());
	}

	@Test
	public void nextStartLogsInFromTheSplash() throws Exception {
		login(loginScreen(), PHONE, PASSWORD);
		// Runs the per-test setup again to begin a new app process, so the splash that follows has
		// to log in from the login saved above.
		newProcess();
		Activity splash = Screens.open(launcher());
		Intent next = started(splash, 5000);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The static DataMgr.mUserID is checked, so the splash must have loaded the id into
		// memory, not only stored it.
		assertEquals("10000", DataMgr.mUserID);
	}

	@Test
	public void registerWithTheSmsCodeOpensPersonalInfo() {
		String phone = "13911112222";
		LoginAct login = loginScreen();
		login.findViewById(R.id.tv_register).performClick();
		// Screens.next gives the activity started from login within 2 s.
		Activity register = Screens.next(login, 2000);
		assertTrue(register instanceof RegisterActivity);
		assertEquals("注册", text(register, R.id.tv_register));

		// sendCode returns the code the server recorded for this phone, which is typed in as a
		// user would read it from the SMS.
		String code = sendCode(register, R.id.register_phoneNumber, phone);
		type(register, R.id.register_captcha, code);
		type(register, R.id.register_pwd, "abc123");
		register.findViewById(R.id.btn_register).performClick();
		Intent next = started(register, 5000);
		assertEquals(PersonalInofActivity.class.getName(), next.getComponent().getClassName());
		String userId = DataMgr.getIns().readUserIdFromXml();
		// The register screen saves a non-empty user id before moving on.
		assertTrue(userId.length() > 0);

		// the path ends on CompleteCarInfoActivity (the onboarding screens between), which logs the new
		// account in: only it opens the main screen, and the login it saves stays
		Activity complete = Screens.open(new Intent(register, CompleteCarInfoActivity.class));
		// Skip on the onboarding screen is what leads to main.
		complete.findViewById(R.id.tv_skip).performClick();
		next = started(complete, 5000);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Nothing was started from the login screen, so only the onboarding screen opened main.
		assertNull(shadowOf(login).getNextStartedActivity());
		// The saved login id is the user id, not the phone number.
		assertEquals(userId, DataMgr.getIns().readLoginIdFromXml());
		assertEquals("abc123", DataMgr.getIns().readLoginPwdFromXml());
	}

	@Test
	public void findPasswordResetsIt() throws Exception {
		String phone = "13922223333";
		// The account is made directly on the server with the old password, so the test controls
		// the starting state.
		account(phone, "old123");
		LoginAct login = loginScreen();
		login.findViewById(R.id.tv_findPwd).performClick();
		Activity find = Screens.next(login, 2000);
		assertTrue(find instanceof FindPasswordActivity);

		String code = sendCode(find, R.id.forgetpwd_phoneNumber, phone);
		type(find, R.id.forgetpwd_captcha, code);
		type(find, R.id.et_set_pwd, "new123");
		find.findViewById(R.id.btn_next).performClick();
		// waitToast resets the toast record after the click, so it waits for a success toast that
		// arrives later, with the server's reply.
		waitToast(find.getString(R.string.resetpwd_modify_succeed));
		assertTrue(find.isFinishing());

		// The old password must now be refused with the password-error toast.
		login(login, phone, "old123");
		assertEquals(login.getString(R.string.login_pswd_error), ShadowToast.getTextOfLatestToast());
		Intent next = login(login, phone, "new123");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void termsShowTheServersText() {
		LoginAct login = loginScreen();
		login.findViewById(R.id.tv_agreement).performClick();
		final Activity terms = Screens.next(login, 2000);
		assertTrue(terms instanceof AgreenmentActivity);
		// The terms text is fetched after the screen opens, so the test waits until the view holds
		// any text.
		Screens.until("the terms", 5000, new Screens.Condition() {
			@Override
			public boolean holds() {
				return text(terms, R.id.tv_protocol_text).length() > 0;
			}
		});
		assertTrue(text(terms, R.id.tv_protocol_text).startsWith("智能盒子用户服务条款"));
	}

	@Test
	public void thirdPartyLoginBindsANewIdentityThenOpensMain() {
		LoginAct login = loginScreen();
		// The first third-party button gives an identity the server does not know yet, so a bind
		// screen opens.
		login.findViewById(R.id.img_qq).performClick();
		Activity bind = Screens.next(login, 5000);
		assertTrue(bind instanceof RegisterActivity);
		assertEquals("手机号绑定", text(bind, R.id.tv_register));

		String code = sendCode(bind, R.id.register_phoneNumber, "13933334444");
		type(bind, R.id.register_captcha, code);
		type(bind, R.id.register_pwd, "qq1234");
		bind.findViewById(R.id.btn_register).performClick();
		Intent next = started(bind, 5000);
		assertEquals(CompleteCarInfoActivity.class.getName(), next.getComponent().getClassName());
		// The onboarding intent must carry BACK_MAINACTIVITY set to true after binding.
		assertTrue(next.getBooleanExtra("BACK_MAINACTIVITY", false));

		// the same QQ account again: now known, with a phone
		login = loginScreen();
		login.findViewById(R.id.img_qq).performClick();
		// Now the identity is known and has a phone, so login goes straight to main with no bind
		// step.
		next = started(login, 5000);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		// WeChat and Weibo hand their own identities: new ones, led to bind a phone
		for (int platform : new int[] {R.id.img_weixin, R.id.img_weibo}) {
			login = loginScreen();
			login.findViewById(platform).performClick();
			// Each of the other two platforms gives a new identity and must lead to the register
			// screen in bind mode.
			assertTrue(Screens.next(login, 5000) instanceof RegisterActivity);
		}
	}

	@Test
	public void backOnSplashOrMainAsksThenExits() {
		Activity splash = Screens.open(launcher());
		// Exits during the splash delay, before the splash has moved on to login.
		confirmExit(splash);
		// the login screen the splash was about to open stays closed
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertNull(shadowOf(splash).getNextStartedActivity());

		// login returns the main-screen intent, which Screens.open then starts.
		Activity main = Screens.open(login(loginScreen(), PHONE, PASSWORD));
		confirmExit(main);
	}

	/** Back, the exit prompt, its confirm: the screen closes. */
	private static void confirmExit(Activity screen) {
		// onKeyDown is called directly with a Back down event instead of dispatching a key press
		// through the window.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The most recently shown dialog is expected to be the exit prompt.
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.custom_dialog_exit_msg), shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the work posted by the click run before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void loginRefusesWhatTheCodeRefuses() {
		LoginAct login = loginScreen();
		CheckBox agreement = (CheckBox) login.findViewById(R.id.checkbox_agreement);
		agreement.setChecked(false);
		// The checks run in this order: the agreement box, then empty fields, then the network.
		// clickLogin returns the toast shown during the click itself.
		assertEquals(login.getString(R.string.tips_agreement_check), clickLogin(login, PHONE, PASSWORD));
		agreement.setChecked(true);
		assertEquals(login.getString(R.string.cannot_null), clickLogin(login, "", ""));
		assertEquals(login.getString(R.string.logid_cannot_null), clickLogin(login, "", PASSWORD));
		assertEquals(login.getString(R.string.password_cannot_null), clickLogin(login, PHONE, ""));

		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network makes the app see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(login.getString(R.string.network_not_connect), clickLogin(login, PHONE, PASSWORD));
		// Restores a connected Wi-Fi network so that the remaining logins reach the server.
		shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				android.net.NetworkInfo.State.CONNECTED));

		login(login, PHONE, "wrong1");
		assertEquals(login.getString(R.string.login_pswd_error), ShadowToast.getTextOfLatestToast());

		// With the server stopped the request fails, and the login_fail toast is expected. finally
		// restarts the server on the same port and stores it in the shared field, so the later
		// tests in this class and AppTest.stopServer still have a running server.
		server.stop();
		try {
			login(login, PHONE, PASSWORD);
			assertEquals(login.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
		} finally {
			try {
				server = StubServer.start(18080);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
	}

	@Test
	public void registerRefusesBadNumbersPasswordsAndCodes() throws Exception {
		LoginAct login = loginScreen();
		login.findViewById(R.id.tv_register).performClick();
		Activity register = Screens.next(login, 2000);

		// Seven digits: the number is refused before any code is requested.
		type(register, R.id.register_phoneNumber, "1391111");
		register.findViewById(R.id.tv_sendCaptcha).performClick();
		assertEquals(register.getString(R.string.phoone_reg_phone_number_error), ShadowToast.getTextOfLatestToast());

		String code = sendCode(register, R.id.register_phoneNumber, "13944445555");
		// The typed code always differs from the one sent: "000000" unless the sent code is
		// "000000", and then "111111".
		type(register, R.id.register_captcha, code.equals("000000") ? "111111" : "000000");
		type(register, R.id.register_pwd, "abc");
		register.findViewById(R.id.btn_register).performClick();
		// A three-character password is refused on the screen before the server is asked.
		assertEquals(register.getString(R.string.main_pwd_length_limit), ShadowToast.getTextOfLatestToast());
		type(register, R.id.register_pwd, "abc123");
		register.findViewById(R.id.btn_register).performClick();
		waitToast(register.getString(R.string.captcha_error));

		// The seed phone is already registered, so the server's reply gives the phone error toast.
		type(register, R.id.register_phoneNumber, PHONE);
		register.findViewById(R.id.btn_register).performClick();
		waitToast(register.getString(R.string.phone_num_error));
	}

	// ---------------------------------------------------------------- helpers

	private static Intent launcher() {
		Context app = RuntimeEnvironment.getApplication();
		// Gives the same intent a tap on the launcher icon starts.
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/** From the start with no saved login to the login screen. */
	private static LoginAct loginScreen() {
		Activity splash = Screens.open(launcher());
		// The cast fails if a saved login sends the splash to main instead of login.
		return (LoginAct) Screens.next(splash, 5000);
	}

	/** Logs in on the login screen; gives the screen it opens, or null after a refusal. */
	private static Intent login(final LoginAct login, String account, String pwd) {
		// The toast record and the started-activity queue are both cleared first, so only the
		// outcome of this click is seen. The wait ends on whichever comes first.
		ShadowToast.reset();
		shadowOf(login).clearNextStartedActivities();
		type(login, R.id.et_account, account);
		type(login, R.id.et_password, pwd);
		login.findViewById(R.id.btn_login).performClick();
		final Intent[] next = new Intent[1];
		Screens.until("the login answer", 5000, new Screens.Condition() {
			@Override
			public boolean holds() {
				// getNextStartedActivity consumes the entry, so it is kept in the array for the
				// return.
				next[0] = shadowOf(login).getNextStartedActivity();
				return next[0] != null || ShadowToast.getTextOfLatestToast() != null;
			}
		});
		// null means a toast ended the wait, that is, a refusal.
		return next[0];
	}

	/** Clicks login and gives the toast it shows at once. */
	private static String clickLogin(LoginAct login, String account, String pwd) {
		ShadowToast.reset();
		type(login, R.id.et_account, account);
		type(login, R.id.et_password, pwd);
		login.findViewById(R.id.btn_login).performClick();
		// Nothing is awaited: these toasts come from checks inside the click handler.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Asks for a code for the phone; checks the countdown shows and gives the code the SMS sent. */
	private static String sendCode(Activity screen, int phoneField, final String phone) {
		type(screen, phoneField, phone);
		screen.findViewById(R.id.tv_sendCaptcha).performClick();
		// At the click, the send button hides and the countdown shows.
		assertEquals(View.GONE, screen.findViewById(R.id.tv_sendCaptcha).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_time_show).getVisibility());
		final TextView countdown = (TextView) screen.findViewById(R.id.tv_time_show);
		Screens.until("the SMS and the countdown", 5000, new Screens.Condition() {
			@Override
			public boolean holds() {
				// Done once the server has recorded a code and the countdown reads between 50 and
				// 59 seconds.
				return server.lastCode(phone) != null && countdown.getText().toString().matches("5\\d秒");
			}
		});
		return server.lastCode(phone);
	}

	private static Intent started(final Activity from, long ms) {
		final Intent[] next = new Intent[1];
		Screens.until("a screen started by " + from.getClass().getSimpleName(), ms, new Screens.Condition() {
			@Override
			public boolean holds() {
				// Consumes the next started intent from the queue, so a later call sees only newer
				// ones.
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	private static void waitToast(final String text) {
		// Clears earlier toasts so that only a toast shown during the wait can match.
		ShadowToast.reset();
		Screens.until("toast " + text, 5000, new Screens.Condition() {
			@Override
			public boolean holds() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** An account made on the server, as the register screen makes one. */
	private static void account(String phone, String pwd) {
		// The same two requests the register screen makes: ask for a type "0" code, then register
		// with the code the server recorded.
		post("tsi/api/userInfo/getMbValidCode", "mobileNo", phone, "type", "0");
		post("tsi/api/userInfo/registUser", "mobileNo", phone, "passWord", pwd, "validCode", server.lastCode(phone), "appType", "2");
	}
}
