/*
 * Drives the Rescue tab through Robolectric against the in-process server that AppTest starts,
 * checking the map, personal and road rescue requests, their progress lists, ratings, unread
 * badges and the gates for unopened or expired service. The helpers share one pattern: act on a
 * view, then poll with Screens.until until the screen reaches the expected text or state, because
 * server replies and geocoding finish asynchronously. Each test starts with rescueTab, which
 * enables the network provider, signs in, switches to tab index 1 and feeds one location fix. The
 * badge checks need startRescueService to fire MainActivity's scheduled alarm, then awaitBind,
 * before reading any dot. The gate test rewrites the static terminal IDs held by DataMgr and
 * HttpProtocolFactory.
 */
package com.lanravik.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanravik.data.DataMgr;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.imhereobdsmartbox.RescusStatueService;
import com.lanravik.logic.HttpProtocolFactory;
import com.lanravik.server.rescue.views.HumResStatueActivity;
import com.lanravik.server.rescue.views.NoServiceActivity;
import com.lanravik.server.rescue.views.RoadResStatueAcivity;
import com.lanravik.server.rescue.views.RoadResStatuesActivity;
import com.lanravik.server.rescue.views.RoadRescueActivity;
import com.lanravik.server.rescue.views.WoundedRescueActivity;
import com.lanravik.views.MainActivity;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Rescue tab, against the in-process stand-in server, which also stands in for AMap's
 * reverse geocoding (an address naming the point) and route search (straight from origin to
 * destination).
 */
@RunWith(RobolectricTestRunner.class)
public class RescueTest extends AppTest {
	/** the user's position the phone reports (near the seed car's home) */
	private static final double USER_LAT = 31.2201;
	/**
	 * The two points are about 0.0036 degrees apart in latitude and 0.0052 in longitude, far more
	 * than the 1e-4 tolerance of names and the 0.0005 of near, so a check aimed at one point can
	 * never be met by the other.
	 */
	private static final double USER_LNG = 121.4102;
	/** the seed car's last position (terminal 900001's last trip ends at home) */
	private static final double CAR_LAT = 31.21653;
	private static final double CAR_LNG = 121.40502;

	/** Hides AppTest's: one rescue stage every 1.5 s instead of 20 s. */
	@BeforeClass
	public static void startServer() throws Exception {
		// Set before the server starts so it reads the shorter interval; with 1.5 s stages, the 10
		// to 20 s polls below span several stages, and the flows reach "done" within them.
		System.setProperty("stubserver.rescueStepMillis", "1500");
		// A static @BeforeClass method in a subclass hides the superclass one with the same name,
		// and JUnit then skips the hidden one, so it has to be called here.
		AppTest.startServer();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Signs in and opens the Rescue tab, with the phone reporting the user's position. */
	private static MainActivity rescueTab() {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// Enabled before signIn, so the provider is already on when the app starts asking for
		// positions.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		MainActivity main = signIn();
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(1);
		// findViewById returns null until the tab's content is inflated, so this waits up to 5 s
		// for the personal rescue entry to exist.
		Screens.until("the rescue tab", 5000, () -> main.findViewById(R.id.woundedrescue_rl) != null);
		// The fix comes after the tab is open, so whatever the tab registered for location updates
		// is in place to receive it.
		reportPosition();
		return main;
	}

	private static void reportPosition() {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(USER_LAT);
		fix.setLongitude(USER_LNG);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix);
		// The condition is already true, so this is only a short pause for queued work, not a wait
		// for any state.
		Screens.until("the fix", 1000, () -> true);
	}

	/** Fires MainActivity's polling alarm: the system starts the rescue status service it names. */
	private static void startRescueService() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		// Assumes the next scheduled alarm is the one MainActivity set for polling; firing it
		// sends its PendingIntent, which starts the service.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		// Robolectric records started services but does not run them, so the recorded intent is
		// taken and the service is built and started by hand.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// create then startCommand with flags 0 and start id 1, the order the system would use for
		// a first start.
		Robolectric.buildService(RescusStatueService.class, started).create().startCommand(0, 1);
	}

	private static void awaitBind(MainActivity main) {
		// The limit is 20 s because MainActivity binds only 15 s after the service starts.
		Screens.until("MainActivity bound to the rescue status service", 20000, () -> main.binder != null);
	}

	private static String toast() {
		// Only the newest toast; any toast shown after the one a caller wants replaces it here.
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts of every toast shown so far: two of the map's addresses can come in one pass. */
	private static java.util.List<String> shownToasts() {
		java.util.List<String> out = new java.util.ArrayList<String>();
		for (android.widget.Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			try {
				// ShadowToast exposes only the latest text statically, so each recorded toast's
				// private text field is read by reflection; a missing field turns into an
				// AssertionError that fails the test.
				java.lang.reflect.Field text = ShadowToast.class.getDeclaredField("text");
				text.setAccessible(true);
				out.add((String) text.get(shadowOf(t)));
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
		return out;
	}

	private static void awaitToast(String text) {
		// Matches the whole text of the newest toast; a toast that is replaced before a poll sees
		// it is missed.
		Screens.until("toast " + text, 10000, () -> text.equals(toast()));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void awaitText(Activity a, int id, String text) {
		// 15 s leaves room for a server reply followed by a reverse geocode.
		Screens.until(text, 15000, () -> text.equals(text(a, id)));
	}

	/** Finishes a sub-screen and hands its result back to the screen that started it. */
	private static void back(Activity parent, Activity child) {
		// Robolectric does not deliver activity results by itself; receiveResult uses the child's
		// starting intent to find the request code the parent used, so the parent's
		// onActivityResult runs as it would on a device.
		child.finish();
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		Screens.until("the result", 500, () -> true);
	}

	/** The text rows of a pull-to-refresh list, top first. */
	private static String rows(Activity a) {
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.lv_hum_statue)).getRefreshableView();
		StringBuilder out = new StringBuilder();
		// The adapter count includes the header and footer views the pull-to-refresh list adds,
		// and positions are shifted by the header count; for example, a count of 5 with one header
		// and one footer gives 3 rows, read at positions 1 to 3.
		for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
			// Each row ends with '|', so three rows read "a|b|c|" with a trailing bar, which is
			// the form the expected strings use.
			out.append(((TextView) row.findViewById(R.id.rescue_statues)).getText()).append('|');
		}
		return out.toString();
	}

	/** The user's pull: down from the list's top, and release. */
	private static void pullToRefresh(Activity a) {
		View list = a.findViewById(R.id.lv_hum_statue);
		long t = SystemClock.uptimeMillis();
		// One gesture: down at y 10, then 230 moves in 3-pixel steps from 13 to 700, then up at
		// 700. The 690-pixel drag is far past a pull threshold, and the event times rise with y so
		// the gesture stays ordered.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 13; y <= 700; y += 3) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 50, 700, 0));
	}

	/** Opens personal rescue from the tab (service open) past its welcome panel. */
	private static WoundedRescueActivity openPersonal(MainActivity main) {
		main.findViewById(R.id.woundedrescue_rl).performClick();
		WoundedRescueActivity w = (WoundedRescueActivity) Screens.next(main, 5000);
		// Goes past the welcome panel, then waits until the car plate has loaded from the server,
		// which shows the screen has its data.
		w.findViewById(R.id.btn_open).performClick();
		awaitText(w, R.id.tv_car_info, "沪A12345");
		return w;
	}

	/** Whether the text holds the stand-in's address of a point within a few metres of this one. */
	private static boolean names(String text, double lat, double lng) {
		// Longitude is captured before latitude, matching the order address writes them.
		// String.valueOf turns a null toast into "null", which does not match, so names returns
		// false instead of throwing.
		Matcher m = Pattern.compile("东经([\\d.]+) 北纬([\\d.]+)附近").matcher(String.valueOf(text));
		// The 1e-4 tolerance absorbs rounding to five decimals while still rejecting the other
		// point.
		return m.find() && Math.abs(Double.parseDouble(m.group(1)) - lng) < 1e-4 && Math.abs(Double.parseDouble(m.group(2)) - lat) < 1e-4;
	}

	/** The address the stand-in gives for a point, as the screens show it. */
	private static String address(double lat, double lng) {
		// Locale.US keeps '.' as the decimal mark; for the car this writes 121.40502 and then
		// 31.21653, longitude first.
		return String.format(Locale.US, "东经%.5f 北纬%.5f附近", lng, lat);
	}

	/** Opens road rescue from the tab (service open) past its welcome panel, help type towing. */
	private static RoadRescueActivity openRoad(MainActivity main) {
		main.findViewById(R.id.roadrescue_rl).performClick();
		RoadRescueActivity r = (RoadRescueActivity) Screens.next(main, 5000);
		r.findViewById(R.id.btn_open).performClick();
		awaitText(r, R.id.tv_car_info, "沪A12345");
		// Towing is picked last, so the request the tests send carries that help type.
		r.findViewById(R.id.tuo_che_rb).performClick();
		return r;
	}

	// ------------------------------------------------------------------ the jobs

	@Test
	public void mapShowsCarWithItsAddressAndUser() {
		MainActivity main = rescueTab();
		// the car's position came back (command 1), then its address
		awaitText(main, R.id.rescue_adress, "爱车位置 ： " + address(CAR_LAT, CAR_LNG));
		AMap map = ((MapView) main.findViewById(R.id.rescue_map)).getMap();
		// Each locate button moves the map camera; near compares the camera target, not the
		// markers, within 0.0005 degrees.
		main.findViewById(R.id.rescue_map_person_poi).performClick();
		Screens.until("the map on the user", 3000, () -> near(map, USER_LAT, USER_LNG));
		main.findViewById(R.id.rescue_map_car_poi).performClick();
		Screens.until("the map on the car", 3000, () -> near(map, CAR_LAT, CAR_LNG));
	}

	private static boolean near(AMap map, double lat, double lng) {
		LatLng at = map.getCameraPosition().target;
		return Math.abs(at.latitude - lat) < 0.0005 && Math.abs(at.longitude - lng) < 0.0005;
	}

	/**
	 * Personal rescue: the request screen and its sub-screens, the request, its progress, the
	 * rating, and the badges of the unfinished request (one flow: the stand-in keeps one request
	 * under way at a time).
	 */
	/** Opens a row's input screen, enters the value, sends it; what the request screen then shows. */
	private static String enter(Activity w, int row, int send, String value, int shownIn) {
		// Each field is edited on its own sub-screen: open it, type the value, send, and hand the
		// result back through back; the return value is what the request screen then shows, so
		// callers compare it with the value they typed.
		w.findViewById(row).performClick();
		Activity input = Screens.next(w, 2000);
		((EditText) input.findViewById(R.id.et_remark_word)).setText(value);
		input.findViewById(send).performClick();
		back(w, input);
		return text(w, shownIn);
	}

	@Test
	public void personalRequestProgressRatingAndBadges() {
		MainActivity main = rescueTab();
		WoundedRescueActivity w = openPersonal(main);
		// Both phone fields start filled from the account's data before any edit.
		assertEquals("13800000000", text(w, R.id.et_user_phone));
		assertEquals("13900000000", text(w, R.id.tv_linkman_phone));

		assertEquals("沪B54321", enter(w, R.id.ll_car_info, R.id.btn_remark_save, "沪B54321", R.id.tv_car_info));
		assertEquals("13700000000", enter(w, R.id.ll_user_phone, R.id.send_btn, "13700000000", R.id.et_user_phone));
		assertEquals("13600000000", enter(w, R.id.btn_linkman, R.id.send_btn, "13600000000", R.id.tv_linkman_phone));

		// no address yet; the phone's fix fills it by itself, and the request carries that fix
		w.findViewById(R.id.send_report_send_btn).performClick();
		// Sending with an empty address is refused with the hint toast, and no progress screen
		// opens.
		assertEquals(w.getString(R.string.accident_address_hint_more_new), toast());
		reportPosition();
		// (GetGPS joins the address's parts, then adds "附近"; the screen's thread may read it before that)
		String parts = String.format(Locale.US, "东经%.5f北纬%.5f", USER_LNG, USER_LAT);
		// The trailing suffix is optional in the pattern, because the screen can read the address
		// between the two steps.
		Screens.until(parts, 15000, () -> text(w, R.id.et_accident_address).matches(parts + "(附近)?"));
		w.findViewById(R.id.send_report_send_btn).performClick();
		Activity progress = Screens.next(w, 5000);
		assertTrue(progress instanceof HumResStatueActivity);
		assertTrue(ShadowToast.showedToast("请求发送成功，稍后客服将回拨电话！"));
		// Asks the server directly, so the check covers what was stored and not only what the
		// screen shows; the coordinates appear as JSON strings in Double's toString form, latitude
		// before longitude.
		String stored = post("thirdapi/thirdser/ecall/getRescue.action", "userid", "900001");
		assertTrue(stored, stored.contains("\"lat\":\"" + USER_LAT + "\",\"lon\":\"" + USER_LNG + "\""));
		// A second send while a request is unfinished is refused with a toast; no second request
		// is made.
		w.findViewById(R.id.send_report_send_btn).performClick();
		awaitToast("您已请求救援，请耐心等待");
		// accepted: one record
		awaitText(progress, R.id.tv_human_talk, progress.getString(R.string.xinxijieshouchenggong));
		// One record, with its trailing bar.
		assertEquals("已受理|", rows(progress));

		// the status service finds the unfinished request; MainActivity binds to it 15 s after start
		startRescueService();
		awaitBind(main);
		// The tab's dot is looked up under main.rs, not under main itself.
		View tabDot = main.rs.findViewById(R.id.iv_hongdian);
		Screens.until("the tab's dot", 2000, () -> tabDot.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_per_hongdian).getVisibility());

		// done by now: pull to refresh shows the records newest first and asks for a rating
		pullToRefresh(progress);
		awaitText(progress, R.id.tv_human_talk, progress.getString(R.string.jiuyuanwancheng));
		assertEquals("服务成功|处理中|已受理|", rows(progress));
		assertEquals(View.VISIBLE, progress.findViewById(R.id.rl_road_comment).getVisibility());

		progress.findViewById(R.id.txt_emoji_good).performClick();
		awaitText(progress, R.id.tv_human_talk, progress.getString(R.string.pinjiawancheng));
		assertEquals("好评|服务成功|处理中|已受理|", rows(progress));
		// Rating the finished request leaves nothing unfinished, so the tab's dot goes away.
		assertEquals(View.INVISIBLE, tabDot.getVisibility());

		// the position screen locates the user and hands back the address of that point
		// (it names the map's centre, first on the car's last position, then on the user)
		w.findViewById(R.id.ll_accident_address).performClick();
		Activity position = Screens.next(w, 2000);
		// All toasts are searched because the car's address and a later one can arrive in one
		// pass, and the newest may no longer be the car's.
		Screens.until("the car's address", 5000, () -> shownToasts().stream().anyMatch(t -> names(t, CAR_LAT, CAR_LNG)));
		reportPosition();
		Screens.until("the user's address", 5000, () -> names(toast(), USER_LAT, USER_LNG));
		assertTrue(toast(), toast().startsWith("定位成功，当前位于"));
		back(w, position);
		// The position screen's result fills the request's address with the user's point.
		assertTrue(names(text(w, R.id.et_accident_address), USER_LAT, USER_LNG));
	}

	@Test
	public void personalPickedPositionOutlastsTheLaterFix() {
		WoundedRescueActivity w = openPersonal(rescueTab());
		w.findViewById(R.id.ll_accident_address).performClick();
		Activity position = Screens.next(w, 2000);
		Screens.until("the car's address", 5000, () -> shownToasts().stream().anyMatch(t -> names(t, CAR_LAT, CAR_LNG)));
		back(w, position);
		String picked = text(w, R.id.et_accident_address);
		assertTrue(picked, picked.endsWith("附近"));
		// the phone's own fix comes after the pick and leaves it as it is
		reportPosition();
		// A change would show within the 3 s window; the expected outcome is the timeout, so its
		// AssertionError is swallowed and the assertEquals below is the real check.
		try {
			Screens.until("the fix's address", 3000, () -> !picked.equals(text(w, R.id.et_accident_address)));
		} catch (AssertionError e) {
			// still the picked address
		}
		assertEquals(picked, text(w, R.id.et_accident_address));
	}

	/**
	 * Road rescue: the request and its refusal while one is under way, the status on the map with
	 * the route, the detail list, the rating, the badges.
	 */
	@Test
	public void roadRequestStatusRatingAndBadges() {
		MainActivity main = rescueTab();
		RoadRescueActivity r = openRoad(main);
		// the address of the car's last position
		awaitText(r, R.id.et_accident_address, address(CAR_LAT, CAR_LNG));
		// The address field already holds the car's last position, so the request can be sent
		// without entering one.
		r.findViewById(R.id.btn_send).performClick();
		Activity status = Screens.next(r, 5000);
		assertTrue(status instanceof RoadResStatueAcivity);
		assertTrue(ShadowToast.showedToast("请求发送成功，稍后客服将回拨电话！"));
		// a second request while one is under way: error id "2", the call dialog
		r.findViewById(R.id.btn_send).performClick();
		Screens.until("the call dialog", 5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("请求未能受理，请拨打客服电话：021-55550123",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		awaitText(status, R.id.tv_road_statue, "服务已接受,等待处理");
		assertEquals("您的服务已被受理，系统正在调度车辆", text(status, R.id.tv_per_talk));

		startRescueService();
		awaitBind(main);
		View tabDot = main.rs.findViewById(R.id.iv_hongdian);
		Screens.until("the tab's dot", 2000, () -> tabDot.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_road_hongdian).getVisibility());
		// With a request under way, the tab opens a status screen instead of the request screen,
		// and that screen carries its own dot.
		main.findViewById(R.id.roadrescue_rl).performClick();
		Activity again = Screens.next(main, 5000);
		assertEquals(View.VISIBLE, again.findViewById(R.id.iv_road_hongdian).getVisibility());

		// done by now (8): the route from the rescue car to the car, and the rating is asked for
		again.findViewById(R.id.rescue_rec).performClick();
		Activity done = Screens.next(again, 2000);
		awaitText(done, R.id.tv_road_statue, "服务完成，等待评价");
		assertEquals(View.VISIBLE, done.findViewById(R.id.rl_road_comment).getVisibility());
		// The route text appears only after a route search, so it can show up after the status
		// line.
		Screens.until("the route", 10000, () -> text(done, R.id.tv_per_talk).startsWith("救援车辆已经出发，距离你"));

		done.findViewById(R.id.rl_rescue_info).performClick();
		Activity detail = Screens.next(done, 2000);
		assertTrue(detail instanceof RoadResStatuesActivity);
		// Seven stages, newest first, each with a trailing bar.
		String stages = "服务完成，等待评价|拖车到达目的地|拖车开始，正在赶往目的地|救援车到达，作业中|调度成功，救援车已出发|调度成功|服务已接受,等待处理|";
		assertEquals(stages, rows(detail));
		pullToRefresh(detail);
		Screens.until("the rating panel", 10000,
				() -> detail.findViewById(R.id.rl_road_comment).getVisibility() == View.VISIBLE);
		// The rating adds its own row at the top of the list.
		detail.findViewById(R.id.txt_emoji_great).performClick();
		awaitText(detail, R.id.tv_human_talk, "感谢您的评价，我们会认真对待每一位客户的意见，谢谢");
		assertEquals("好评+|" + stages, rows(detail));
		assertEquals(View.INVISIBLE, tabDot.getVisibility());
		// Rating clears the tab's dot and the dot on the road status screen.
		assertEquals(View.INVISIBLE, again.findViewById(R.id.iv_road_hongdian).getVisibility());
	}

	// ------------------------------------------------------------------ rules and branches

	@Test
	public void gatesFollowTheServiceStatus() {
		MainActivity main = rescueTab();
		// terminal 900001: personal rescue open (i3003)
		main.findViewById(R.id.woundedrescue_rl).performClick();
		assertTrue(Screens.next(main, 5000) instanceof WoundedRescueActivity);

		String[][] personal = {{"900002", "服务未开通"}, {"900003", "服务已到期"}};
		for (String[] c : personal) { // not opened, expired
			// Both classes keep their own terminal id, and each is set, so the screen's check and
			// the server request both use the new terminal.
			DataMgr.mTerminalID = c[0];
			HttpProtocolFactory.mTerminalID = c[0];
			main.findViewById(R.id.woundedrescue_rl).performClick();
			Activity no = Screens.next(main, 5000);
			assertTrue(no instanceof NoServiceActivity);
			assertEquals(c[1], text(no, R.id.tv_service_status));
		}
		// 900002 has no road rescue: the road layout of the same screen
		DataMgr.mTerminalID = "900002";
		HttpProtocolFactory.mTerminalID = "900002";
		main.findViewById(R.id.roadrescue_rl).performClick();
		Activity no = Screens.next(main, 5000);
		assertTrue(no.getClass().getName(), no instanceof NoServiceActivity);
		// The road layout of NoServiceActivity has no status text view, so findViewById returns
		// null there.
		assertEquals(null, no.findViewById(R.id.tv_service_status));

		// no terminal: the bind dialog
		DataMgr.mTerminalID = "";
		main.findViewById(R.id.roadrescue_rl).performClick();
		assertEquals(main.getString(R.string.custom_dialog_bind_msg),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
