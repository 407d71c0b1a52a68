/*
 * Drives the app's Found tab end to end under Robolectric. Each test signs in through helpers
 * inherited from AppTest, reaches screens by clicking views, and checks what they show, what they
 * start or what they send to the server. Messages come in through server.pushMessage or a post to
 * admin/pushMessage and land in the static list that PushMsgLogic keeps; the push and openMessages
 * helpers watch that list before any message screen is opened. The app keeps its state in statics
 * that outlive one test in the same JVM, so freshStart clears them before every test.
 * Timing-dependent checks go through Screens.until with a limit in milliseconds instead of a
 * single read.
 */
package com.lanravik.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanravik.data.CarInfoBean;
import com.lanravik.data.DataMgr;
import com.lanravik.found.views.FoundFragment;
import com.lanravik.found.views.FreindStatueActivity;
import com.lanravik.found.views.MaintenanceActivity;
import com.lanravik.found.views.MessageActivity;
import com.lanravik.found.views.PushMsgSettingActivity;
import com.lanravik.found.views.RenewalActivity;
import com.lanravik.found.views.RenewalCarInfoActivity;
import com.lanravik.found.views.RenewalHelpActivity;
import com.lanravik.found.views.SetWarningPhoneActivity;
import com.lanravik.found.views.TipDialogActivity;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.imhereobdsmartbox.record.magicbox.entity.CarStatesSingleton;
import com.lanravik.logic.PushMsgLogic;
import com.lanravik.me.views.MainFrameLayout;
import com.lanravik.views.MainActivity;
import com.zenvonex.tools.ACache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The Found tab, pushed messages and their screens, against the in-process stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FoundTest extends AppTest {
	/** A fresh start of the app: the statics a new process would not have. */
	@Before
	public void freshStart() throws Exception {
		// An empty CarInfoBean means no brand or plate is known, so the car-dependent tests see
		// only what the current sign-in loads.
		DataMgr.mCarInfoBean = new CarInfoBean();
		// Clearing the init flag and the list makes PushMsgLogic load its messages again;
		// otherwise messages from an earlier test would still count toward the sizes that push and
		// openMessages wait for.
		PushMsgLogic.bInitDab = false;
		PushMsgLogic.mPushDataList = null;
		// Drops the state held in the CarStatesSingleton between tests.
		CarStatesSingleton.getInstance().setNull();
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void foundTabShowsTheTerminalsServicesAndOpensRowsByTag() {
		// The default sign-in's terminal offers every service row, so all seven labels must appear
		// among the texts collected from the activity.
		MainActivity main = signIn();
		foundTab(main);
		List<String> texts = Screens.texts(main);
		for (String row : new String[] {"消息", "保养", "续保", "行车记录仪(M7)", "行车记录仪(M5)", "远程唤醒", "魔力盒"}) {
			assertTrue(row + " in " + texts, texts.contains(row));
		}
		// Each click only records an intent in the shadow, so comparing the component class name
		// checks the row's target without running that screen.
		assertEquals("com.lanravik.imhereobdsmartbox.record.CarRecordActivity", clickRow(main, R.id.rly_record_m7));
		assertEquals("com.lanravik.imhereobdsmartbox.record.CarRecordM5Activity", clickRow(main, R.id.rly_record_m5));
		assertEquals("com.lanravik.imhereobdsmartbox.record.remotewake.RemoteWakeActivity", clickRow(main, R.id.rly_remote_wake));
		assertEquals("com.lanravik.imhereobdsmartbox.record.magicbox.GestureEditActivity", clickRow(main, R.id.rly_magic_box));
	}

	@Test
	public void withoutServicesTheDeviceTypeChoosesTheRows() {
		// terminal 900003: no service list, type 64, which none of the device rows serves
		MainActivity main = signIn(newAccount("LRV-OBD-900003"));
		foundTab(main);
		// All six service rows, maintenance and renewal included, must be GONE rather than
		// INVISIBLE, so they take no room in the layout.
		for (int row : new int[] {R.id.rly_record_m7, R.id.rly_record_m5, R.id.rly_remote_wake, R.id.rly_magic_box,
				R.id.rly_canbox_maintenance, R.id.rly_canbox_renewal}) {
			assertEquals(View.GONE, main.findViewById(row).getVisibility());
		}
		// The message row stays VISIBLE whatever the terminal offers.
		assertEquals(View.VISIBLE, main.findViewById(R.id.rly_message).getVisibility());
	}

	@Test
	public void pushedMessageIsStoredNotifiedAndLightsTheDotUntilOpened() {
		MainActivity main = signIn();
		FoundFragment found = foundTab(main);
		// The red dot starts INVISIBLE right after sign-in, since freshStart left no loaded
		// messages.
		assertEquals(View.INVISIBLE, found.iv_msg_hongdian.getVisibility());

		// pushMessage returns a boolean that must be true, and it is sent to userId 10000, the
		// same user the other default sign-in tests post for.
		assertTrue(server.pushMessage("10000", "C10", "保养提醒", "您的爱车该保养了"));
		// Delivery is asynchronous, hence the until with a 15000 limit; the dot turning VISIBLE
		// shows that the fragment learned of the new message.
		Screens.until("the dot", 15000, () -> found.iv_msg_hongdian.getVisibility() == View.VISIBLE);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Taking index 0 relies on this being the only notification posted since sign-in.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("保养提醒", shadowOf(n).getContentTitle().toString());
		// The notification's pending intent must target MessageActivity, so tapping it opens the
		// same list as the Found row.
		assertEquals(MessageActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		main.findViewById(R.id.rly_message).performClick();
		Activity messages = Screens.next(main, 3000);
		// Opening the list is what clears the dot; the same fragment field is read again after the
		// click.
		assertEquals(View.INVISIBLE, found.iv_msg_hongdian.getVisibility());
		assertTrue(Screens.texts(messages).contains("您的爱车该保养了"));
	}

	@Test
	public void messageActionsBookMaintenanceMarkDoneAndRenew() throws Exception {
		MainActivity main = signIn();
		push("C10", "保养提醒", "您的爱车该保养了");
		push("C11", "续保提醒", "您的车险快到期了");
		push("C13", "年检提醒", "您的爱车该年检了");
		// Three pushes were made, so the helper waits for exactly three; the checks below take
		// index 0, 1 and 2 as C10, C11 and C13.
		MessageActivity messages = openMessages(main, 3);

		// C10: book now → maintenance; done → marked on the server, button greyed
		row(messages, 0).findViewById(R.id.bt_yuyue).performClick();
		// bt_yuyue on a C10 row starts MaintenanceActivity; nextStarted also removes that intent,
		// so the next check sees only the following start.
		assertEquals(MaintenanceActivity.class.getName(), nextStarted(messages));
		// row() builds a new view from the adapter on each call, so every lookup reflects the
		// message's current state and not a stale view.
		row(messages, 0).findViewById(R.id.bt_baoyang).performClick();
		Screens.until("the mark saved", 5000, () -> "已保存成功".equals(ShadowToast.getTextOfLatestToast()));
		// The flag is read from the stored message, not the view, which shows the mark reached
		// PushMsgLogic's list.
		assertTrue(PushMsgLogic.getMsgList().get(0).haveMainten);
		// A row newly built for a marked message comes back with the button not clickable.
		assertFalse(row(messages, 0).findViewById(R.id.bt_baoyang).isClickable());
		// C11: book now → renewal
		row(messages, 1).findViewById(R.id.bt_yuyue).performClick();
		assertEquals(RenewalCarInfoActivity.class.getName(), nextStarted(messages));
		// C13: yearly check done
		TextView yearly = (TextView) row(messages, 2).findViewById(R.id.bt_yuyue);
		// For a C13 message the same bt_yuyue button is labelled as done instead of offering a
		// booking.
		assertEquals("已年检", yearly.getText().toString());
		yearly.performClick();
		assertTrue(PushMsgLogic.getMsgList().get(2).haveMainten);
		// The server reply is searched as raw text for both flags set to "1", one from the C10
		// mark and one from the yearly check, so the until passes only after both have been sent.
		Screens.until("both marks on the server", 5000, () -> post("tsi/api/httpUtilsApi/commonPost",
				"methodName", "cnbop/api/msgBack/updateMsgLog", "userId", "10000")
				.contains("\"isMainTen\":\"1\",\"isYearcheck\":\"1\""));
	}

	@Test
	public void friendsRescueMessageOpensTheFriendsStatus() throws Exception {
		MainActivity main = signIn();
		// Posting straight to admin/pushMessage lets the S11 push carry the friend's name, phone,
		// address and coordinates, which the two-field pushMessage helper cannot send.
		post("admin/pushMessage", "userId", "10000", "mt", "S11", "title", "好友求救", "description", "好友需要救援",
				"friendName", "李四", "friendPhone", "13700000001", "address", "上海市长宁区虹桥路1号",
				"lat", "31.2", "lon", "121.4");
		MessageActivity messages = openMessages(main, 1);
		// The row text is built from the friendName field, not from the title.
		assertTrue(Screens.texts(messages).contains("来自李四的人伤救援紧急通知!"));
		ListView list = ((PullToRefreshListView) messages.findViewById(R.id.msgs_list)).getRefreshableView();
		// The position passed counts the header views the way the ListView does, just as row()
		// adds the same offset for the adapter.
		list.performItemClick(row(messages, 0), list.getHeaderViewsCount(), 0);
		Activity friend = Screens.next(messages, 3000);
		assertTrue(friend instanceof FreindStatueActivity);
		List<String> texts = Screens.texts(friend);
		assertTrue(texts.toString(), texts.contains("李四") && texts.contains("13700000001")
				&& texts.contains("上海市长宁区虹桥路1号"));
	}

	@Test
	public void clearingMessagesEmptiesTheListAndTheServersHistory() throws Exception {
		MainActivity main = signIn();
		push("C13", "年检提醒", "您的爱车该年检了");
		MessageActivity messages = openMessages(main, 1);
		messages.findViewById(R.id.fence_message_page_clear_record).performClick();
		// The clear button asks first, and only the positive button runs the clearing.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// layout_failure is the view shown once the list is empty.
		View empty = messages.findViewById(R.id.layout_failure);
		Screens.until("the empty list", 5000, () -> empty.getVisibility() == View.VISIBLE);
		// The stored list is emptied too, not only the view.
		assertEquals(0, PushMsgLogic.getMsgList().size());
		// The server's history is checked as raw JSON for an empty data array.
		assertTrue(post("tsi/appBaiDuCloudNewsApi/getUserBaiduCloudNews", "userId", "10000").contains("\"data\":[]"));
		// nothing left: the code's message, no dialog
		messages.findViewById(R.id.fence_message_page_clear_record).performClick();
		// With no messages left, the second click shows only the nothing_message_del toast and
		// opens no dialog.
		assertEquals(messages.getString(R.string.nothing_message_del), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushSettingsAreKeptAndRemindOffStoresWithoutNotifying() {
		signIn();
		// setup() takes the activity through create, start and resume, so the checkbox shows the
		// stored setting; reminders start on.
		ActivityController<PushMsgSettingActivity> first = Robolectric.buildActivity(PushMsgSettingActivity.class).setup();
		CheckBox remind = (CheckBox) first.get().findViewById(R.id.is_remind);
		assertTrue(remind.isChecked());
		remind.performClick();
		// Destroying the first screen and building a second makes the setting come from where it
		// was saved, not from the first instance's view.
		first.pause().stop().destroy();
		PushMsgSettingActivity again = Robolectric.buildActivity(PushMsgSettingActivity.class).setup().get();
		assertFalse(((CheckBox) again.findViewById(R.id.is_remind)).isChecked());

		// the next start of the app keeps it: the message is stored, no notification
		MainActivity main = signIn();
		// push returns only once the stored list has grown, so the notification count below is
		// read after the message was handled.
		push("C13", "年检提醒", "您的爱车该年检了");
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void warningNumberIsCheckedAndResentWithTheAlarmOn() throws Exception {
		signIn();
		// the alarm schedule as the Me tab's alarm screen leaves it: on, all day, every day
		ACache cache = ACache.get(RuntimeEnvironment.getApplication());
		// The keys carry DataMgr.mUserID as a suffix, so they must be written after signIn has set
		// it; written earlier, they would belong to another user or to none.
		cache.put("openStatue" + DataMgr.mUserID, "1");
		cache.put("time" + DataMgr.mUserID, "全天");
		cache.put("data" + DataMgr.mUserID, "每天");
		cache.put("choiceMode" + DataMgr.mUserID, "0");
		PushMsgSettingActivity settings = Robolectric.buildActivity(PushMsgSettingActivity.class).setup().get();
		// The number shown comes from the signed-in account, before any change.
		assertEquals("13800000000", ((TextView) settings.findViewById(R.id.m_m_p_tv_phone_number)).getText().toString());

		settings.findViewById(R.id.m_m_p_rl_warning_number).performClick();
		// The row starts the phone screen with the current number in the Warning_Phone extra; the
		// intent is kept so its result can be handed back later.
		Intent toPhone = shadowOf(settings).getNextStartedActivity();
		assertEquals("13800000000", toPhone.getStringExtra("Warning_Phone"));
		SetWarningPhoneActivity phone = (SetWarningPhoneActivity) Screens.open(toPhone);
		EditText number = (EditText) phone.findViewById(R.id.et_remark_word);
		// Seven digits are refused with the violation_input_error_phoneno toast and the screen
		// stays open; the eleven-digit number below is accepted.
		number.setText("1380000");
		phone.findViewById(R.id.send_btn).performClick();
		assertEquals(phone.getString(R.string.violation_input_error_phoneno), ShadowToast.getTextOfLatestToast());

		number.setText("13700000002");
		phone.findViewById(R.id.send_btn).performClick();
		// Only the accepted number finishes the screen.
		assertTrue(phone.isFinishing());
		// The fortify setting is looked up with the terminal user id from readTiminalUserId2Xml,
		// not mUserID; the new mobile there shows the alarm schedule was sent again with it.
		Screens.until("the alarm re-sent", 5000, () -> post("tsi/api/userFortifySet/getUserFortifySet",
				"userId", DataMgr.getIns().readTiminalUserId2Xml()).contains("\"mobile\":\"13700000002\""));
		// Robolectric does not deliver a finished screen's result to its caller by itself, so the
		// phone screen's result code and intent are passed to the settings screen as its
		// onActivityResult input.
		shadowOf(settings).receiveResult(toPhone, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
		assertEquals("13700000002", ((TextView) settings.findViewById(R.id.m_m_p_tv_phone_number)).getText().toString());
	}

	@Test
	public void maintenanceOpensWithTheShopForTheCarLoadedAtLogin() {
		MainActivity main = signIn();
		foundTab(main);
		// The car arrives after sign-in, and the row's target depends on whether a brand is known,
		// as the next test shows, so the brand is awaited before the click.
		Screens.until("the car", 5000, () -> "大众".equals(DataMgr.mCarInfoBean.brand));
		main.findViewById(R.id.rly_canbox_maintenance).performClick();
		Activity maintenance = Screens.next(main, 3000);
		assertTrue(maintenance instanceof MaintenanceActivity);
		// The maintenance screen loads the shop for the brand itself, so the shop name is awaited
		// before the phone text is checked.
		Screens.until("the 4S shop", 5000, () -> Screens.texts(maintenance).contains("上海浦西汽车4S服务中心"));
		assertTrue(Screens.texts(maintenance).contains("021-55550100"));
	}

	@Test
	public void maintenanceWithoutACarPicksTheModelFirst() {
		// terminal 900002 serves maintenance; the new account has no car
		MainActivity main = signIn(newAccount("LRV-OBD-900002"));
		foundTab(main);
		main.findViewById(R.id.rly_canbox_maintenance).performClick();
		Activity picker = Screens.next(main, 3000);
		// With no brand known, the row opens the MainFrameLayout picker instead of maintenance.
		assertTrue(picker instanceof MainFrameLayout);
		picker.findViewById(R.id.item_car1).performClick();
		ListView series = (ListView) picker.findViewById(R.id.carfactory_list_lv);
		Screens.until("the series", 5000, () -> series.getAdapter() != null && series.getAdapter().getCount() > 0);
		// A null view at position 0 picks the first series once the adapter has rows, and the
		// picker then opens the model list.
		series.performItemClick(null, 0, 0);
		Activity models = Screens.next(picker, 3000);
		ListView modelList = (ListView) models.findViewById(R.id.carId_list_lv);
		Screens.until("the models", 5000, () -> modelList.getAdapter() != null && modelList.getAdapter().getCount() > 0);
		modelList.performItemClick(null, 0, 0);
		Activity maintenance = Screens.next(models, 5000);
		assertTrue(maintenance instanceof MaintenanceActivity);
		// Picking a model sets the brand in DataMgr.mCarInfoBean, which the row click just below
		// relies on.
		assertEquals("丰田", DataMgr.mCarInfoBean.brand);
		// with the brand known the row opens maintenance straight away
		assertEquals(MaintenanceActivity.class.getName(), clickRow(main, R.id.rly_canbox_maintenance));
	}

	@Test
	public void renewalConfirmsTheCarLoadedAtLoginSavesItAndOpensTheQuote() {
		MainActivity main = signIn();
		foundTab(main);
		// Renewal fills its form from the loaded car, so the plate is awaited first.
		Screens.until("the car", 5000, () -> "沪A12345".equals(DataMgr.mCarInfoBean.carNumber));
		main.findViewById(R.id.rly_canbox_renewal).performClick();
		Activity info = Screens.next(main, 3000);
		List<String> form = Screens.texts(info);
		// The plate appears split into its first character and the rest, and the price appears on
		// the same scale as the 16 entered below.
		for (String shown : new String[] {"沪", "A12345", "2015-06-01", "2016-06-01", "15.0"}) {
			assertTrue(shown + " in " + form, form.contains(shown));
		}
		((EditText) info.findViewById(R.id.tv_price_data)).setText("16");
		info.findViewById(R.id.btn_next).performClick();
		Activity renewal = Screens.next(info, 3000);
		assertTrue(renewal instanceof RenewalActivity);
		assertEquals("160000", renewal.getIntent().getStringExtra("carMoney"));
		// saved, then read back from the server
		Screens.until("the saved car", 5000, () -> "160000".equals(DataMgr.mCarInfoBean.carPrice)
				&& "沪A12345".equals(DataMgr.mCarInfoBean.carNumber));
	}

	@Test
	public void renewalTotalFollowsTheChosenCoverAndIsSubmitted() {
		signIn();
		// The screen is opened directly with the extras the car-info screen passes, so the total
		// depends only on this price and purchase date.
		Activity renewal = Screens.open(new Intent(RuntimeEnvironment.getApplication(), RenewalActivity.class)
				.putExtra("carMoney", "160000").putExtra("carTime", "2015-06-01"));
		// a car of 16万 bought in 2015 (over 6 years): all nine covers at their first options
		TextView total = (TextView) renewal.findViewById(R.id.tv_insurance_money);
		// The total is computed after the screen opens, so it is awaited as text and not read
		// once.
		Screens.until("the total", 3000, () -> "7440".equals(total.getText().toString()));
		// third-party liability 5万 → 20万: it and the excess waiver (20% of it and the car damage) rise
		ListView list = (ListView) renewal.findViewById(R.id.lv_renewal);
		// getView(3, ...) builds the fourth row, the liability cover, and clicking it opens the
		// option dialog for that cover.
		list.getAdapter().getView(3, null, list).performClick();
		// clickOnItem(2) picks the third option; the total goes from 7440 to 7823, a rise of 383
		// shared by the liability cover and the waiver that depends on it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Screens.until("the new total", 3000, () -> "7823".equals(total.getText().toString()));

		renewal.findViewById(R.id.tv_resubmit).performClick();
		Activity tip = Screens.next(renewal, 5000);
		// The success toast is already shown when the tip screen opens.
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(tip instanceof TipDialogActivity);
		// tv_iknown closes the tip screen, which is then finishing.
		tip.findViewById(R.id.tv_iknown).performClick();
		assertTrue(tip.isFinishing());
	}

	@Test
	public void renewalHelpListsTheNineCovers() {
		// No sign-in happens here; the screen needs only these two extras.
		Activity renewal = Screens.open(new Intent(RuntimeEnvironment.getApplication(), RenewalActivity.class)
				.putExtra("carMoney", "150000").putExtra("carTime", "2015-06-01"));
		// The help control is found by its shown text through findText, since no id for it is used
		// here.
		View help = findText(renewal.getWindow().getDecorView(), "帮助");
		help.performClick();
		Activity helpScreen = Screens.next(renewal, 3000);
		assertTrue(helpScreen instanceof RenewalHelpActivity);
		// The help list has one group per cover, nine in all, matching the covers that make up the
		// total.
		assertEquals(9, ((ExpandableListView) helpScreen.findViewById(R.id.expandableListView))
				.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void renewalCarInfoChecksPlateAndDates() {
		// a car not yet known: the form starts empty
		RenewalCarInfoActivity info = (RenewalCarInfoActivity) Screens.open(
				new Intent(RuntimeEnvironment.getApplication(), RenewalCarInfoActivity.class));
		EditText plate = (EditText) info.findViewById(R.id.tv_car_number);
		// "A1" fails the plate check; "A12345" below passes it, so the next toast comes from the
		// missing purchase date.
		plate.setText("A1");
		info.findViewById(R.id.btn_next).performClick();
		assertEquals("车牌号格式错误", ShadowToast.getTextOfLatestToast());
		plate.setText("A12345");
		info.findViewById(R.id.btn_next).performClick();
		assertEquals("请选择购车时间", ShadowToast.getTextOfLatestToast());
		// a purchase date after today is refused by the date dialog, which stays open
		Dialog dialog = setDate(info, R.id.lly_buy_car, 2100);
		// toast_time_today is shown for a year after the current date.
		assertEquals(info.getString(R.string.toast_time_today), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		// Nothing was started: the refusal leaves the form on screen.
		assertNull(shadowOf(info).getNextStartedActivity());
	}

	// ------------------------------------------------------------------ helpers

	private static FoundFragment foundTab(MainActivity main) {
		// Found is tab index 2 of the main tab host.
		FragmentTabHost host = main.mTabHost;
		host.setCurrentTab(2);
		// The fragment for the new tab is attached after setCurrentTab returns, so the lookup by
		// tag is retried until it yields a FoundFragment.
		Screens.until("the found tab", 3000,
				() -> main.getSupportFragmentManager().findFragmentByTag(host.getCurrentTabTag()) instanceof FoundFragment);
		return (FoundFragment) main.getSupportFragmentManager().findFragmentByTag(host.getCurrentTabTag());
	}

	/** Clicks a Found row and returns the class of the screen it starts. */
	private static String clickRow(MainActivity main, int id) {
		main.findViewById(id).performClick();
		return nextStarted(main);
	}

	private static String nextStarted(Activity from) {
		// getNextStartedActivity takes the oldest recorded start off the shadow's queue and
		// returns null when there is none, so a click that starts nothing makes this line throw
		// NullPointerException.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	/** Pushes a message from the server and waits until the app has stored it. */
	private static void push(String mt, String title, String description) {
		// initDB runs before counting so the list holds the stored messages; when getMsgList is
		// still null, the count before the push is taken as 0.
		PushMsgLogic.initDB(RuntimeEnvironment.getApplication());
		int before = PushMsgLogic.getMsgList() == null ? 0 : PushMsgLogic.getMsgList().size();
		assertTrue(server.pushMessage("10000", mt, title, description));
		// The wait ends as soon as the list is longer than before, so one push per call is
		// assumed.
		Screens.until(mt + " delivered", 15000,
				() -> PushMsgLogic.getMsgList() != null && PushMsgLogic.getMsgList().size() > before);
	}

	/** Opens the message list from the Found tab once the app holds that many messages. */
	private static MessageActivity openMessages(MainActivity main, int count) {
		foundTab(main);
		PushMsgLogic.initDB(RuntimeEnvironment.getApplication());
		// The count must match exactly; a list holding more messages keeps waiting until the 15000
		// limit.
		Screens.until(count + " messages", 15000,
				() -> PushMsgLogic.getMsgList() != null && PushMsgLogic.getMsgList().size() == count);
		main.findViewById(R.id.rly_message).performClick();
		return (MessageActivity) Screens.next(main, 3000);
	}

	/** A row of the message list as its adapter draws it now (buttons bound to that message). */
	private static View row(MessageActivity messages, int index) {
		ListView list = ((PullToRefreshListView) messages.findViewById(R.id.msgs_list)).getRefreshableView();
		// Adapter positions include the list's header views: with one header, index 0 asks the
		// adapter for position 1. A null convertView makes the adapter build a new row on every
		// call.
		return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
	}

	/** Opens a date row's dialog, sets the year and confirms; returns the dialog. */
	private static Dialog setDate(Activity screen, int row, int year) {
		screen.findViewById(row).performClick();
		// getLatestDialog returns the dialog shown last, which is the one the row click just
		// opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((com.lanravik.smartboxhost.NumberPicker) dialog.findViewById(R.id.year_picker)).setValue(year);
		// true_but confirms the date, and the caller reads the toast and the dialog's state
		// afterwards.
		dialog.findViewById(R.id.true_but).performClick();
		return dialog;
	}

	private static View findText(View view, String text) {
		// The search is depth-first and checks a parent before its children; a TextView matches
		// only when its text equals the given text exactly.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		// Children are searched in index order, and the first match ends the search.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		// No view in this subtree shows the text.
		return null;
	}
}
