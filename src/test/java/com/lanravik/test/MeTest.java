/*
 * Robolectric tests that drive the Me tab through the app's real screens and then check both the
 * screen and the server's stored record, which they fetch directly with post. Each test signs in
 * from the launcher: splash, then login, then a main frame built under an ActivityController.
 * Frames built this way are kept in mains and torn down after the test. Tests that change account
 * data sign in to a fresh account from newAccount, so the seed account's data is left alone.
 * Screens are reached by clicking rows and waiting for the next activity, and results are handed
 * back with returnResult.
 */
package com.lanravik.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lanravik.data.DataMgr;
import com.lanravik.imhereobdsmartbox.RescusStatueService;
import com.lanravik.imhereobd.ScanLife.CaptureActivity;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.me.views.AboutActivity;
import com.lanravik.me.views.CarInfoActivity;
import com.lanravik.me.views.ChangeNicknameActivity;
import com.lanravik.me.views.EmergencyPhoneActivity;
import com.lanravik.me.views.FeedbackActivity;
import com.lanravik.me.views.MainFrameLayout;
import com.lanravik.me.views.My4sServiceActivity;
import com.lanravik.me.views.MyDeviceActivity;
import com.lanravik.me.views.NewMsgSoundActivity;
import com.lanravik.me.views.RelevanceSocialActivity;
import com.lanravik.me.views.SetPassword;
import com.lanravik.me.views.SetUserIdActivity;
import com.lanravik.me.views.SettingActivity;
import com.lanravik.me.views.UnbindPhoneActivity;
import com.lanravik.me.views.UpdateMobileNoActivity;
import com.lanravik.me.views.UserInfoActivity;
import com.lanravik.me.views.WarningActivity;
import com.lanravik.me.views.WarningDataActivity;
import com.lanravik.me.views.WarningTimeActivity;
import com.lanravik.smartboxhost.ChooseTimeForHourAndMinDialog;
import com.lanravik.views.ChooseDateActivity;
import com.lanravik.views.LoginAct;
import com.lanravik.views.MainActivity;
import com.lanravik.views.ViewMgr;
import com.lanravik.views.WaitingProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The Me tab: profile, car, device, 4S shop, settings, alarm schedule, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MeTest extends AppTest {

	// ------------------------------------------------------------ helpers

	private static String str(int id) {
		// Resolves through the application context, so expected toast and label texts can be built
		// when no activity is at hand.
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Raw JSON text of the user's server record; tests search it with contains for fragments such
	 * as "\"sex\":\"0\"", so a change in the reply's key order or spacing breaks those checks.
	 */
	private static String userInfo(String userId) {
		return post("tsi/api/userInfo/getUserInfo", "userId", userId);
	}

	/** A fresh start of the app: the statics a new process would not have. */
	@Before
	public void freshProcess() throws Exception {
		// WaitingProgressDialog keeps a static instance, and statics can outlive a test; nulling
		// it by reflection makes the next screen build its own dialog.
		Field dialog = WaitingProgressDialog.class.getDeclaredField("sInstance");
		dialog.setAccessible(true);
		dialog.set(null, null);
		// The count goes back to zero along with the instance, so the two start out agreeing, as
		// in a new process; setInt requires the field to be an int.
		Field references = WaitingProgressDialog.class.getDeclaredField("mReference");
		references.setAccessible(true);
		references.setInt(null, 0);
	}

	/** The main frames a test opened: closed after it, so their timers and registrations end with it. */
	private final List<ActivityController<MainActivity>> mains = new ArrayList<ActivityController<MainActivity>>();

	/**
	 * Two passes. Frames already finishing (after logout or a password change, say) are destroyed
	 * at once. Then about a second passes so the other frames' pending requests can answer, and
	 * any frame not yet destroyed is closed.
	 */
	@After
	public void closeMainFrames() {
		// a finished one is gone at once, as on a phone; the others' own requests answer first
		for (ActivityController<MainActivity> c : mains) {
			// Only frames the app itself finished are destroyed in this first pass.
			if (c.get().isFinishing()) {
				c.pause().stop().destroy();
			}
		}
		// The one-second deadline sits inside the 2000 ms bound given to until, so the wait ends
		// on time rather than timing out.
		final long end = System.currentTimeMillis() + 1000;
		Screens.until("the main frame's requests", 2000, () -> System.currentTimeMillis() > end);
		for (ActivityController<MainActivity> c : mains) {
			// Skips frames the first pass already destroyed, so each controller is driven through
			// destroy at most once.
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
	}

	/**
	 * setup runs create, start, resume and visible; adding the controller to mains is what lets
	 * closeMainFrames destroy the frame after the test.
	 */
	private MainActivity mainFrame(Intent intent) {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
		mains.add(c);
		return c.get();
	}

	/** The intent of the next activity the screen starts. */
	private static Intent started(Activity from, long ms) {
		// A one-element array lets the lambda store the intent it found, because a lambda can only
		// capture effectively final locals. getNextStartedActivity consumes each intent it
		// returns, so the one found is kept here rather than asked for again.
		final Intent[] next = new Intent[1];
		Screens.until("a screen started by " + from.getClass().getSimpleName(), ms,
				() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Signs in from the launcher's login screen and returns the main frame. */
	private MainActivity signIn(String phone, String password) {
		// The launcher intent comes from the package manager, so sign-in starts at the same screen
		// the phone's launcher opens.
		Context app = RuntimeEnvironment.getApplication();
		Activity splash = Screens.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// The splash must start the login screen within 5 s; its intent is then opened as a real
		// activity.
		Activity login = Screens.open(started(splash, 5000));
		// The main frame's intent from the login is built through mainFrame, not Screens.open, so
		// it is tracked and closed after the test.
		return mainFrame(login(login, phone, password));
	}

	/** Signs in on the login screen; the intent it then starts. */
	private static Intent login(Activity login, String phone, String password) {
		((EditText) login.findViewById(R.id.et_account)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		((CheckBox) login.findViewById(R.id.checkbox_agreement)).setChecked(true);
		// The login goes to the server, so the wait for the started screen is 10 s rather than the
		// usual few.
		login.findViewById(R.id.btn_login).performClick();
		return started(login, 10000);
	}

	/** The main frame on the 我 tab. */
	private MainActivity meTab(String phone) {
		// Every meTab sign-in uses this one password, so an account handed to it must have been
		// created with it.
		MainActivity main = signIn(phone, "123456");
		// Index 3 is the fourth tab, 我.
		main.mTabHost.setCurrentTab(3);
		// The tab's fragment inflates after the switch, so the device row can still be missing
		// right after setCurrentTab.
		Screens.until("the Me tab", 3000, () -> main.findViewById(R.id.me_my_device) != null);
		return main;
	}

	/**
	 * Clicks a row and waits up to 5 s for the activity it starts; fails if none appears.
	 */
	private static Activity open(Activity from, int rowId) {
		from.findViewById(rowId).performClick();
		return Screens.next(from, 5000);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Allows 8 s, since most of these toasts follow a server reply.
	 */
	private static void waitToast(String expected) {
		// shown at all: the car info the app fetches again after some changes toasts its cache too
		Screens.until("toast " + expected, 8000, () -> ShadowToast.showedToast(expected));
	}

	/**
	 * The screens finish only after their server call answers, so this polls for up to 8 s instead
	 * of checking once.
	 */
	private static void waitFinish(Activity a) {
		Screens.until(a.getClass().getSimpleName() + " to finish", 8000, a::isFinishing);
	}

	/** The newest shown dialog of the type. */
	@SuppressWarnings("unchecked")
	private static <T extends Dialog> T dialog(Class<T> type) {
		// Searches from the newest shown dialog back, returning the first of the type that is
		// still showing, so a dismissed dialog of the same type is passed over. With none, it
		// fails the test.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) {
				return (T) shown.get(i);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	/**
	 * Fails when no alert dialog has been shown; otherwise presses its positive button.
	 */
	private static void confirm() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(d);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The condition holds at once, so this only gives Screens.until one pass within its 200 ms
		// bound.
		Screens.until("idle", 200, () -> true);
	}

	/**
	 * The date must be "yyyy-MM-dd": "2016-03-08" gives year 2016, month 3 and day 8. parseInt
	 * drops the leading zeros, and the month goes in as written, one-based. Afterwards true_but
	 * confirms the pick.
	 */
	private static void pickDate(String date) {
		ChooseDateActivity d = dialog(ChooseDateActivity.class);
		String[] p = date.split("-");
		d.setCurrentYear(Integer.parseInt(p[0]));
		d.setCurrentMonth(Integer.parseInt(p[1]));
		d.setCurrentDay(Integer.parseInt(p[2]));
		d.findViewById(R.id.true_but).performClick();
	}

	/**
	 * Today shifted by offset days in the default locale and time zone, e.g. day(-1) is yesterday
	 * and day(5) five days ahead.
	 */
	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	// ------------------------------------------------------------ the jobs

	@Test
	public void meTabShowsUserAndServiceRows() {
		// The seed account: its name, id and terminal services are checked below.
		MainActivity main = meTab("13800000000");
		assertEquals("演示用户", text(main, R.id.me_name));
		// The seed user's id is shown in the id field while no alias is set.
		assertEquals("10000", text(main, R.id.me_id));
		// no picture of its own yet: none is fetched
		assertFalse(str(R.string.download_headimg_failed).equals(ShadowToast.getTextOfLatestToast()));
		// terminal 900001 has services 5 (points) and 6 (start warning)
		assertEquals(View.VISIBLE, main.findViewById(R.id.me_integral_item).getVisibility());
		// Both service rows show because the seed terminal lists services 5 and 6.
		assertEquals(View.VISIBLE, main.findViewById(R.id.me_startwarning).getVisibility());
		// The profile row opens the profile hub.
		assertTrue(open(main, R.id.me_person_item) instanceof UserInfoActivity);
	}

	@Test
	public void meTabRowsFollowDeviceTypeWithoutServices() {
		// terminal 900003: type 64, no service list
		MainActivity main = meTab(newAccount("LRV-OBD-900003"));
		// With no service list, the terminal's type alone decides the rows, and type 64 still
		// shows both.
		assertEquals(View.VISIBLE, main.findViewById(R.id.me_integral_item).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.me_startwarning).getVisibility());
	}

	@Test
	public void deviceRowShowsTerminalAndUnbindsIt() {
		// A fresh account bound to terminal code LRV-OBD-900002, so unbinding it leaves the seed
		// terminal alone.
		MainActivity main = meTab(newAccount("LRV-OBD-900002"));
		Activity device = open(main, R.id.me_my_device);
		assertTrue(device instanceof MyDeviceActivity);
		// Type and number come from the server's terminal record, e.g. OBD900002 for the code
		// ending 900002.
		assertEquals("022", text(device, R.id.tv_device_type));
		assertEquals("OBD900002", text(device, R.id.tv_device_no));
		device.findViewById(R.id.tv_unbind).performClick();
		confirm();
		waitFinish(device);
		// After unbinding, the locally stored terminal id is the empty string, not a missing
		// value.
		assertEquals("", DataMgr.getIns().readTiminalUserId2Xml());
		// Losing the terminal hides the start-warning row on the tab that is still open.
		assertEquals(View.GONE, main.findViewById(R.id.me_startwarning).getVisibility());
		// The server keeps the user but with an empty terminal array.
		assertTrue(userInfo(DataMgr.getIns().getUserId()).contains("\"timinalInfo\":[]"));
		// With no terminal, the device row opens the scanner instead of the device screen.
		assertTrue(open(main, R.id.me_my_device) instanceof CaptureActivity);
		// no terminal, no 4S shop
		Activity shop = open(main, R.id.me_4sshop_item);
		// A fixed wait of about 1.5 s: the check is that the shop name stays empty, so there is no
		// text to wait for.
		final long end = System.currentTimeMillis() + 1500;
		Screens.until("a moment", 3000, () -> System.currentTimeMillis() > end);
		assertEquals("", text(shop, R.id.shop_name));
	}

	@Test
	public void carInfoEditsAndSavesTheCar() {
		// A fresh account with no terminal, so saving the car changes only this user's record.
		MainActivity main = meTab(newAccount(null));
		String userId = DataMgr.getIns().getUserId();
		// The car is stored on the server before the screen opens, so what the screen shows can
		// only have come from the server.
		post("tsi/api/userCarInfo/updateUserCarInfo", "userId", userId, "carId", "10101", "carNumber", "沪A12345",
				"purchaseTime", "2015-06-01", "insureTime", "2016-06-01");
		Activity car = open(main, R.id.me_car_item);
		// The stored plate "沪A12345" is split: the province goes to the button and the rest,
		// "A12345", to the number field.
		Screens.until("the car from the server", 5000, () -> "A12345".equals(text(car, R.id.tv_car_number)));
		assertEquals("沪", text(car, R.id.bt_select_plateNo));
		assertEquals("2015-06-01", text(car, R.id.tv_buy_date));
		assertFalse(text(car, R.id.tv_car_type).isEmpty());
		car.findViewById(R.id.lly_select_cartype).performClick();
		// The car type row starts MainFrameLayout; started consumes that intent, so the screen is
		// never opened.
		assertEquals(MainFrameLayout.class.getName(), started(car, 2000).getComponent().getClassName());

		car.findViewById(R.id.bt_select_plateNo).performClick();
		Activity provinces = Screens.next(car, 3000);
		android.widget.GridView grid = (android.widget.GridView) provinces.findViewById(R.id.gridView);
		// Grid item 25 is the province the next assertion expects, 粤; the view argument is null,
		// so the grid's item click listener is what acts.
		grid.performItemClick(null, 25, 25);
		// the grid brings the car screen back to the top with the province
		org.robolectric.shadows.ShadowInstrumentation.getInstrumentation()
				.callActivityOnNewIntent(car, started(provinces, 2000));
		// The grid's reply is delivered through onNewIntent, which sets the province button.
		assertEquals("粤", text(car, R.id.bt_select_plateNo));
		type(car, R.id.tv_car_number, "B54321");
		car.findViewById(R.id.lly_buy_car).performClick();
		// the dialog opens on the stored date
		assertEquals(2015, ((com.lanravik.smartboxhost.NumberPicker) dialog(ChooseDateActivity.class).findViewById(R.id.year_picker)).getValue());
		pickDate("2016-03-08");
		assertEquals("2016-03-08", text(car, R.id.tv_buy_date));
		car.findViewById(R.id.btn_save).performClick();
		waitToast(str(R.string.update_carinfo_success_tips));
		waitFinish(car);
		String stored = post("tsi/api/userCarInfo/getUserCarInfo", "userId", userId);
		// The server joins province and number again, so "粤B54321" proves both edits were saved.
		assertTrue(stored, stored.contains("粤B54321") && stored.contains("2016-03-08"));

		// opened again, it shows the cache at once
		Activity again = Screens.open(new Intent(main, CarInfoActivity.class));
		assertEquals("B54321", text(again, R.id.tv_car_number));
	}

	@Test
	public void carInfoRefusesFutureDatesAndBadPlates() {
		// Read-only checks on the seed account's car; nothing here is saved.
		MainActivity main = meTab("13800000000");
		Activity car = open(main, R.id.me_car_item);
		Screens.until("the car", 5000, () -> !text(car, R.id.tv_buy_date).isEmpty());
		car.findViewById(R.id.lly_insure_car).performClick();
		// Two days ahead is refused for the insurance date with a toast.
		pickDate(day(2));
		assertEquals(str(R.string.in_time_today), ShadowToast.getTextOfLatestToast());
		// The refused dialog stays open, so it is dismissed before the next step.
		dialog(ChooseDateActivity.class).dismiss();
		// A two-character plate number fails the plate check on save.
		type(car, R.id.tv_car_number, "12");
		car.findViewById(R.id.btn_save).performClick();
		assertEquals(str(R.string.please_set_car_number_right), ShadowToast.getTextOfLatestToast());
		// A refused save leaves the screen open.
		assertFalse(car.isFinishing());
	}

	@Test
	public void profileHubEditsNicknameSexAndEmergencyPhone() {
		// A fresh account, so the profile fields can be changed and read back from the server.
		MainActivity main = meTab(newAccount(null));
		String userId = DataMgr.getIns().getUserId();
		Activity hub = open(main, R.id.me_person_item);

		Activity nick = open(hub, R.id.more_acount_update_nikename);
		assertTrue(nick instanceof ChangeNicknameActivity);
		type(nick, R.id.more_name_input, "小王开车");
		nick.findViewById(R.id.more_name_save).performClick();
		waitFinish(nick);

		Activity emergency = open(hub, R.id.set_urgency_phone);
		assertTrue(emergency instanceof EmergencyPhoneActivity);
		type(emergency, R.id.et_phone_number_input, "13911112222");
		emergency.findViewById(R.id.btn_ok).performClick();
		waitFinish(emergency);

		hub.findViewById(R.id.more_acount_update_sex).performClick();
		// Item 1 shows 女 but is stored on the server as sex "0"; item 0 is stored as "1".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("女", text(hub, R.id.set_acount_sex));
		hub.findViewById(R.id.action_bar_left_button).performClick();
		// The sex pick is saved only when the hub is left, so this polls the server after the
		// action bar's back button.
		Screens.until("the profile saved", 5000, () -> userInfo(userId).contains("\"sex\":\"0\""));
		String stored = userInfo(userId);
		assertTrue(stored, stored.contains("小王开车") && stored.contains("13911112222"));

		// the system back key saves as well
		Activity again = open(main, R.id.me_person_item);
		again.findViewById(R.id.more_acount_update_sex).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The system back key takes the same save path as the action bar button.
		again.onBackPressed();
		assertTrue(again.isFinishing());
		Screens.until("the profile saved on back", 5000, () -> userInfo(userId).contains("\"sex\":\"1\""));
	}

	@Test
	public void aliasIsSetOnceAndShownAsTheId() {
		String phone = newAccount(null);
		MainActivity main = meTab(phone);
		Activity hub = open(main, R.id.me_person_item);
		Activity alias = open(hub, R.id.self_id);
		assertTrue(alias instanceof SetUserIdActivity);
		// another account's login (the seed user's phone) is refused
		type(alias, R.id.et_set_pwd, "13800000000");
		alias.findViewById(R.id.btn_next).performClick();
		waitToast(str(R.string.set_userid_error1));
		assertFalse(alias.isFinishing());
		// The alias is built from the end of the fresh phone number, so each run's account gets
		// its own.
		String name = "car_fan" + phone.substring(7);
		type(alias, R.id.et_set_pwd, name);
		alias.findViewById(R.id.btn_next).performClick();
		waitToast(str(R.string.set_userid_succeed));
		waitFinish(alias);
		Activity hubAgain = Screens.open(new Intent(main, UserInfoActivity.class));
		assertEquals(name, text(hubAgain, R.id.set_myacount_carid_tx));
		// Once an alias is set, its row is disabled.
		assertFalse(hubAgain.findViewById(R.id.self_id).isEnabled());
		// A new main frame reloads the user, so the Me tab's id field must now show the alias.
		MainActivity mainAgain = mainFrame(new Intent(main, MainActivity.class));
		mainAgain.mTabHost.setCurrentTab(3);
		Screens.until("the alias on the Me tab", 3000, () -> mainAgain.findViewById(R.id.me_id) != null
				&& name.equals(text(mainAgain, R.id.me_id)));
	}

	@Test
	public void phoneNumberChangesWithACode() {
		String phone = newAccount(null);
		MainActivity main = meTab(phone);
		Activity hub = open(main, R.id.me_person_item);
		Activity change = open(hub, R.id.set_myacount_phone);
		assertTrue(change instanceof UpdateMobileNoActivity);
		// The new number keeps the fresh phone's last eight digits under a different prefix.
		String newPhone = "136" + phone.substring(3);
		type(change, R.id.register_phoneNumber, newPhone);
		change.findViewById(R.id.tv_sendCaptcha).performClick();
		// server.lastCode gives the code the server sent to that number; it is null until the send
		// request arrives.
		Screens.until("the code", 5000, () -> server.lastCode(newPhone) != null);
		String code = server.lastCode(newPhone);
		// Picks a code that surely differs from the real one: "111111" when the real code is
		// "000000", otherwise "000000".
		type(change, R.id.forgetpwd_captcha, code.equals("000000") ? "111111" : "000000");
		change.findViewById(R.id.btn_next).performClick();
		waitToast(str(R.string.captcha_error));
		// The code is read again rather than reused, in case the server has sent a newer one.
		type(change, R.id.forgetpwd_captcha, server.lastCode(newPhone));
		change.findViewById(R.id.btn_next).performClick();
		waitToast(str(R.string.updata_mobileNo_succeed));
		waitFinish(change);
		// The signed-in phone number is updated locally as well as on the server.
		assertEquals(newPhone, DataMgr.getIns().getPhoneNum());
		assertTrue(userInfo(DataMgr.getIns().getUserId()).contains(newPhone));
	}

	@Test
	public void phoneIsUnbound() {
		MainActivity main = meTab(newAccount(null));
		String userId = DataMgr.getIns().getUserId();
		Activity hub = open(main, R.id.me_person_item);
		Activity unbind = open(hub, R.id.unbind_phone);
		assertTrue(unbind instanceof UnbindPhoneActivity);
		unbind.findViewById(R.id.btn_unbindphone).performClick();
		// Unbinding asks for confirmation first.
		confirm();
		waitToast(str(R.string.unbinding_phone_succ));
		assertTrue(unbind.isFinishing());
		// An unbound phone is stored as an empty string.
		assertTrue(userInfo(userId).contains("\"phoneNumber\":\"\""));
	}

	@Test
	public void passwordChangeLogsOutAndTheNewOneSignsIn() {
		String phone = newAccount(null);
		MainActivity main = meTab(phone);
		Activity hub = open(main, R.id.me_person_item);
		Activity pwd = open(hub, R.id.set_myacount_password);
		assertTrue(pwd instanceof SetPassword);
		type(pwd, R.id.more_pwd_current, "123456");
		type(pwd, R.id.more_pwd_new, "abc12345");
		pwd.findViewById(R.id.more_btn_save).performClick();
		waitToast(str(R.string.change_success));
		// A successful change sends the user to the login screen and finishes the main frame.
		Activity login = Screens.next(pwd, 8000);
		assertTrue(login instanceof LoginAct);
		assertTrue(main.isFinishing());
		// The new password must sign in; the main frame's intent is checked, not opened.
		assertEquals(MainActivity.class.getName(), login(login, phone, "abc12345").getComponent().getClassName());
	}

	@Test
	public void passwordScreenLeavesTheViewListWhenClosed() {
		// Built alone, with no sign-in, to check ViewMgr's registration.
		ActivityController<SetPassword> pwd = Robolectric.buildActivity(SetPassword.class).setup();
		// The screen adds itself to ViewMgr's view list when it is created.
		assertTrue(ViewMgr.getIns().m_listView.contains(pwd.get()));
		pwd.get().finish();
		pwd.destroy();
		// Finishing and destroying it removes it from that list.
		assertFalse(ViewMgr.getIns().m_listView.contains(pwd.get()));
	}

	@Test
	public void socialAccountIsBoundAndUnbound() {
		MainActivity main = meTab(newAccount(null));
		String userId = DataMgr.getIns().getUserId();
		Activity hub = open(main, R.id.me_person_item);
		Activity social = open(hub, R.id.relation_social);
		assertTrue(social instanceof RelevanceSocialActivity);
		// The row's text flips between 绑定 and 解绑 with the account's bound state, and the server's
		// uid field changes with it.
		assertEquals("绑定", text(social, R.id.rel_social_qq));
		social.findViewById(R.id.rel_social_qq).performClick();
		waitToast("绑定成功");
		assertEquals("解绑", text(social, R.id.rel_social_qq));
		assertFalse(userInfo(userId).contains("\"qqUid\":\"\""));
		social.findViewById(R.id.rel_social_qq).performClick();
		// Unbinding asks for confirmation; binding does not.
		confirm();
		waitToast("已解绑");
		assertEquals("绑定", text(social, R.id.rel_social_qq));
		assertTrue(userInfo(userId).contains("\"qqUid\":\"\""));
	}

	@Test
	public void shopShowsTheTerminalsShopAndCallsIt() {
		MainActivity main = meTab("13800000000");
		Activity shop = open(main, R.id.me_4sshop_item);
		assertTrue(shop instanceof My4sServiceActivity);
		// The shop is the one linked to the seed terminal on the server.
		Screens.until("the shop", 5000, () -> "上海浦西汽车4S服务中心".equals(text(shop, R.id.shop_name)));
		assertTrue(text(shop, R.id.shop_phonenum).contains("021-55550100"));
		shop.findViewById(R.id.btn_call_shop).performClick();
		// The call goes through a confirmation, then starts ACTION_CALL with the shop's number as
		// a tel URI.
		confirm();
		Intent call = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:021-55550100", call.getDataString());
	}

	@Test
	public void settingsOffersTheNewerVersionAndDownloadsIt() throws Exception {
		MainActivity main = meTab("13800000000");
		Activity settings = open(main, R.id.me_setting_item);
		assertTrue(settings instanceof SettingActivity);
		// The row is clicked again on each pass, because a click before the version check has
		// answered shows no dialog.
		Screens.until("the version check", 5000, () -> {
			settings.findViewById(R.id.lay_update_item).performClick();
			return ShadowAlertDialog.getLatestAlertDialog() != null
					&& ShadowAlertDialog.getLatestAlertDialog().isShowing();
		});
		// "now update", then one main-looper task at a time, to see the download's notification while it lasts
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		NotificationManager nm = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
		boolean notified = false;
		long end = System.currentTimeMillis() + 8000;
		// Runs main-looper tasks one at a time until a notification has been seen and then
		// cleared, or 8 s pass. Running everything at once would let the notification come and go
		// unseen.
		while (System.currentTimeMillis() < end && (!notified || !shadowOf(nm).getAllNotifications().isEmpty())) {
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			} else {
				// When the looper is idle, the sleep lets the download's background work move on.
				Thread.sleep(20);
			}
			notified |= !shadowOf(nm).getAllNotifications().isEmpty();
		}
		assertTrue("the download notification", notified);
		// The notification is gone once the download ends.
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		// the stand-in package is not this app signed like it: it is deleted, not installed
		assertFalse(new File(com.lanravik.config.KeyConstants.FILE_APK_PATH).exists());
		// Nothing is started, so no installer screen is opened.
		assertEquals(null, shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void settingsClearsCacheAndShowsAbout() throws Exception {
		MainActivity main = meTab("13800000000");
		// A 4096-byte file in the recording folder makes the cache size nonzero.
		File dir = new File(com.lanravik.imhereobdsmartbox.record.constant.KeyConstants.STORAGE_LOCATION_SDCARD);
		dir.mkdirs();
		Files.write(new File(dir, "clip.mp4").toPath(), new byte[4096]);
		Activity settings = open(main, R.id.me_setting_item);
		Screens.until("the cache size", 5000, () -> !text(settings, R.id.tv_cache_size).isEmpty());
		// The expected text uses the same FileUtils size and Formatter as the screen, so it
		// matches in any locale.
		assertEquals(android.text.format.Formatter.formatShortFileSize(settings,
				com.lanravik.imhereobdsmartbox.record.utils.FileUtils.getInstance().getFileSize(dir)),
				text(settings, R.id.tv_cache_size));
		assertFalse(text(settings, R.id.tv_cache_size).startsWith("0"));
		settings.findViewById(R.id.lay_clear_cache_item).performClick();
		confirm();
		// Clearing removes the file, and the shown size then starts with 0.
		Screens.until("the cache cleared", 5000, () -> !new File(dir, "clip.mp4").exists());
		assertTrue(text(settings, R.id.tv_cache_size).startsWith("0"));

		Activity about = open(settings, R.id.about_us);
		assertTrue(about instanceof AboutActivity);
		// The about screen shows the app name joined to the version string.
		assertEquals(str(R.string.app_name) + "V3.5.3", text(about, R.id.tv_version));

		AudioManager am = (AudioManager) settings.getSystemService(Context.AUDIO_SERVICE);
		// With a nonzero notification volume, the sound screen's checkbox opens checked.
		am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 3, 0);
		Activity sound = open(settings, R.id.lay_message_alert);
		assertTrue(sound instanceof NewMsgSoundActivity);
		// opening the screen shows the volume and leaves it as it was
		assertTrue(((CheckBox) sound.findViewById(R.id.all_day_checkbox)).isChecked());
		// Opening the screen must not change the volume.
		assertEquals(3, am.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		((CheckBox) sound.findViewById(R.id.all_day_checkbox)).setChecked(false);
		// Unchecking sets the notification volume to 0.
		assertEquals(0, am.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
	}

	@Test
	public void feedbackIsSent() {
		MainActivity main = meTab("13800000000");
		Activity settings = open(main, R.id.me_setting_item);
		Activity feedback = open(settings, R.id.lay_feedback_item);
		assertTrue(feedback instanceof FeedbackActivity);
		// An empty submission is refused with a toast.
		feedback.findViewById(R.id.btn_submit).performClick();
		assertEquals(str(R.string.feedback_forbidden_null), ShadowToast.getTextOfLatestToast());
		// Each sentence is 12 characters, so 60 of them make 720, and the field keeps only the
		// first 500.
		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 60; i++) {
			longText.append("刹车有点软，请帮忙看看。");
		}
		type(feedback, R.id.et_content, longText.toString());
		assertEquals(500, text(feedback, R.id.et_content).length());
		feedback.findViewById(R.id.btn_submit).performClick();
		// The thanks dialog comes after the server answers; confirming it finishes the screen.
		Screens.until("the thanks", 5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		confirm();
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void logoutReturnsToLogin() {
		MainActivity main = meTab("13800000000");
		Activity settings = open(main, R.id.me_setting_item);
		settings.findViewById(R.id.setting_logout).performClick();
		Activity login = Screens.next(settings, 5000);
		assertTrue(login instanceof LoginAct);
		// Logging out clears the stored login password to an empty string.
		assertEquals("", DataMgr.getIns().readLoginPwdFromXml());
		// The rescue-status service is stopped along with the sign-out.
		assertEquals(RescusStatueService.class.getName(),
				shadowOf(settings).getNextStoppedService().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertTrue(settings.isFinishing());
	}

	/** Stores a schedule for the seed terminal on the server, then opens the alarm screen once it shows it. */
	private Activity alarmScreen(MainActivity main, String beginTime, String endTime, String weekpara, String shown) {
		// The schedule is stored under the seed terminal's id with openFlag 1, so the screen must
		// show it as loaded from the server.
		post("tsi/api/userFortifySet/addUserFortifySet", "userId", "900001", "openFlag", "1", "timeFlag", "0",
				"beginTime", beginTime, "endTime", endTime, "weekpara", weekpara, "mobile", "13800000000");
		Activity warning = open(main, R.id.me_startwarning);
		assertTrue(warning instanceof WarningActivity);
		// When the alarm is off, the open button shows; it is pressed so the schedule rows appear.
		if (warning.findViewById(R.id.btn_open).isShown()) {
			warning.findViewById(R.id.btn_open).performClick();
		}
		// Waits for the server's schedule text itself, e.g. "06:00-07:00" for those times, or "全天"
		// for 00:00 to 23:59.
		Screens.until("the schedule from the server", 6000,
				() -> shown.equals(text(warning, R.id.fortify_time_set_result)));
		assertTrue(((CheckBox) warning.findViewById(R.id.all_day_checkbox)).isChecked());
		return warning;
	}

	@Test
	public void alarmScheduleIsSavedAndReadBack() {
		MainActivity main = meTab("13800000000");
		// A weekpara of seven 1s shows as 每天.
		Activity warning = alarmScreen(main, "06:00", "07:00", "1111111", "06:00-07:00");
		assertEquals("每天", text(warning, R.id.fortify_date_set_result));

		Activity time = open(warning, R.id.fortify_layout_time);
		assertTrue(time instanceof WarningTimeActivity);
		time.findViewById(R.id.layout_local_time_set).performClick();
		ChooseTimeForHourAndMinDialog d = dialog(ChooseTimeForHourAndMinDialog.class);
		// 8:00 as the start time, then 18:30 as the end, make "08:00-18:30".
		d.setCurrentHourP(8);
		d.setCurrentMinuteP(0);
		ok(d);
		time.findViewById(R.id.layout_time_end_set).performClick();
		d = dialog(ChooseTimeForHourAndMinDialog.class);
		d.setCurrentHourP(18);
		d.setCurrentMinuteP(30);
		ok(d);
		// This button finishes the time screen with its result set; returnResult then delivers
		// that result to the alarm screen.
		time.findViewById(R.id.fortify_time_setting_cancel).performClick();
		returnResult(time, warning);
		assertEquals("08:00-18:30", text(warning, R.id.fortify_time_set_result));

		Activity days = open(warning, R.id.fortify_layout_date);
		assertTrue(days instanceof WarningDataActivity);
		// Choosing workdays shows as 工作日 once the result is back.
		days.findViewById(R.id.btn_workday).performClick();
		days.findViewById(R.id.btn_cancel).performClick();
		returnResult(days, warning);
		assertEquals("工作日", text(warning, R.id.fortify_date_set_result));

		warning.findViewById(R.id.fortify_page1__save).performClick();
		waitFinish(warning);
		Activity again = open(main, R.id.me_startwarning);
		// Opened again after saving, the screen shows the saved schedule from the server.
		Screens.until("the saved schedule", 6000, () -> "08:00-18:30".equals(text(again, R.id.fortify_time_set_result)));
		assertEquals("工作日", text(again, R.id.fortify_date_set_result));
	}

	@Test
	public void alarmScheduleKeepsADateRange() {
		MainActivity main = meTab("13800000000");
		// A schedule from 00:00 to 23:59 shows as 全天 and stays so after the date range is saved.
		Activity warning = alarmScreen(main, "00:00", "23:59", "1111111", "全天");
		Activity days = open(warning, R.id.fortify_layout_date);
		((CheckBox) days.findViewById(R.id.btn_repeat)).setChecked(false);
		days.findViewById(R.id.btn_start_date).performClick();
		// A start date before today is refused.
		pickDate(day(-1));
		assertEquals(str(R.string.startdate_donot_early_than_currdate), ShadowToast.getTextOfLatestToast());
		days.findViewById(R.id.btn_end_date).performClick();
		// Today as the end date is refused with the end-before-start message; five days ahead is
		// then accepted.
		pickDate(day(0));
		assertEquals(str(R.string.enddate_donot_early_than_startdate), ShadowToast.getTextOfLatestToast());
		days.findViewById(R.id.btn_end_date).performClick();
		pickDate(day(5));
		days.findViewById(R.id.btn_cancel).performClick();
		returnResult(days, warning);
		// The shown range starts today, e.g. today through five days on.
		String range = day(0) + "-" + day(5);
		assertEquals(range, text(warning, R.id.fortify_date_set_result));
		warning.findViewById(R.id.fortify_page1__save).performClick();
		waitFinish(warning);
		Activity again = open(main, R.id.me_startwarning);
		Screens.until("the saved range", 6000, () -> range.equals(text(again, R.id.fortify_date_set_result)));
		assertEquals("全天", text(again, R.id.fortify_time_set_result));
	}

	@Test
	public void profileInputsAreChecked() {
		// A fresh account, though no input here is valid enough to be saved.
		MainActivity main = meTab(newAccount(null));
		Activity hub = open(main, R.id.me_person_item);
		Activity nick = open(hub, R.id.more_acount_update_nikename);
		// A single character is too short for a nickname.
		type(nick, R.id.more_name_input, "王");
		nick.findViewById(R.id.more_name_save).performClick();
		assertEquals(str(R.string.input_name_short_error), ShadowToast.getTextOfLatestToast());
		// The field keeps six characters, so eight typed leave the first six.
		type(nick, R.id.more_name_input, "一二三四五六七八");
		assertEquals("一二三四五六", text(nick, R.id.more_name_input));

		Activity alias = open(hub, R.id.self_id);
		// A two-character alias is refused before any request.
		type(alias, R.id.et_set_pwd, "ab");
		alias.findViewById(R.id.btn_next).performClick();
		assertEquals(str(R.string.set_userid_input), ShadowToast.getTextOfLatestToast());

		Activity emergency = open(hub, R.id.set_urgency_phone);
		// Seven digits fail the emergency phone check.
		type(emergency, R.id.et_phone_number_input, "1391111");
		emergency.findViewById(R.id.btn_ok).performClick();
		assertEquals(str(R.string.phoone_reg_phone_number_error), ShadowToast.getTextOfLatestToast());

		Activity change = open(hub, R.id.set_myacount_phone);
		// A short number is refused before any code is sent.
		type(change, R.id.register_phoneNumber, "1361234");
		change.findViewById(R.id.tv_sendCaptcha).performClick();
		assertEquals(str(R.string.register_input_phonenumber), ShadowToast.getTextOfLatestToast());

		Activity pwd = open(hub, R.id.set_myacount_password);
		type(pwd, R.id.more_pwd_current, "123456");
		// A three-character new password fails the length check.
		type(pwd, R.id.more_pwd_new, "123");
		pwd.findViewById(R.id.more_btn_save).performClick();
		assertEquals(str(R.string.main_pwd_length_limit), ShadowToast.getTextOfLatestToast());
		type(pwd, R.id.more_pwd_new, "654321");
		// A valid new password with a wrong current one goes to the server, which refuses it; the
		// screen stays open.
		type(pwd, R.id.more_pwd_current, "999999");
		pwd.findViewById(R.id.more_btn_save).performClick();
		waitToast(str(R.string.change_error));
		assertFalse(pwd.isFinishing());
	}

	// ------------------------------------------------------------ more helpers

	private static void ok(ChooseTimeForHourAndMinDialog d) {
		// the dialog's first button is its confirm button
		android.view.ViewGroup root = (android.view.ViewGroup) d.getWindow().getDecorView();
		// Buttons are gathered depth-first in child order, so the first match depends on the
		// dialog's layout order.
		List<TextView> buttons = new ArrayList<TextView>();
		collectClickable(root, buttons);
		buttons.get(0).performClick();
	}

	/**
	 * Recursive walk: only TextViews with click listeners are kept, but every ViewGroup is
	 * searched, clickable or not.
	 */
	private static void collectClickable(View v, List<TextView> out) {
		if (v instanceof TextView && v.hasOnClickListeners()) {
			out.add((TextView) v);
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collectClickable(g.getChildAt(i), out);
			}
		}
	}

	/** Hands the result a finished screen set back to the screen that started it for one. */
	private static void returnResult(Activity finished, Activity caller) {
		// Only a finished screen has a final result to hand back.
		assertTrue(finished.isFinishing());
		// Passes the finished screen's intent, result code and result intent to the caller's
		// shadow, which delivers them to the caller's onActivityResult, as the system would on
		// return.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}
}
