package com.lanravik.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanravik.found.views.FoundFragment;
import com.lanravik.imhereobd.ScanLife.CaptureActivity;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.imhereobdsmartbox.RescusStatueService;
import com.lanravik.me.views.MeFragment;
import com.lanravik.server.rescue.views.RescueFragment;
import com.lanravik.smartbox.drive.DriveFragment;
import com.lanravik.smartbox.drive.StatisActivity;
import com.lanravik.smartbox.drive.TravelLogActivity;
import com.lanravik.smartbox.drive.TravelLogCalendarActivity;
import com.lanravik.smartbox.drive.TravelLogMapActivity;
import com.lanravik.smartbox.drive.statistgraph.CusPointData;
import com.lanravik.smartbox.drive.statistgraph.CusSingleHistogramData;
import com.lanravik.stubserver.StubServer;
import com.lanravik.views.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The main frame and the Drive tab, through the real screens from the app's start,
 * against the in-process stand-in server: seed user 13800000000 with terminal 900001 and its trips.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveTest extends AppTest {
	private static final String TERMINAL = "900001";

	/** A new process: no terminal, trip or rescue status held from an earlier sign-in; the status service can be bound. */
	@Before
	public void freshProcess() throws Exception {
		DriveFragment.recs = null;
		DriveFragment.lastResult = null;
	}

	// ------------------------------------------------------------------ jobs

	/** The four tabs switch their fragments, the rescue status is polled, Back asks before leaving. */
	@Test
	public void mainFrameSwitchesTabsPollsRescueStatusAndAsksBeforeExit() {
		MainActivity main = signIn();
		Class<?>[] fragments = { DriveFragment.class, RescueFragment.class, FoundFragment.class, MeFragment.class };
		String[] titles = { "行驶", "救援", "发现", "我" };
		// (Robolectric's TabHost keeps the indicators itself; a tap on one is setCurrentTab.)
		for (int i = fragments.length - 1; i >= 0; i--) {
			main.mTabHost.setCurrentTab(i);
			idle(300);
			assertEquals(titles[i], main.mTabHost.getCurrentTabTag());
			assertTrue(fragments[i].isInstance(main.getSupportFragmentManager().findFragmentByTag(titles[i])));
		}

		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		assertEquals(3600 * 1000L, alarms.peekNextScheduledAlarm().getIntervalMs());
		Intent started = pollRescueStatus(main);
		assertEquals(RescusStatueService.TAG, started.getAction());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals(main.getString(R.string.custom_dialog_exit_msg), shadowOf(prompt).getMessage().toString());
		assertFalse(main.isFinishing());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		assertTrue(main.isFinishing());
	}

	/** A pushed message lights the 发现 dot until the message row is opened; a pending rescue lights 救援. */
	@Test
	public void redDotsFollowPushedMessagesAndPendingRescue() throws Exception {
		post("clb4s/agent/interface/roadHelp_roadHelp4Mobile.action", "roadHelp.userId", TERMINAL,
				"roadHelp.latitude", "31.2165", "roadHelp.longitude", "121.4050", "roadHelp.mobile", "13800000000",
				"roadHelp.helpType", "0", "roadHelp.plateNumbers", "沪A12345");
		final MainActivity main = signIn();
		final View found = main.msgView.findViewById(R.id.iv_hongdian);
		final View rescue = main.rs.findViewById(R.id.iv_hongdian);
		assertEquals(View.INVISIBLE, found.getVisibility());
		assertEquals(View.INVISIBLE, rescue.getVisibility());

		assertTrue(server.pushMessage("10000", "1", "保养提醒", "您的爱车该保养了"));
		Screens.until("the 发现 red dot", 15000, () -> found.getVisibility() == View.VISIBLE);
		main.mTabHost.setCurrentTab(2);
		idle(300);
		main.findViewById(R.id.rly_message).performClick();
		assertEquals(View.INVISIBLE, found.getVisibility());

		// The polled service finds the pending road rescue; the frame binds it 15 s after opening and lights 救援.
		pollRescueStatus(main);
		Screens.until("the 救援 red dot", 20000, () -> main.binder != null && rescue.getVisibility() == View.VISIBLE);
		assertEquals(2, main.binder.getRescusStatue());
	}

	/** The car's last position, the last trip's track with its start and end markers; refreshed when the network returns. */
	@Test
	public void driveTabDrawsLastTripAndRefreshesWhenNetworkReturns() throws Exception {
		MainActivity main = signIn();
		Screens.until("the last trip's track", 10000, () -> DriveFragment.recs != null);
		JSONObject last = json("trackapi/track/driveManagerApi/findLastDriveRecord", "userId", TERMINAL).getJSONObject("data");
		JSONArray track = json("trackapi/track/VehicleTrack/getCarTrackData", "userId", TERMINAL,
				"startTime", last.getString("startTimeConvert"), "endTime", last.getString("endTimeConvert"))
				.getJSONObject("data").getJSONArray("trackList");
		assertEquals(track.length(), DriveFragment.recs.size());
		assertEquals(last.getInt("id"), DriveFragment.lastResult.data.id);

		DriveFragment drive = (DriveFragment) main.getSupportFragmentManager().findFragmentByTag("行驶");
		assertEquals(track.length(), ((com.amap.api.maps2d.model.Polyline) field(drive, "m_routes")).getPoints().size());
		com.amap.api.maps2d.model.Marker start = (com.amap.api.maps2d.model.Marker) field(drive, "m_markerDrivingStart");
		com.amap.api.maps2d.model.Marker end = (com.amap.api.maps2d.model.Marker) field(drive, "m_markerDrivingEnd");
		assertEquals(track.getJSONObject(0).getDouble("lat"), start.getPosition().latitude, 1e-6);
		assertEquals(track.getJSONObject(track.length() - 1).getDouble("lng"), end.getPosition().longitude, 1e-6);
		// the car's address from the stand-in of AMap's reverse geocoding, which names the point
		String address = String.format(Locale.US, "爱车位置:东经%.5f 北纬%.5f附近", end.getPosition().longitude, end.getPosition().latitude);
		TextView shown = (TextView) main.findViewById(R.id.tv_address);
		Screens.until(address, 10000, () -> address.equals(shown.getText().toString()));

		DriveFragment.recs = null;
		main.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		Screens.until("the track again", 10000, () -> DriveFragment.recs != null);
	}

	/** Last week's mileage, time, average speed and over-speed count; read back from the cache while offline. */
	@Test
	public void weekSummaryShowsLastWeekAndIsReadBackFromCache() throws Exception {
		Calendar monday = Calendar.getInstance();
		monday.add(Calendar.DATE, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7) - 7);
		Calendar sunday = (Calendar) monday.clone();
		sunday.add(Calendar.DATE, 6);
		String from = day(monday), to = day(sunday);
		JSONArray rec = json("trackapi/track/driveManagerApi/findDriveRecordForWeek", "userId", TERMINAL,
				"startTime", from, "endTime", to).getJSONArray("rec");
		float km = 0;
		int minutes = 0;
		for (int i = 0; i < rec.length(); i++) {
			km += (float) rec.getJSONObject(i).getDouble("mileage");
			minutes += rec.getJSONObject(i).getInt("duration");
		}
		String overSpeed = json("trackapi/track/statisticsApi/getDrivingCount", "userId", TERMINAL, "startTime", from,
				"endTime", to).getJSONObject("drivingCount").getString("speedTimes");
		assertTrue(minutes >= 60);
		String[] expected = { new java.math.BigDecimal(km).setScale(0, java.math.BigDecimal.ROUND_HALF_UP).toString(),
				new java.math.BigDecimal(minutes / 60.0).setScale(1, java.math.BigDecimal.ROUND_HALF_UP).toString(), "小时",
				String.valueOf(Math.round(km / (minutes / 60.0))), overSpeed,
				(monday.get(Calendar.MONTH) + 1) + "月" + monday.get(Calendar.DAY_OF_MONTH) + "日-"
						+ (sunday.get(Calendar.MONTH) + 1) + "月" + sunday.get(Calendar.DAY_OF_MONTH) + "日" };

		final MainActivity main = signIn();
		Screens.until("the over-speed count", 10000, () -> overSpeed.equals(text(main, R.id.tv_total_over_speed)));
		Screens.until("last week's mileage", 10000, () -> expected[0].equals(text(main, R.id.tv_total_mileage)));
		assertArrayEquals(expected, summary(main));

		// Offline, a new main frame shows the summary it cached.
		main.finish();
		server.stop();
		try {
			MainActivity again = (MainActivity) Screens.open(new Intent(main, MainActivity.class));
			assertArrayEquals(expected, summary(again));
		} finally {
			server = StubServer.start(18080);
		}
	}

	/** With no terminal the prompt shows; the QR screen reads the terminal's code from the camera, binds it (an unknown code is refused) and the tab loads its data. */
	@Test
	public void bindingTerminalByQrCodeLoadsItsData() throws Exception {
		post("tsi/api/userTiminalApi/unBindTiminal", "userId", "10000", "timinalUserId", TERMINAL);
		try {
			final MainActivity main = signIn();
			assertEquals(View.VISIBLE, main.findViewById(R.id.rl_tip_msg).getVisibility());
			main.findViewById(R.id.bt_bindsb).performClick();
			CaptureActivity capture = (CaptureActivity) Screens.next(main, 3000);

			SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
			for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
				c.surfaceCreated(preview.getHolder());
			}
			Camera camera = (Camera) field(capture, "mCamera");
			Camera.Size size = camera.getParameters().getPreviewSize();
			shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]); // a blank frame
			idle(500);
			// A code no terminal has: the server's message, and the screen scans on.
			shadowOf(camera).invokePreviewCallback(qrFrame("LRV-OBD-000000", size.width, size.height));
			Screens.until("the refusal", 10000, () -> "无效的终端二维码".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(capture.isFinishing());
			assertEquals(capture.getString(R.string.scan_hint), text(capture, R.id.txtResult));
			shadowOf(camera).invokePreviewCallback(qrFrame("LRV-OBD-900001", size.width, size.height));
			Screens.until("the bind", 10000, capture::isFinishing);
			assertTrue(ShadowToast.showedToast(capture.getString(R.string.scan_bind_success)));

			assertEquals(View.GONE, main.findViewById(R.id.rl_tip_msg).getVisibility());
			Screens.until("the bound terminal's week", 10000, () -> !"0".equals(text(main, R.id.tv_total_mileage)));
		} finally {
			post("tsi/api/userTiminalApi/bindClbTiminalByQRcode", "userId", "10000", "sn", "LRV-OBD-900001");
		}
	}

	/** The log of the last trip's day lists that day's trips with their totals; a trip opens its map. */
	@Test
	public void tripLogListsTheDaysTripsAndOpensOne() throws Exception {
		MainActivity main = signIn();
		Screens.until("the last trip", 10000, () -> DriveFragment.lastResult != null);
		String lastDay = DriveFragment.lastResult.data.startTimeConvert.substring(0, 10);
		JSONObject dayLog = json("trackapi/track/driveManagerApi/findDriveRecordForWeek", "userId", TERMINAL,
				"startTime", lastDay, "endTime", lastDay);
		JSONArray rec = dayLog.getJSONArray("rec");

		main.findViewById(R.id.ib_record).performClick();
		final TravelLogActivity log = (TravelLogActivity) Screens.next(main, 3000);
		final ListView list = (ListView) log.findViewById(R.id.lv_travellog);
		Screens.until("the day's trips", 10000, () -> list.getAdapter().getCount() == rec.length() + 1);
		List<String> texts = Screens.texts(log);
		assertTrue(texts.contains(String.valueOf(Math.round(dayLog.getDouble("mileage")))));
		assertTrue(texts.contains(String.valueOf(dayLog.getInt("speedMax"))));
		JSONObject second = rec.getJSONObject(1);
		assertTrue(texts.contains(second.getString("startTimeConvert").substring(11, 16)));

		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Activity map = Screens.next(log, 3000);
		assertEquals(time(second.getString("startTimeConvert")) + " - " + time(second.getString("endTimeConvert")),
				text(map, R.id.txt_time_span));
		assertEquals(second.getDouble("mileage") + "km", text(map, R.id.txt_mileage));
	}

	/** The calendar sizes each day by its mileage, loads the week before on a drag, and a day opens its log. */
	@Test
	public void calendarSizesDaysByMileageLoadsOlderWeekAndOpensADay() throws Exception {
		MainActivity main = signIn();
		main.findViewById(R.id.ib_record).performClick();
		TravelLogActivity log = (TravelLogActivity) Screens.next(main, 3000);
		log.findViewById(R.id.iv_travelog_calendar).performClick();
		assertTrue(log.isFinishing());
		final TravelLogCalendarActivity calendar = (TravelLogCalendarActivity) Screens.next(log, 3000);

		Calendar busy = dayOfTrips(1);
		Calendar quiet = dayOfTrips(0);
		Screens.until("the month's circles", 10000, () -> circle(calendar, busy) > circle(calendar, quiet));
		assertTrue(circle(calendar, quiet) > 0);
		Calendar older = Calendar.getInstance();
		older.add(Calendar.MONTH, -1);
		older.add(Calendar.DATE, -3);
		trim(older);
		assertNull(calendar.findViewById(R.id.scrll_day).findViewWithTag(older.getTimeInMillis()));

		// Dragging the strip to the right past one day's width, then letting go, loads the week before.
		View strip = calendar.findViewById(R.id.scrll_day);
		// A finger on the screen puts the window in touch mode (its root does so for each touch).
		Object root = strip.getRootView().getParent();
		java.lang.reflect.Method touchMode = root.getClass().getDeclaredMethod("ensureTouchModeLocally", boolean.class);
		touchMode.setAccessible(true);
		touchMode.invoke(root, true);
		idle(100);
		strip.scrollTo(0, 0);
		touch(strip, MotionEvent.ACTION_DOWN, 10);
		for (int x = 40; x <= 400; x += 30) {
			touch(strip, MotionEvent.ACTION_MOVE, x);
		}
		touch(strip, MotionEvent.ACTION_UP, 400);
		// The strip springs back on the frames drawn after the release.
		drawUntil(calendar, "the week before", 10000,
				() -> calendar.findViewById(R.id.scrll_day).findViewWithTag(older.getTimeInMillis()) != null);

		// A finger landing on a fling stops it, once the screen's own scroll to the newest day is done.
		drawFrames(calendar, 1000);
		strip.scrollTo(0, 0);
		touch(strip, MotionEvent.ACTION_DOWN, 400);
		for (int x = 370; x >= 40; x -= 30) {
			Thread.sleep(10);
			touch(strip, MotionEvent.ACTION_MOVE, x);
		}
		touch(strip, MotionEvent.ACTION_UP, 40);
		final int released = strip.getScrollX();
		drawUntil(calendar, "the fling", 5000, () -> strip.getScrollX() > released);
		touch(strip, MotionEvent.ACTION_DOWN, 200);
		final int caught = strip.getScrollX();
		drawFrames(calendar, 300);
		assertEquals(caught, strip.getScrollX());
		touch(strip, MotionEvent.ACTION_UP, 200);

		// Let go slowly while pulled past the end: the strip springs back, and a tap then reaches a day.
		strip.scrollTo(100000, 0);
		final int last = strip.getScrollX();
		touch(strip, MotionEvent.ACTION_DOWN, 300);
		touch(strip, MotionEvent.ACTION_MOVE, 270);
		touch(strip, MotionEvent.ACTION_MOVE, 250);
		idle(300);
		touch(strip, MotionEvent.ACTION_MOVE, 250);
		touch(strip, MotionEvent.ACTION_UP, 250);
		drawUntil(calendar, "the spring-back", 5000, () -> strip.getScrollX() == last);
		drawFrames(calendar, 300);
		View holder = strip.findViewWithTag(busy.getTimeInMillis()).findViewById(R.id.layout_event_holder);
		int[] at = new int[2];
		int[] origin = new int[2];
		holder.getLocationInWindow(at);
		strip.getLocationInWindow(origin);
		float x = at[0] - origin[0] + holder.getWidth() / 2f;
		float y = at[1] - origin[1] + holder.getHeight() / 2f;
		touch(strip, MotionEvent.ACTION_DOWN, x, y);
		touch(strip, MotionEvent.ACTION_UP, x, y);
		Activity dayLog = Screens.next(calendar, 3000);
		assertEquals(day(busy), dayLog.getIntent().getStringExtra(TravelLogActivity.driving_day));
		assertEquals((busy.get(Calendar.MONTH) + 1) + "月" + busy.get(Calendar.DAY_OF_MONTH) + "日",
				text(dayLog, R.id.tv_travelog_date));
	}

	/** The trip map's events by type, filtering by type, previous/next trip, score, and the shared screenshot. */
	@Test
	public void tripMapCountsAndFiltersEventsStepsTripsAndShares() throws Exception {
		MainActivity main = signIn();
		Screens.until("the last trip", 10000, () -> DriveFragment.lastResult != null && DriveFragment.recs != null);
		main.findViewById(R.id.bt_fullsrceen).performClick();
		final TravelLogMapActivity map = (TravelLogMapActivity) Screens.next(main, 3000);
		JSONObject events = json("trackapi/track/driveManagerApi/findDriveRecordAbnormalList", "userId", TERMINAL,
				"recordId", String.valueOf(DriveFragment.lastResult.data.id), "start", "0", "limit", "300");
		Screens.until("the event counts", 10000,
				() -> String.valueOf(events.optInt("idleCount")).equals(text(map, R.id.txt_long_idling)));
		assertEquals(String.valueOf(events.getInt("exceedSpeedCount")), text(map, R.id.txt_over_speed));
		assertEquals(String.valueOf(events.getInt("rapeAcceCount")), text(map, R.id.txt_sudden_revving_up));
		assertEquals(String.valueOf(events.getInt("fatigueCount")), text(map, R.id.txt_fatigue_driving));
		assertEquals(View.GONE, map.findViewById(R.id.btn_next).getVisibility());

		@SuppressWarnings("unchecked")
		List<com.amap.api.maps2d.model.Marker> markers = (List<com.amap.api.maps2d.model.Marker>) field(map, "m_abnormalMarker");
		assertFalse(markers.isEmpty());
		map.findViewById(R.id.layout_long_idling).performClick();
		for (com.amap.api.maps2d.model.Marker m : markers) {
			assertEquals("7".equals(String.valueOf(m.getObject())), m.isVisible());
		}
		map.findViewById(R.id.layout_long_idling).performClick();
		for (com.amap.api.maps2d.model.Marker m : markers) {
			assertTrue(m.isVisible());
		}

		// The share button takes the map's screenshot on the map's next frame and shares the screen.
		map.findViewById(R.id.btn_share).performClick();
		drawFrame(map);
		Screens.until("the share", 5000, () -> shadowOf(map).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(map).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(map.getString(R.string.share_theme), share.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(new java.io.File(((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
	}

	/** Seven days of mileage, habit score, top speed and event sums; the week before; share. */
	@Test
	public void chartsShowSevenDaysAndTheWeekBefore() throws Exception {
		MainActivity main = signIn();
		main.findViewById(R.id.ib_chart).performClick();
		final StatisActivity chart = (StatisActivity) Screens.next(main, 3000);
		Calendar first = Calendar.getInstance();
		first.add(Calendar.DATE, -6);
		Calendar today = Calendar.getInstance();
		JSONArray days = json("trackapi/track/statisticsApi/getDriveScore", "userId", TERMINAL, "startTime", day(first),
				"endTime", day(today)).getJSONArray("list");
		JSONObject oneDay = days.getJSONObject(0);
		int overSpeed = 0;
		for (int i = 0; i < days.length(); i++) {
			overSpeed += days.getJSONObject(i).getInt("speedtimes");
		}
		String key = shortDay(oneDay.getString("driveDateStr"));
		final ListView charts = (ListView) chart.findViewById(R.id.Id_Chart_List);
		Screens.until("the habit scores", 10000, () -> point(charts, 1, key) != null && point(charts, 1, key).yValue > 0);
		assertEquals(oneDay.getDouble("score"), point(charts, 1, key).yValue, 0.01);
		assertEquals(oneDay.getDouble("maxSpeed"), point(charts, 2, key).yValue, 0.01);
		assertEquals(overSpeed, bars(charts).get(0).getCylinderData(), 0.01);
		assertEquals("超速", bars(charts).get(0).getXText());
		assertEquals(shortDay(day(first)) + "-" + shortDay(day(today)), text(chart, R.id.tv_Date));

		chart.findViewById(R.id.iv_Date_Back).performClick();
		Calendar before = (Calendar) first.clone();
		before.add(Calendar.DATE, -7);
		Calendar beforeEnd = (Calendar) first.clone();
		beforeEnd.add(Calendar.DATE, -1);
		assertEquals(shortDay(day(before)) + "-" + shortDay(day(beforeEnd)), text(chart, R.id.tv_Date));
		Screens.until("the week before", 10000, () -> point(charts, 1, key) == null);

		chart.findViewById(R.id.iv_Statis_Share).performClick();
		Intent share = shadowOf(chart).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(chart.getString(R.string.share_theme), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	// ------------------------------------------------------------------ rules

	/** A day with no trips says so (and a day of another year shows its year); a trip under an hour shows minutes; rows and the trips they open go by start time. */
	@Test
	public void tripLogRules() throws Exception {
		MainActivity main = signIn();
		Calendar empty = Calendar.getInstance();
		empty.add(Calendar.DATE, -400);
		Intent intent = new Intent(main, TravelLogActivity.class).putExtra(TravelLogActivity.driving_day, day(empty));
		Activity none = Screens.open(intent);
		Screens.until("the empty day", 10000,
				() -> none.getString(R.string.no_driving_log).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, none.findViewById(R.id.layout_failure).getVisibility());
		// A day of another year is titled with its year.
		assertEquals(empty.get(Calendar.YEAR) + "年" + (empty.get(Calendar.MONTH) + 1) + "月" + empty.get(Calendar.DAY_OF_MONTH) + "日",
				text(none, R.id.tv_travelog_date));

		// The server lists a day's trips in its own order; the log shows and opens them by start time.
		Calendar busy = dayOfTrips(3);
		TravelLogActivity log = (TravelLogActivity) Screens.open(
				new Intent(main, TravelLogActivity.class).putExtra(TravelLogActivity.driving_day, day(busy)));
		final ListView list = (ListView) log.findViewById(R.id.lv_travellog);
		Screens.until("the day's trips", 10000, () -> list.getAdapter().getCount() >= 3);
		String earlier = String.valueOf(((java.util.Map<?, ?>) list.getAdapter().getItem(1)).get("start_time"));
		String later = String.valueOf(((java.util.Map<?, ?>) list.getAdapter().getItem(2)).get("start_time"));
		assertTrue(earlier.compareTo(later) < 0);
		assertTrue(String.valueOf(((java.util.Map<?, ?>) list.getAdapter().getItem(1)).get("time_span")).endsWith("分钟"));
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Activity map = Screens.next(log, 3000);
		assertTrue(text(map, R.id.txt_time_span).startsWith(later));
	}

	// ------------------------------------------------------------------ helpers
	/** Fires the frame's polling alarm; the system starts the rescue-status service it names. */
	private static Intent pollRescueStatus(Activity main) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(RescusStatueService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(RescusStatueService.class, started).create().startCommand(0, 1);
		return started;
	}

	/** Draws the screen once, as the display does on each frame. */
	private static void drawFrame(Activity a) {
		View decor = a.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** Draws a frame on each turn of the main looper until the condition holds. */
	private static void drawUntil(Activity a, String what, long timeoutMs, Screens.Condition condition) {
		Screens.until(what, timeoutMs, () -> {
			drawFrame(a);
			return condition.holds();
		});
	}

	/** Draws frames as time passes, for the given time. */
	private static void drawFrames(Activity a, long ms) {
		final long end = System.currentTimeMillis() + ms;
		drawUntil(a, "frames", ms + 5000, () -> System.currentTimeMillis() >= end);
	}

	private static void idle(long ms) {
		final long end = System.currentTimeMillis() + ms;
		Screens.until("time to pass", ms + 5000, () -> System.currentTimeMillis() >= end);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String[] summary(Activity a) {
		return new String[] { text(a, R.id.tv_total_mileage), text(a, R.id.tv_total_time), text(a, R.id.txt_total_time_unit),
				text(a, R.id.tv_average_speed), text(a, R.id.tv_total_over_speed), text(a, R.id.tv_date_span) };
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static String day(Calendar c) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime());
	}

	private static String time(String dateTime) {
		return dateTime.substring(11, 16);
	}

	private static String shortDay(String yyyyMMdd) {
		String[] p = yyyyMMdd.split("-");
		return Integer.parseInt(p[1]) + "月" + Integer.parseInt(p[2]) + "日";
	}

	private static void trim(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	/** A day of the last month with trips (tripsWanted > 0: the one with the most km) or without any. */
	private static Calendar dayOfTrips(int tripsWanted) throws Exception {
		Calendar best = null;
		double bestKm = -1;
		for (int back = 1; back <= 27; back++) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DATE, -back);
			trim(c);
			JSONArray rec = json("trackapi/track/driveManagerApi/findDriveRecordForWeek", "userId", TERMINAL,
					"startTime", day(c), "endTime", day(c)).getJSONArray("rec");
			double km = 0;
			for (int i = 0; i < rec.length(); i++) {
				km += rec.getJSONObject(i).getDouble("mileage");
			}
			if (tripsWanted == 0 && rec.length() == 0) {
				return c;
			}
			if (tripsWanted > 0 && rec.length() >= tripsWanted && km > bestKm) {
				best = c;
				bestKm = km;
			}
		}
		assertNotNull(best);
		return best;
	}

	/** The width of a day's mileage circle in the calendar strip. */
	private static int circle(Activity calendar, Calendar day) {
		View cell = calendar.findViewById(R.id.scrll_day).findViewWithTag(day.getTimeInMillis());
		if (cell == null) {
			return -1;
		}
		View dot = cell.findViewById(R.id.img_calendar_event);
		return dot == null ? -1 : dot.getLayoutParams().width;
	}

	private static void touch(View v, int action, float x) {
		touch(v, action, x, 20);
	}

	private static void touch(View v, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, System.currentTimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static CusPointData point(ListView charts, int index, String day) {
		try {
			@SuppressWarnings("unchecked")
			List<CusPointData> points = (List<CusPointData>) field(charts.getAdapter().getView(index, null, charts), "mPointDataList");
			for (CusPointData p : new ArrayList<CusPointData>(points)) {
				if (day.equals(p.xValue) && p.yValue > 0) {
					return p;
				}
			}
			return null;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static List<CusSingleHistogramData> bars(ListView charts) throws Exception {
		return (List<CusSingleHistogramData>) field(charts.getAdapter().getView(3, null, charts), "mCusDatas");
	}

	/** A camera preview frame (NV21) showing the QR code of the text. */
	private static byte[] qrFrame(String text, int width, int height) throws Exception {
		int side = Math.min(width, height) * 3 / 4;
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		byte[] frame = new byte[width * height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 0xff);
		java.util.Arrays.fill(frame, width * height, frame.length, (byte) 128);
		int left = (width - side) / 2, top = (height - side) / 2;
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				if (qr.get(x, y)) {
					frame[(top + y) * width + left + x] = 0;
				}
			}
		}
		return frame;
	}

	/** The stand-in server's JSON reply, asked directly as another client would, for what the screens should show. */
	private static JSONObject json(String path, String... params) throws Exception {
		return new JSONObject(post(path, params));
	}
}
