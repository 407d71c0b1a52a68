/*
 * Test helpers that step a Robolectric app through its screens as a phone would. until pumps the
 * main looper while a condition is polled, so work posted from background threads and delayed
 * posts get to run. next and open turn a started intent into a fully set-up activity. open also
 * records each activity in a static list tied to the current Application object, and cancels those
 * activities' timers once a different application appears. freshProcess resets statics of the
 * app's singletons and registers a binder for RescusStatueService with the shadow application.
 * texts walks a screen's view tree.
 */
package com.lanravik.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravik.data.DataMgr;
import com.lanravik.imhereobdsmartbox.RescusStatueService;
import com.lanravik.views.ViewMgr;
import com.lanravik.views.WaitingProgressDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Drives the app the way a phone would: runs the main looper while the app's background requests
 * answer, follows the activities it starts and reads what a screen shows.
 */
public final class Screens {
	static {
		// As on Android, URL.getContent() of a picture is its stream (the desktop JDK would hand an
		// image producer to the app's AsyncImageLoader). Set before any screen loads a picture, once
		// per JVM: the JDK keeps the handler it made first for each type.
		try {
			URLConnection.setContentHandlerFactory(new ContentHandlerFactory() {
				@Override
				public ContentHandler createContentHandler(String mimetype) {
					return new ContentHandler() {
						@Override
						public Object getContent(URLConnection connection) throws IOException {
							return connection.getInputStream();
						}
					};
				}
			});
		} catch (Error alreadySet) {
			// set by the first sandbox that loaded this class
		}
	}

	private Screens() {
	}

	/** Runs the main looper until the condition holds; fails after the timeout. */
	public static void until(String what, long timeoutMs, Condition condition) {
		// The deadline is in real time. The condition is always checked once before it, so a
		// timeout of 0 still gets one idle and one check before failing.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// Runs every task that is due now, so the condition sees their results.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (condition.holds()) {
					return;
				}
			} catch (Exception e) {
				// A checked exception from the condition fails the test with that exception as the
				// cause.
				throw new AssertionError(e);
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			// Moves the looper clock 50 ms while real time moves at least 20 ms per round. A 5000
			// ms timeout therefore allows at most about 250 rounds, or 12.5 s of looper time, so
			// posts delayed longer than the timeout can still come due.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			try {
				// Gives real background threads time to answer and post back.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag set and returns without the condition having held; the
				// caller sees no failure.
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/** Waits for the next activity the given one starts and opens it. */
	public static Activity next(final Activity from, long timeoutMs) {
		// A one-slot array lets the anonymous condition hand the intent back out.
		final Intent[] started = new Intent[1];
		until("an activity started by " + from.getClass().getSimpleName(), timeoutMs, new Condition() {
			@Override
			public boolean holds() {
				// getNextStartedActivity removes the intent from the shadow's queue, so each call
				// to next takes the following start in order.
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return open(started[0]);
	}

	/** Opens the activity an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) {
		leaveEarlierTests();
		try {
			// The intent must name an explicit component; one without a component throws
			// NullPointerException here.
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// setup() takes the activity through create, start, post-create, resume and visible
			// before the looper is idled.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			shadowOf(Looper.getMainLooper()).idle();
			// Recorded so that the first open in a later test can cancel this activity's timers.
			opened.add(controller.get());
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * A new process of the app, as a phone would start it: the statics an earlier test left are
	 * cleared, and the main frame's rescue-status service can be bound (Robolectric hands out a
	 * service's binder only when told).
	 */
	public static void freshProcess() throws Exception {
		ViewMgr.getIns().m_listView.clear();
		WaitingProgressDialog.destory();
		// mHasInit is private, so it is reset by reflection; false lets DataMgr initialise again.
		Field hasInit = DataMgr.class.getDeclaredField("mHasInit");
		hasInit.setAccessible(true);
		hasInit.setBoolean(DataMgr.getIns(), false);
		DataMgr.mUserID = null;
		DataMgr.mTerminalID = null;
		DataMgr.mDeviceType = null;
		RescusStatueService.RescusStatue = -1;
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, RescusStatueService.class);
		// A service instance is built only for its binder; later bindService calls for this
		// component connect to that binder.
		shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(),
				Robolectric.buildService(RescusStatueService.class, intent).get().onBind(intent));
	}

	/** The screens opened in this test; the application tells one test from the next. */
	private static final List<Activity> opened = new ArrayList<Activity>();
	/**
	 * The Application that the entries in opened belong to; a different object marks a new test.
	 */
	private static Object openedIn;

	/**
	 * A test leaves its screens open where a phone would have destroyed them: their timers (the
	 * main frame binds its service after 15 s) must not fire into the next test.
	 */
	private static void leaveEarlierTests() {
		Object app = RuntimeEnvironment.getApplication();
		// Same application means the same test, so its own screens keep their timers.
		if (app == openedIn) {
			return;
		}
		for (Activity activity : opened) {
			// Only fields declared on the activity's own class are scanned; Timer fields inherited
			// from a superclass are not cancelled.
			for (Field field : activity.getClass().getDeclaredFields()) {
				if (field.getType() == Timer.class) {
					try {
						field.setAccessible(true);
						Timer timer = (Timer) field.get(activity);
						if (timer != null) {
							timer.cancel();
						}
					} catch (IllegalAccessException e) {
						throw new AssertionError(e);
					}
				}
			}
		}
		opened.clear();
		openedIn = app;
	}

	/** The texts of the visible text views of a screen, in layout order. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A view that is invisible or gone hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit texts extend TextView, so their texts are listed too; empty texts are
		// skipped.
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				out.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Preorder, depth first: a group's own text comes before its children's, in child
			// index order.
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	public interface Condition {
		boolean holds() throws Exception;
	}
}
