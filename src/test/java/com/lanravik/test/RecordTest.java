/*
 * Tests the Found tab's dash cams (M5 and M7), remote wake and magic box against a StubServer that
 * is started on port 18080 before each test and stopped after it. foundTab resets the app's static
 * singletons and local download folders by reflection, binds the rescue-status service, signs in
 * if needed and opens the tab; each test then opens a row's screen from there. The helpers find
 * visible views by id, tell remote and local file cells apart by the size text they show, draw
 * gestures as touch events, play pushes through JPushInterface.deliver and reach pull-to-refresh
 * listeners by reflection. Waiting relies on Screens.until, which throws an AssertionError when
 * its time runs out, as idle shows.
 */
package com.lanravik.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.lanravik.data.DataMgr;
import com.lanravik.found.views.FoundFragment;
import com.lanravik.imhereobdsmartbox.FileInfoVo;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.imhereobdsmartbox.RescusStatueService;
import com.lanravik.imhereobdsmartbox.record.constant.KeyConstants;
import com.lanravik.imhereobdsmartbox.record.db.DBService;
import com.lanravik.imhereobdsmartbox.record.magicbox.MagicBoxActivity;
import com.lanravik.imhereobdsmartbox.record.manager.WifiAPManager;
import com.lanravik.imhereobdsmartbox.record.magicbox.entity.CarStatesSingleton;
import com.lanravik.imhereobdsmartbox.record.remotewake.entity.TimeCountProcess;
import com.lanravik.stubserver.StubServer;
import com.lanravik.views.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The dash cams, remote wake and the magic box, against the in-process stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {
	private static StubServer server;

	// A fresh back end for each test (the gesture password and the captures it keeps would else carry over).
	@Before
	public void startServer() throws Exception {
		// the simulated mirror and box answer after 400 ms instead of 1.5 s
		System.setProperty("stubserver.deviceStepMillis", "400");
		// The property is set before start so that this server's simulated devices use the shorter
		// step.
		server = StubServer.start(18080);
	}

	@After
	public void stopServer() {
		// Runs after every test, so a test that stops the server must start it again.
		server.stop();
	}

	/** The app as just installed: its singletons and the dash-cam downloads of an earlier test are gone. */
	private static void freshApp() throws ReflectiveOperationException {
		// Clearing mHasInit makes DataMgr initialise again on next use, as after a fresh install.
		java.lang.reflect.Field init = DataMgr.class.getDeclaredField("mHasInit");
		init.setAccessible(true);
		init.setBoolean(DataMgr.getIns(), false);
		CarStatesSingleton.setInstance(null);
		java.lang.reflect.Field wifi = WifiAPManager.class.getDeclaredField("mInstance");
		wifi.setAccessible(true);
		// mInstance is static, so it is set on a null target; the next getInstance builds a new
		// WifiAPManager.
		wifi.set(null, null);
		// The running timer is stopped first, because once the static is cleared the old instance
		// can no longer be reached.
		TimeCountProcess.getInstance().stopTimer();
		java.lang.reflect.Field timer = TimeCountProcess.class.getDeclaredField("instance");
		timer.setAccessible(true);
		timer.set(null, null);
		// DBService may not exist yet in the first test, so its rows are cleared only if it does.
		if (DBService.getInstance() != null) {
			DBService.getInstance().deleteAllFile();
		}
		for (String dir : new String[] {KeyConstants.STORAGE_LOCATION_MEDIA, KeyConstants.STORAGE_LOCATION_MEDIA_THUMB,
				KeyConstants.STORAGE_LOCATION_WAKE_MEDIA, KeyConstants.STORAGE_CACHE_WAKE_PUSH}) {
			// listFiles gives null for a folder that does not exist; only files directly in each
			// folder are deleted.
			java.io.File[] files = new java.io.File(dir).listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
		}
	}

	/** Signs in as the seed user (terminal 900001, type 031, all services) and opens the 发现 tab. */
	private static MainActivity foundTab() {
		Application app = RuntimeEnvironment.getApplication();
		try {
			freshApp();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// the system's side of the rescue-status service MainActivity binds
		Intent service = new Intent(app, RescusStatueService.class);
		// Any bindService for RescusStatueService is answered with the binder of a service built
		// and created here.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RescusStatueService.class),
				Robolectric.buildService(RescusStatueService.class, service).create().get().onBind(service));
		Activity login = Screens.next(Screens.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())), 5000);
		MainActivity main;
		// The launcher may lead straight to MainActivity, in which case the sign-in is skipped.
		if (login instanceof MainActivity) {
			main = (MainActivity) login;
		} else {
			((EditText) login.findViewById(R.id.et_account)).setText("13800000000");
			((EditText) login.findViewById(R.id.et_password)).setText("123456");
			((CheckBox) login.findViewById(R.id.checkbox_agreement)).setChecked(true);
			login.findViewById(R.id.btn_login).performClick();
			main = (MainActivity) Screens.next(login, 10000);
		}
		final FragmentTabHost host = main.mTabHost;
		// Tab 2 is the Found tab; the wait below holds until its fragment is the one shown under
		// the current tab tag.
		host.setCurrentTab(2);
		final MainActivity m = main;
		Screens.until("found tab", 3000, () -> m.getSupportFragmentManager().findFragmentByTag(host.getCurrentTabTag()) instanceof FoundFragment);
		return main;
	}

	/** Opens the screen a Found-tab row names. */
	private static Activity openRow(MainActivity main, int row) {
		main.findViewById(row).performClick();
		return Screens.next(main, 3000);
	}

	private static void idle(long ms) {
		try {
			// The condition is never true, so the call always runs out after ms and throws;
			// catching that turns Screens.until into a plain wait during which it keeps
			// processing.
			Screens.until("time", ms, () -> false);
		} catch (AssertionError e) {
			// the time is up
		}
	}

	/** The shown views with the id under root. */
	private static List<View> byId(View root, int id, List<View> out) {
		// A view that is not VISIBLE is skipped together with all its children, so hidden cells
		// and popups are never counted.
		if (root.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (root.getId() == id) {
			out.add(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				byId(((ViewGroup) root).getChildAt(i), id, out);
			}
		}
		return out;
	}

	private static List<View> all(Activity a, int id) {
		return byId(a.getWindow().getDecorView(), id, new ArrayList<View>());
	}

	/** Taps the cell (the nearest clickable parent) holding the view. */
	private static void tap(View inCell) {
		View c = inCell;
		// Climbs from the view to the nearest ancestor with a click listener, since grid icons
		// themselves have none.
		while (!c.hasOnClickListeners()) {
			c = (View) c.getParent();
		}
		c.performClick();
		// Runs the main looper's queued work, so the result of the click is in place when tap
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws a gesture through the points (1-9, row by row) on a gesture screen. */
	private static void draw(Activity screen, int... points) {
		View line = ((ViewGroup) screen.findViewById(R.id.gesture_container)).getChildAt(0);
		// The gesture grid is taken as a 3-by-3 grid of squares, each a third of the screen width,
		// starting at the top left of the line view.
		int block = screen.getResources().getDisplayMetrics().widthPixels / 3;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			// Point p sits at column (p - 1) % 3 and row (p - 1) / 3, at the centre of its square:
			// with a block of 160, point 6 is at column 2 and row 1, so x = 400 and y = 240.
			float x = ((points[i] - 1) % 3) * block + block / 2f;
			float y = ((points[i] - 1) / 3) * block + block / 2f;
			// The first point goes down and the rest move; an UP at the last point ends the
			// gesture.
			line.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
			if (i == points.length - 1) {
				line.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sets the gesture 1-2-3-6 from the magic-box row; returns the car-control screen it opens. */
	private static Activity setGesture(MainActivity main) {
		Activity edit = openRow(main, R.id.rly_magic_box);
		draw(edit, 1, 2, 3);
		// Three points are refused with this tip; the four-point gesture is then drawn twice, once
		// to enter it and once to confirm it.
		assertEquals("至少链接4个点, 请重新输入", ((android.widget.TextView) edit.findViewById(R.id.text_tip)).getText().toString());
		draw(edit, 1, 2, 3, 6);
		draw(edit, 1, 2, 3, 6);
		Activity box = Screens.next(edit, 5000);
		// The toast is checked after the car-control screen opens.
		assertTrue(ShadowToast.showedToast("设置成功"));
		return box;
	}

	// ------------------------------------------------------------------ magic box

	@Test
	public void gestureSetOpensCarControl() {
		Activity box = setGesture(foundTab());
		assertTrue(box instanceof MagicBoxActivity);
	}

	@Test
	public void gestureVerifyRightAndWrong() {
		MainActivity main = foundTab();
		// The first visit sets the gesture; the car-control screen is closed so the row is opened
		// again.
		setGesture(main).finish();
		Activity edit = openRow(main, R.id.rly_magic_box);
		// With a gesture saved, the row's screen goes on to the verify screen.
		Activity verify = Screens.next(edit, 3000);
		draw(verify, 1, 5, 9, 8);
		assertEquals("密码错误", ((android.widget.TextView) verify.findViewById(R.id.text_tip)).getText().toString());
		// Gives the screen 1.5 s after the wrong try before the right gesture is drawn.
		idle(1500);
		draw(verify, 1, 2, 3, 6);
		assertTrue("密码正确", ShadowToast.showedToast("密码正确"));
		assertTrue(Screens.next(verify, 2000) instanceof MagicBoxActivity);
	}

	@Test
	public void gestureChangedFromSettings() {
		MainActivity main = foundTab();
		Activity box = setGesture(main);
		box.findViewById(R.id.img_setting).performClick();
		Activity settings = Screens.next(box, 3000);
		settings.findViewById(R.id.tv_magicbox_change_gesture).performClick();
		Activity edit = Screens.next(settings, 3000);
		draw(edit, 1, 5, 9, 8);
		draw(edit, 1, 5, 9, 8);
		// Changing the gesture from settings saves it and finishes the edit screen without
		// starting car control.
		Screens.until("saved", 5000, edit::isFinishing);
		assertNull(shadowOf(edit).getNextStartedActivity());
		// the new gesture unlocks
		Activity verify = Screens.next(openRow(main, R.id.rly_magic_box), 3000);
		draw(verify, 1, 5, 9, 8);
		assertTrue("密码正确", ShadowToast.showedToast("密码正确"));
	}

	@Test
	public void carControlAcknowledged() {
		MainActivity main = foundTab();
		// The door command must be available before the car-control screen opens.
		Screens.until("box state", 5000, () -> CarStatesSingleton.getInstance().isCanuse_door());
		Activity box = setGesture(main);
		// Earlier toasts are cleared, so each wait below can only be met by the reply to its own
		// command.
		ShadowToast.reset();
		box.findViewById(R.id.btn_door_open).performClick();
		Screens.until("door ack", 5000, () -> ShadowToast.showedToast("车门已打开"));
		// the engine won't start with a door open: the box refuses
		box.findViewById(R.id.btn_magicbox_run).performClick();
		Screens.until("run refused", 5000, () -> ShadowToast.showedToast("车辆当前状态不允许执行此命令"));
		box.findViewById(R.id.btn_door_close).performClick();
		Screens.until("close ack", 5000, () -> ShadowToast.showedToast("车门已锁上"));
		box.findViewById(R.id.btn_magicbox_run).performClick();
		Screens.until("run ack", 5000, () -> ShadowToast.showedToast("车辆已启动"));
	}

	@Test
	public void boxDiscoveredForBoxTerminal() {
		MainActivity main = foundTab();
		Screens.until("box state and commands", 5000, () -> CarStatesSingleton.getInstance().isCanuse_magicbox()
				&& CarStatesSingleton.getInstance().isCanuse_skylight());
		assertTrue(CarStatesSingleton.getInstance().isCanuse_run() && CarStatesSingleton.getInstance().isCanuse_carwindow());
		assertEquals(View.VISIBLE, main.findViewById(R.id.rly_magic_box).getVisibility());
	}

	@Test
	public void controlsTheBoxCannotDoAreDisabled() {
		MainActivity main = foundTab();
		Screens.until("box state", 5000, () -> CarStatesSingleton.getInstance().isCanuse_skylight());
		// a box that reports only engine and doors
		CarStatesSingleton.setInstance(null);
		// A CMDLIST_ACK push for terminal 900001 with a shorter command list; the checks below
		// show which controls stay clickable.
		JPushInterface.deliver(main, "{\"channelid\":\"900001\",\"content\":{\"cmd\":\"CMDLIST_ACK\",\"seq\":\"1\",\"retcode\":\"0\",\"cmdlist\":\"A,1,D,4\"}}");
		shadowOf(Looper.getMainLooper()).idle();
		Activity box = setGesture(main);
		assertTrue(box.findViewById(R.id.btn_door_open).isClickable());
		assertTrue(box.findViewById(R.id.btn_magicbox_run).isClickable());
		assertFalse(box.findViewById(R.id.btn_skywd_open).isClickable());
		assertFalse(box.findViewById(R.id.btn_carwd_close).isClickable());
	}

	// ------------------------------------------------------------------ dash cam M5

	/** The phone's Wi-Fi, as the app's WifiAPManager sees it. */
	private static WifiManager wifi(Context context) {
		try {
			java.lang.reflect.Field f = WifiAPManager.class.getDeclaredField("mWifiManager");
			f.setAccessible(true);
			return (WifiManager) f.get(WifiAPManager.getInstance(context));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The phone joined the M5's Wi-Fi: the camera is its gateway. */
	private static Activity m5Connected(MainActivity main) {
		Activity rec = openRow(main, R.id.rly_record_m5);
		DhcpInfo dhcp = new DhcpInfo();
		// This value is set as the DHCP gateway that the connect button reads.
		dhcp.gateway = 0x0100a8c0;
		shadowOf(wifi(rec)).setDhcpInfo(dhcp);
		rec.findViewById(R.id.tv_connect_carcorder).performClick();
		// Connected once the remote list shows at least one photo cell and one video cell.
		Screens.until("remote list", 5000, () -> cells(rec, PHOTO).size() > 0 && cells(rec, VIDEO).size() > 0);
		return rec;
	}

	/** The sizes the remote cells show for the device's files (stubs/data: placeholder.jpg, placeholder.mp4). */
	private static final String PHOTO = "801 B";
	private static final String VIDEO = "1.4 kB";

	/** The shown remote or local cells of photos or of videos (by the size they show). */
	private static List<View> cells(View root, String size) {
		List<View> out = new ArrayList<View>();
		// For each icon, climbs to the nearest ancestor that holds a size text and keeps the icon
		// if that text equals size exactly.
		for (View icon : byId(root, R.id.iv_grid_item_icon, new ArrayList<View>())) {
			View cell = (View) icon.getParent();
			while (byId(cell, R.id.tv_file_size, new ArrayList<View>()).isEmpty()) {
				cell = (View) cell.getParent();
			}
			if (size.equals(((android.widget.TextView) byId(cell, R.id.tv_file_size, new ArrayList<View>()).get(0)).getText().toString())) {
				out.add(icon);
			}
		}
		return out;
	}

	private static List<View> cells(Activity a, String size) {
		return cells(a.getWindow().getDecorView(), size);
	}

	@Test
	public void m5ConnectAndBrowse() {
		Activity rec = m5Connected(foundTab());
		List<String> texts = Screens.texts(rec);
		// sectioned by day, newest first, each with its count (stubs/data/dashcam.json: files of the last days)
		List<String> days = new ArrayList<String>();
		for (int i = 0; i < texts.size(); i++) {
			// A day heading must be followed by its file count in the order Screens.texts gives.
			if (texts.get(i).matches("\\d{4}年\\d{2}月\\d{2}日")) {
				days.add(texts.get(i));
				assertTrue(texts.get(i + 1).matches("\\d+个文件"));
			}
		}
		assertTrue(days.size() >= 2);
		for (int i = 1; i < days.size(); i++) {
			// The headings have a fixed, zero-padded width, so string order is date order;
			// strictly greater means newest first with no day repeated.
			assertTrue(days.get(i - 1).compareTo(days.get(i)) > 0);
		}
		assertTrue(texts.contains("编辑"));
	}

	/** Downloads photos and videos of the remote list through Edit → select → download. */
	private static void download(Activity rec, int photos, int videos) {
		// Edit mode makes a tap select a cell.
		rec.findViewById(R.id.tv_edit_operate).performClick();
		// Copied because subList is a view of the list; fewer cells than asked for makes subList
		// throw.
		List<View> selected = new ArrayList<View>(cells(rec, PHOTO).subList(0, photos));
		selected.addAll(cells(rec, VIDEO).subList(0, videos));
		for (View cell : selected) {
			tap(cell);
		}
		// Uses the first visible download control found under the window.
		all(rec, R.id.rly_download_operate).get(0).performClick();
		assertTrue("已加入下载队列", ShadowToast.showedToast("已加入下载队列"));
		// Done once the database holds one row per selected file.
		Screens.until("downloads", 10000, () -> DBService.getInstance().loadAllFile().size() == photos + videos);
	}

	@Test
	public void m5DownloadSelected() {
		Activity rec = m5Connected(foundTab());
		download(rec, 1, 1);
		for (FileInfoVo f : DBService.getInstance().loadAllFile()) {
			// Every downloaded file exists on disk with content.
			assertTrue(new java.io.File(f.getFilePath()).length() > 0);
		}
		// the video is kept as .mp4; both show in the local tab
		assertTrue(DBService.getInstance().loadAllFile().get(0).getFileName().endsWith(".mp4")
				|| DBService.getInstance().loadAllFile().get(1).getFileName().endsWith(".mp4"));
		// The local tab shows both downloaded files.
		Screens.until("local tab", 3000, () -> byId(localTab(rec), R.id.iv_grid_item_icon, new ArrayList<View>()).size() == 2);
	}

	@Test
	public void m5ViewDownloadAndPlay() {
		Activity rec = m5Connected(foundTab());
		tap(cells(rec, PHOTO).get(0));
		Activity viewer = Screens.next(rec, 3000);
		viewer.findViewById(R.id.iv_picture_brower_download).performClick();
		assertTrue("照片已加入下载队列", ShadowToast.showedToast("照片已加入下载队列"));
		Screens.until("downloaded", 5000, () -> DBService.getInstance().loadAllFile().size() == 1);
		tap(cells(rec, VIDEO).get(0));
		Activity video = Screens.next(rec, 3000);
		// The video screen's first text is the remote file name, which ends in .MOV.
		assertTrue(Screens.texts(video).get(0).endsWith(".MOV"));
		video.findViewById(R.id.v_video_play).performClick();
		Intent[] play = new Intent[1];
		// The array lets the lambda keep the intent it took from the queue.
		Screens.until("player", 10000, () -> (play[0] = shadowOf(video).getNextStartedActivity()) != null);
		assertEquals("video/*", play[0].getType());
		// The player is given a local copy of the video with content.
		assertTrue(new java.io.File(play[0].getData().getPath()).length() > 0);
	}

	@Test
	public void m5LocalDelete() {
		Activity rec = m5Connected(foundTab());
		download(rec, 2, 0);
		List<FileInfoVo> files = DBService.getInstance().loadAllFile();
		((android.support.v4.view.ViewPager) rec.findViewById(R.id.record_view_pager)).setCurrentItem(1);
		rec.findViewById(R.id.tv_edit_operate).performClick();
		View localTab = localTab(rec);
		for (View cell : byId(localTab, R.id.iv_grid_item_icon, new ArrayList<View>())) {
			tap(cell);
		}
		all(rec, R.id.iv_del_icon).get(0).performClick();
		clickPopup(R.id.tv_delete_btn);
		// Deleting removes the database rows, and the loop below checks that the files are gone
		// too.
		Screens.until("deleted", 5000, () -> DBService.getInstance().loadAllFile().isEmpty());
		for (FileInfoVo f : files) {
			assertFalse(new java.io.File(f.getFilePath()).exists());
		}
	}

	@Test
	public void m5ShareVideoOverMobileData() {
		MainActivity main = foundTab();
		Activity rec = m5Connected(main);
		download(rec, 0, 1);
		// still on the camera's Wi-Fi
		WifiManager wifi = wifi(rec);
		android.net.wifi.WifiInfo info = wifi.getConnectionInfo();
		// Reporting the camera's SSID makes sharing first leave the camera's Wi-Fi, as the toast
		// below says.
		shadowOf(info).setSSID("MSD_carDV_M5");
		shadowOf(wifi).setConnectionInfo(info);
		((android.support.v4.view.ViewPager) rec.findViewById(R.id.record_view_pager)).setCurrentItem(1);
		rec.findViewById(R.id.tv_edit_operate).performClick();
		tap(byId(localTab(rec), R.id.iv_grid_item_icon, new ArrayList<View>()).get(0));
		all(rec, R.id.iv_share_icon).get(0).performClick();
		assertTrue("已断开记录仪WiFi，改用移动数据分享", ShadowToast.showedToast("已断开记录仪WiFi，改用移动数据分享"));
		clickPopup(R.id.iv_share_wechat);
		// upload, share page, share, report
		Screens.until("share reported", 10000, () -> ShadowToast.showedToast("分享记录已保存"));
	}

	@Test
	public void m7NoRecorderOnHotspot() {
		Activity rec = openRow(foundTab(), R.id.rly_record_m7);
		rec.findViewById(R.id.tv_connect_carcorder).performClick();
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// With no recorder on the hotspot, confirming the connect dialog ends with this toast.
		dialog.findViewById(R.id.tv_record_dialog_positive).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("没有找到记录仪，请检查记录仪是否已连接到手机热点", ShadowToast.showedToast("没有找到记录仪，请检查记录仪是否已连接到手机热点"));
	}

	/**
	 * Opens the M7 screen and connects it to the device stand-in: the probe the connect dialog sends to
	 * each recorder on the phone's hotspot (that client list comes from the phone's ARP table, which
	 * holds no device here).
	 */
	private static Activity m7Connected(MainActivity main) {
		Activity rec = openRow(main, R.id.rly_record_m7);
		com.lanravik.imhereobdsmartbox.record.MirrorRemoteFragment remote = null;
		// The remote fragment is found by its type among the screen's fragments.
		for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) rec).getSupportFragmentManager().getFragments()) {
			if (f instanceof com.lanravik.imhereobdsmartbox.record.MirrorRemoteFragment) {
				remote = (com.lanravik.imhereobdsmartbox.record.MirrorRemoteFragment) f;
			}
		}
		// Probes the address made of the subnet and port strings, with the fragment passed as the
		// one to hear back.
		com.lanravik.imhereobdsmartbox.record.IPCam.HttpProtocolFactory.getInstance(rec).checkCarRecordIP(
				rec.getString(R.string.record_dvr_subnet) + rec.getString(R.string.record_dvr_port), remote);
		Screens.until("remote list", 5000, () -> cells(rec, PHOTO).size() > 0 && cells(rec, VIDEO).size() > 0);
		return rec;
	}

	@Test
	public void m7SdCardTakenAndGivenBack() {
		Activity rec = m7Connected(foundTab());
		rec.findViewById(R.id.iv_left_back).performClick();
		android.app.Dialog exit = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// Back on a connected M7 shows ExitRecordDialog, which is gone by the time the screen has
		// finished.
		assertTrue(exit instanceof com.lanravik.imhereobdsmartbox.record.view.ExitRecordDialog && exit.isShowing());
		Screens.until("left", 5000, rec::isFinishing);
		assertFalse(exit.isShowing());
	}

	@Test
	public void m7ViewAndDownloadOne() {
		Activity rec = m7Connected(foundTab());
		tap(cells(rec, PHOTO).get(0));
		Activity viewer = Screens.next(rec, 3000);
		// The picture viewer's first text is the remote file name, which ends in .JPG.
		assertTrue(Screens.texts(viewer).get(0).endsWith(".JPG"));
		viewer.findViewById(R.id.iv_picture_brower_download).performClick();
		Screens.until("downloaded", 5000, () -> DBService.getInstance().loadAllFile().size() == 1);
		assertTrue(new java.io.File(DBService.getInstance().loadAllFile().get(0).getFilePath()).length() > 0);
	}

	// ------------------------------------------------------------------ remote wake

	@Test
	public void wakeForPhoto() {
		Activity wake = openRow(foundTab(), R.id.rly_remote_wake);
		wake.findViewById(R.id.rly_remote_photo_parent).performClick();
		assertTrue(Screens.texts(wake).contains("拍照中，请稍候…"));
		ViewGroup strip = (ViewGroup) wake.findViewById(R.id.lly_photo_view);
		// Up to 15 s for the simulated mirror's capture; the tag on the new cell marks it as new.
		Screens.until("capture in strip", 15000, () -> strip.getChildCount() == 1);
		assertEquals(View.VISIBLE, strip.getChildAt(0).findViewById(R.id.iv_item_tag).getVisibility());
	}

	/** Opens remote wake and takes a photo; returns the screen once the capture is in its strip. */
	private static Activity wakeWithPhoto() {
		Activity wake = openRow(foundTab(), R.id.rly_remote_wake);
		wake.findViewById(R.id.rly_remote_photo_parent).performClick();
		ViewGroup strip = (ViewGroup) wake.findViewById(R.id.lly_photo_view);
		Screens.until("capture in strip", 15000, () -> strip.getChildCount() == 1);
		return wake;
	}

	@Test
	public void wakeFailureStatus() {
		Activity wake = openRow(foundTab(), R.id.rly_remote_wake);
		wake.findViewById(R.id.rly_remote_photo_parent).performClick();
		// The push's seq is the current request id, so the screen takes it as the answer to this
		// request.
		JPushInterface.deliver(wake, "{\"pushmsg\":\"wakestatus\",\"custom_content\":{\"mediaId\":\"\",\"status\":\"11\",\"seq\":\""
				+ TimeCountProcess.getInstance().getCurRequestId() + "\"}}");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("后视镜拍照失败", ShadowToast.showedToast("后视镜拍照失败"));
		Screens.until("overlay hidden", 3000, () -> !Screens.texts(wake).contains("拍照中，请稍候…"));
	}

	/** Opens what an activity started, keeping its controller to close it later. */
	private static org.robolectric.android.controller.ActivityController<? extends Activity> keep(Activity from) {
		Intent[] started = new Intent[1];
		// The started intent is taken from the queue inside the wait, so the wait ends once
		// anything has been started.
		Screens.until("started", 3000, () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
			// A controller is built for the started class instead of Screens.next, so the test can
			// pause, stop and destroy it itself.
			org.robolectric.android.controller.ActivityController<? extends Activity> c = Robolectric.buildActivity(type, started[0]).setup();
			shadowOf(Looper.getMainLooper()).idle();
			return c;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void clickPopup(int id) {
		// The latest popup window shown anywhere in the application.
		android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void wakeForVideoPlayAndDelete() {
		Activity wake = openRow(foundTab(), R.id.rly_remote_wake);
		wake.findViewById(R.id.rly_remote_svideo_parent).performClick();
		assertTrue(Screens.texts(wake).contains("录制短视频中，请稍候…"));
		ViewGroup strip = (ViewGroup) wake.findViewById(R.id.lly_photo_view);
		Screens.until("capture in strip", 15000, () -> strip.getChildCount() == 1);
		strip.getChildAt(0).performClick();
		Activity viewer = Screens.next(wake, 3000);
		viewer.findViewById(R.id.v_wake_video_play).performClick();
		Activity player = Screens.next(viewer, 10000);
		// Playing the wake video opens VideoPlayerActivity, which is checked by simple name.
		assertEquals("VideoPlayerActivity", player.getClass().getSimpleName());
		viewer.findViewById(R.id.iv_wake_brower_del).performClick();
		clickPopup(R.id.tv_delete_btn);
		// Confirming the delete finishes the viewer, and the capture then leaves the strip.
		assertTrue(viewer.isFinishing());
		Screens.until("strip emptied", 3000, () -> strip.getChildCount() == 0);
	}

	@Test
	public void wakeCapturesKeptAcrossVisits() {
		MainActivity main = foundTab();
		main.findViewById(R.id.rly_remote_wake).performClick();
		org.robolectric.android.controller.ActivityController<? extends Activity> first = keep(main);
		first.get().findViewById(R.id.rly_remote_photo_parent).performClick();
		// leave before the mirror answers; its push is kept for the next visit
		first.pause().stop().destroy();
		// Waits 2.5 s with no wake screen open.
		idle(2500);
		main.findViewById(R.id.rly_remote_wake).performClick();
		org.robolectric.android.controller.ActivityController<? extends Activity> second = keep(main);
		ViewGroup strip = (ViewGroup) second.get().findViewById(R.id.lly_photo_view);
		// The second visit fetches the finished capture into its strip.
		Screens.until("finished capture fetched", 5000, () -> strip.getChildCount() == 1);
		second.pause().stop().destroy();
		main.findViewById(R.id.rly_remote_wake).performClick();
		Activity third = keep(main).get();
		// A third visit shows the same single capture, with no duplicate.
		assertEquals(1, ((ViewGroup) third.findViewById(R.id.lly_photo_view)).getChildCount());
	}

	@Test
	public void wakeFilesBrowseAndDelete() {
		Activity wake = wakeWithPhoto();
		ViewGroup strip = (ViewGroup) wake.findViewById(R.id.lly_photo_view);
		wake.findViewById(R.id.tv_look_all).performClick();
		Activity files = Screens.next(wake, 3000);
		Screens.until("files listed", 5000, () -> all(files, R.id.iv_grid_item_icon).size() > 0);
		int before = all(files, R.id.iv_grid_item_icon).size();
		// The wake file list shows its count as one file.
		assertTrue(Screens.texts(files).contains("1个文件"));
		files.findViewById(R.id.tv_wake_edit).performClick();
		tap(all(files, R.id.iv_grid_item_icon).get(0));
		files.findViewById(R.id.iv_del_icon).performClick();
		clickPopup(R.id.tv_delete_btn);
		// Deleting the selected file leaves one cell fewer.
		Screens.until("one less", 3000, () -> all(files, R.id.iv_grid_item_icon).size() == before - 1);
		// gone from the remote-wake strip as well
		assertEquals(0, strip.getChildCount());
	}

	private static View localTab(Activity rec) {
		for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) rec).getSupportFragmentManager().getFragments()) {
			// Fragments are matched by class-name prefix, and null entries in the list are
			// skipped.
			if (f != null && f.getClass().getSimpleName().startsWith("LocalRecord")) {
				return f.getView();
			}
		}
		throw new AssertionError("no local tab");
	}

	/** A finished pull on a pull-to-refresh view: the library hands it to the listener the screen set. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void pull(com.handmark.pulltorefresh.library.PullToRefreshBase ptr, boolean fromStart) {
		try {
			java.lang.reflect.Field one = com.handmark.pulltorefresh.library.PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
			java.lang.reflect.Field two = com.handmark.pulltorefresh.library.PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
			one.setAccessible(true);
			two.setAccessible(true);
			// A single OnRefreshListener takes a pull from either end; otherwise
			// OnRefreshListener2 gets pull-down when fromStart is set and pull-up when it is not.
			if (one.get(ptr) != null) {
				((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener) one.get(ptr)).onRefresh(ptr);
			} else if (fromStart) {
				((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2) two.get(ptr)).onPullDownToRefresh(ptr);
			} else {
				((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2) two.get(ptr)).onPullUpToRefresh(ptr);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// The work the listener queued runs before pull returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void wakeStripPulledRefreshes() {
		Activity wake = wakeWithPhoto();
		ViewGroup strip = (ViewGroup) wake.findViewById(R.id.lly_photo_view);
		pull((com.handmark.pulltorefresh.library.PullToRefreshBase) wake.findViewById(R.id.ptr_hsv_parent_view), true);
		// the server's newest list replaces the strip; nothing in it is new any more
		Screens.until("refreshed", 5000, () -> strip.getChildCount() == 1
				&& strip.getChildAt(0).findViewById(R.id.iv_item_tag).getVisibility() == View.GONE);
	}

	@Test
	public void boxAckCodesGiveTheirMessages() {
		MainActivity main = foundTab();
		String[][] codes = {{"1", "发送命令成功，功能响应失败"}, {"2", "车辆总线忙，多次尝试发送命令失败"}, {"3", "指令格式错误"}};
		// the sunroof command sent with seq 1 is answered with each failure code in turn
		CarStatesSingleton.getInstance().setSkywd_open_seq("1");
		for (String[] code : codes) {
			JPushInterface.deliver(main, "{\"channelid\":\"900001\",\"content\":{\"cmd\":\"F_ACK\",\"seq\":\"1\",\"retcode\":\""
					+ code[0] + "\"}}");
			shadowOf(Looper.getMainLooper()).idle();
			// Each failure retcode 1, 2 and 3 shows its own message.
			assertTrue(code[1], ShadowToast.showedToast(code[1]));
		}
	}

	@Test
	public void wakePushesOfOtherRequestsIgnored() {
		Activity wake = openRow(foundTab(), R.id.rly_remote_wake);
		wake.findViewById(R.id.rly_remote_svideo_parent).performClick();
		long seq = TimeCountProcess.getInstance().getCurRequestId();
		// A failure push for the previous request id is ignored; the same push with the current id
		// shows the failure toast.
		JPushInterface.deliver(wake, "{\"pushmsg\":\"wakestatus\",\"custom_content\":{\"mediaId\":\"\",\"status\":\"21\",\"seq\":\"" + (seq - 1) + "\"}}");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowToast.showedToast("后视镜录制短视频失败"));
		JPushInterface.deliver(wake, "{\"pushmsg\":\"wakestatus\",\"custom_content\":{\"mediaId\":\"\",\"status\":\"21\",\"seq\":\"" + seq + "\"}}");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast("后视镜录制短视频失败"));
	}

	@Test
	public void m5LastPageEndsPaging() {
		Activity rec = m5Connected(foundTab());
		com.handmark.pulltorefresh.library.PullToRefreshListView list =
				(com.handmark.pulltorefresh.library.PullToRefreshListView) rec.findViewById(R.id.ptrl_brower_remote_file);
		List<String> shown = Screens.texts(rec);
		// all the device's files fit on the first page: the next pages are empty
		pull(list, false);
		// When the pull-up finds no more files, the list allows pulling from the start only, and
		// the shown texts stay the same.
		Screens.until("paging ended", 5000, () -> list.getMode() == com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
		assertEquals(shown, Screens.texts(rec));
	}

	@Test
	public void m5SharePhotoToQZone() {
		Activity rec = m5Connected(foundTab());
		download(rec, 1, 0);
		((android.support.v4.view.ViewPager) rec.findViewById(R.id.record_view_pager)).setCurrentItem(1);
		rec.findViewById(R.id.tv_edit_operate).performClick();
		tap(byId(localTab(rec), R.id.iv_grid_item_icon, new ArrayList<View>()).get(0));
		all(rec, R.id.iv_share_icon).get(0).performClick();
		clickPopup(R.id.iv_share_qqzone);
		// uploaded for its web address, then shared
		android.app.Dialog uploading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// Sharing to that target first shows the upload dialog with this tip; the test passes once
		// it closes without the failure toast.
		assertEquals("正在上传照片，请稍候…", ((android.widget.TextView) uploading.findViewById(R.id.tv_exist_tip)).getText().toString());
		Screens.until("uploaded", 5000, () -> !uploading.isShowing());
		assertFalse(ShadowToast.showedToast("照片上传失败"));
	}

	@Test
	public void m5DoubleBackCancelsUpload() {
		Activity rec = m5Connected(foundTab());
		download(rec, 0, 1);
		((android.support.v4.view.ViewPager) rec.findViewById(R.id.record_view_pager)).setCurrentItem(1);
		rec.findViewById(R.id.tv_edit_operate).performClick();
		tap(byId(localTab(rec), R.id.iv_grid_item_icon, new ArrayList<View>()).get(0));
		all(rec, R.id.iv_share_icon).get(0).performClick();
		android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.iv_share_wechat).performClick();
		android.app.Dialog uploading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// The first BACK only shows a prompt; the second closes the upload dialog.
		uploading.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		assertTrue("再按一次返回键取消分享", ShadowToast.showedToast("再按一次返回键取消分享"));
		uploading.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		// the dialog closes and the upload is called off (an answer already on its way still comes)
		assertFalse(uploading.isShowing());
	}

	@Test
	public void wakeFilesShareOne() {
		Activity wake = wakeWithPhoto();
		wake.findViewById(R.id.tv_look_all).performClick();
		Activity files = Screens.next(wake, 3000);
		// After wakeWithPhoto, the file list holds exactly the one capture.
		Screens.until("files listed", 5000, () -> all(files, R.id.iv_grid_item_icon).size() == 1);
		files.findViewById(R.id.tv_wake_edit).performClick();
		tap(all(files, R.id.iv_grid_item_icon).get(0));
		files.findViewById(R.id.iv_share_icon).performClick();
		clickPopup(R.id.iv_share_wechat);
		android.app.Dialog sharing = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// the picture is fetched for the share, then handed to WeChat
		Screens.until("shared", 5000, () -> !sharing.isShowing());
		assertFalse(ShadowToast.showedToast("分享失败"));
	}

	@Test
	public void wakeViewerSwipes() {
		Activity wake = openRow(foundTab(), R.id.rly_remote_wake);
		ViewGroup strip = (ViewGroup) wake.findViewById(R.id.lly_photo_view);
		wake.findViewById(R.id.rly_remote_photo_parent).performClick();
		Screens.until("first capture", 15000, () -> strip.getChildCount() == 1);
		idle(1000);
		wake.findViewById(R.id.rly_remote_svideo_parent).performClick();
		Screens.until("second capture", 15000, () -> strip.getChildCount() == 2);
		strip.getChildAt(0).performClick();
		Activity viewer = Screens.next(wake, 3000);
		android.widget.TextView title = (android.widget.TextView) viewer.findViewById(R.id.tv_wake_brower_title);
		// The strip lists the newest capture first, so its first cell is the video; the viewer
		// pages to the photo at position 1.
		assertTrue(title.getText().toString().startsWith("VID_"));
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.v_wake_video_play).getVisibility());
		((android.support.v4.view.ViewPager) viewer.findViewById(R.id.vp_wake_browse)).setCurrentItem(1);
		Screens.until("second title", 3000, () -> title.getText().toString().startsWith("IMG_"));
	}

	@Test
	public void m5ViewerDeletesOneLocalFile() {
		Activity rec = m5Connected(foundTab());
		download(rec, 3, 0);
		// the viewer gets the tapped photo's day: tap the newest photo of a day with two
		// (the names start with the day, and the local tab lists the days newest first)
		List<String> days = new ArrayList<String>();
		for (FileInfoVo f : DBService.getInstance().loadAllFile()) {
			// The first 8 characters of a file name give its day.
			days.add(f.getFileName().substring(0, 8));
		}
		java.util.Collections.sort(days, java.util.Collections.reverseOrder());
		// After sorting the days newest first, for example [d2, d2, d1], the newest day has two
		// photos, so its first cell, 0, is tapped; for [d3, d2, d2] the newest day has one, so
		// cell 1, the first of the next day, is tapped.
		int first = days.get(0).equals(days.get(1)) ? 0 : 1;
		((android.support.v4.view.ViewPager) rec.findViewById(R.id.record_view_pager)).setCurrentItem(1);
		// All three downloaded photos must be shown before one is tapped.
		Screens.until("local cells", 3000, () -> cells(localTab(rec), PHOTO).size() == 3);
		tap(cells(localTab(rec), PHOTO).get(first));
		Activity viewer = Screens.next(rec, 3000);
		android.widget.TextView title = (android.widget.TextView) viewer.findViewById(R.id.tv_picture_brower_title);
		FileInfoVo file = null;
		for (FileInfoVo f : DBService.getInstance().loadAllFile()) {
			// The viewer's title is the file name, which finds the database row of the photo
			// shown.
			if (f.getFileName().equals(title.getText().toString())) {
				file = f;
			}
		}
		String path = file.getFilePath();
		viewer.findViewById(R.id.iv_picture_brower_del).performClick();
		clickPopup(R.id.tv_delete_btn);
		// Deleting from the viewer removes both the row and the file on disk.
		Screens.until("deleted", 5000, () -> DBService.getInstance().loadAllFile().size() == 2
				&& !new java.io.File(path).exists());
		// the viewer moves on to a file that is left
		List<String> left = new ArrayList<String>();
		for (FileInfoVo f : DBService.getInstance().loadAllFile()) {
			left.add(f.getFileName());
		}
		// After the delete, the title names one of the files still in the database.
		assertTrue(title.getText() + " " + left, left.contains(title.getText().toString()));
	}

	@Test
	public void wakeRequestFailsWithoutServer() throws Exception {
		Activity wake = openRow(foundTab(), R.id.rly_remote_wake);
		// With the server stopped, the wake request fails and the row stays clickable for a retry.
		server.stop();
		try {
			wake.findViewById(R.id.rly_remote_photo_parent).performClick();
			Screens.until("failure message", 5000, () -> ShadowToast.showedToast("唤醒请求失败，请稍后重试"));
			assertTrue(wake.findViewById(R.id.rly_remote_photo_parent).isClickable());
		} finally {
			// Restarted in finally, so the @After stop finds a running server even if an assertion
			// failed.
			server = StubServer.start(18080);
		}
	}

	@Test
	public void m5CameraWifiBackWhenShareDropped() {
		Activity rec = m5Connected(foundTab());
		download(rec, 1, 0);
		// on the camera's Wi-Fi, which the phone has saved
		WifiManager wifi = wifi(rec);
		android.net.wifi.WifiInfo info = wifi.getConnectionInfo();
		shadowOf(info).setSSID("MSD_carDV_M5");
		shadowOf(wifi).setConnectionInfo(info);
		android.net.wifi.WifiConfiguration camera = new android.net.wifi.WifiConfiguration();
		// WifiConfiguration expects the SSID in double quotes; addNetwork returns the id checked
		// at the end.
		camera.SSID = "\"MSD_carDV_M5\"";
		int cameraId = wifi.addNetwork(camera);
		((android.support.v4.view.ViewPager) rec.findViewById(R.id.record_view_pager)).setCurrentItem(1);
		rec.findViewById(R.id.tv_edit_operate).performClick();
		tap(byId(localTab(rec), R.id.iv_grid_item_icon, new ArrayList<View>()).get(0));
		all(rec, R.id.iv_share_icon).get(0).performClick();
		// Opening the share choices turns Wi-Fi off to share over mobile data.
		Screens.until("wifi off", 3000, () -> !wifi.isWifiEnabled());
		// the share is dropped: back to the camera
		clickPopup(R.id.tv_cancel_btn);
		// Cancelling the share turns Wi-Fi back on and enables the saved camera network.
		Screens.until("camera wifi again", 5000, () -> wifi.isWifiEnabled() && shadowOf(wifi).isNetworkEnabled(cameraId));
	}

	@Test
	public void m5CameraWifiSearchEndsWithTheScreen() {
		MainActivity main = foundTab();
		// a share left the camera's Wi-Fi, which the phone has not saved
		com.lanravik.imhereobdsmartbox.record.utils.SharedPreferencesUtil.getInstance(main).setValue(KeyConstants.IS_CHANGE_WIFI, true);
		WifiManager wifi = wifi(main);
		wifi.setWifiEnabled(false);
		main.findViewById(R.id.rly_record_m5).performClick();
		org.robolectric.android.controller.ActivityController<? extends Activity> rec = keep(main);
		Screens.until("searching", 3000, () -> wifi.isWifiEnabled());
		rec.pause().stop().destroy();
		// After the screen is destroyed, Wi-Fi is turned off again; it must still be off 5 s
		// later, so the search did not outlive the screen.
		wifi.setWifiEnabled(false);
		idle(5000);
		assertFalse(wifi.isWifiEnabled());
	}
}
