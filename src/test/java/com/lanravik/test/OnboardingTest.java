/*
 * Drives the app's onboarding after registration through real screens under Robolectric, checking
 * each step against the server with `post`. Each test calls register() with a new phone number,
 * then walks the personal info, sex, car info, model picker and province screens. It moves by
 * clicking views and answering started-for-result intents with pictures written to disk. It checks
 * toasts, the static state in StartActivity and DataMgr, and what the server returns. freshProcess
 * runs before every test and resets shared singletons, so tests don't depend on order. Some tests
 * instead open one screen directly with an intent and check only that screen.
 */
package com.lanravik.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lanravik.data.DataMgr;
import com.lanravik.data.UserData;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.me.views.CarIdSelectActivity;
import com.lanravik.me.views.CarInfoActivity;
import com.lanravik.views.LicensePlateActivity;
import com.zenvonex.tools.CommonUtils;
import com.lanravik.me.views.MainFrameLayout;
import com.lanravik.smartboxhost.LetterIndexView;
import com.lanravik.logic.TakePictureFromSystem;
import com.lanravik.views.CompleteCarInfoActivity;
import com.lanravik.views.MainActivity;
import com.lanravik.views.PersonalInofActivity;
import com.lanravik.views.SelectProvinceActivity;
import com.lanravik.views.SelectSexActivity;
import com.lanravik.views.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Onboarding after registration: avatar and nickname, sex, car model, province, plate. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest extends AppTest {
	/**
	 * Static, so it keeps counting across the tests of one run: register() appends it to a fixed
	 * prefix, giving 13912341000, then 13912341001, so no two registrations in a run send the same
	 * number.
	 */
	private static int nextPhone = 1000;

	/** Each test starts as a fresh process would: the app's singletons forget the last one. */
	@Before
	public void freshProcess() throws Exception {
		// Sets the picture helper singleton's init flag back to false, so it acts as not yet set
		// up for this test's screens.
		forget(TakePictureFromSystem.getIns(), "mInit");
		// StartActivity.carInfo is static: clearing it means the car checks in each test see only
		// that test's picks.
		StartActivity.carInfo = null;
		// Universal Image Loader ignores init while a configuration is in place, so destroy must
		// come before init binds the loader to this test's application.
		ImageLoader.getInstance().destroy();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
		// Calls made to the media authority while handling camera output reach MediaScanner
		// instead of finding no provider.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/**
	 * The device's media provider as far as a camera intent needs it (Android hands a file:// output
	 * of an app targeting an old SDK to the media scanner): the scanned file keeps its file URI.
	 */
	public static final class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * Returning true marks the provider as loaded.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * This and the methods after it store nothing: queries return null, and changes return
		 * zero rows.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static void forget(Object o, String flag) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(flag);
		f.setAccessible(true);
		f.setBoolean(o, false);
	}

	/** From the launcher, registers a new phone and returns the screen registration leads to. */
	private static Activity register() {
		String phone = "1391234" + (nextPhone++);
		android.content.Context app = RuntimeEnvironment.getApplication();
		// The screen the launcher intent leads to within 5000 ms is taken as the login screen.
		Activity login = Screens.next(Screens.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())), 5000);
		click(login, R.id.tv_register);
		final Activity reg = Screens.next(login, 2000);
		type(reg, R.id.register_phoneNumber, phone);
		click(reg, R.id.tv_sendCaptcha);
		final String p = phone;
		// Polls until the server has recorded a code for this phone; the lambda uses the final
		// copy p.
		Screens.until("a validation code", 5000, () -> server.lastCode(p) != null);
		type(reg, R.id.register_captcha, server.lastCode(phone));
		type(reg, R.id.register_pwd, "abc123");
		click(reg, R.id.btn_register);
		// Whatever screen follows registration within 5 s is returned, and callers check its type.
		return Screens.next(reg, 5000);
	}

	/**
	 * setText still runs the field's input filters, which licensePlateChecksThePlate relies on
	 * when a long plate is cut short.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// The condition holds at once, so Screens.until passes one round of its waiting before the
		// caller reads the screen; the other helpers follow an action the same way.
		Screens.until("idle", 1000, () -> true);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String toast() {
		// Returns null if no toast has been shown.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Writes a small solid picture the way a gallery or crop app would hand one over. */
	private static void writePicture(File file, int size) throws Exception {
		// Creates the parent directory first, since a camera or crop output path may point into a
		// folder that doesn't exist yet.
		file.getParentFile().mkdirs();
		Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** The screen under a finished one comes back to the front (it went to the back when that one opened). */
	private static void returnTo(Activity a) {
		// Pausing then resuming runs whatever the screen does on coming back to the front.
		android.app.Instrumentation inst = org.robolectric.shadows.ShadowInstrumentation.getInstrumentation();
		inst.callActivityOnPause(a);
		inst.callActivityOnResume(a);
		Screens.until("idle", 1000, () -> true);
	}

	/** Chooses a picture on the personal info screen, from the camera or the gallery, and plays the crop app. */
	private static void chooseAvatar(Activity personal, boolean camera) throws Exception {
		click(personal, R.id.img_icon);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the source dialog is the camera and item 1 the gallery.
		shadowOf(dialog).clickOnItem(camera ? 0 : 1);
		ShadowActivity.IntentForResult source = shadowOf(personal).getNextStartedActivityForResult();
		// A for-result start is also recorded among the plain started activities, so it is popped
		// here too, or the next lookup would return this intent again.
		shadowOf(personal).getNextStartedActivity();
		if (camera) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, source.intent.getAction());
			Uri photo = source.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// Writes a 1200 px photo to the output the camera intent asked for, then answers with
			// null data, as a camera given an output does.
			writePicture(new File(photo.getPath()), 1200);
			shadowOf(personal).receiveResult(source.intent, Activity.RESULT_OK, null);
		} else {
			assertEquals(Intent.ACTION_PICK, source.intent.getAction());
			File chosen = new File(personal.getCacheDir(), "gallery.jpg");
			// The gallery answer is a 600 px file in the cache dir, handed back as the result's
			// data URI.
			writePicture(chosen, 600);
			shadowOf(personal).receiveResult(source.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
		}

		// A crop request must follow either source; its 256 px output is written before the
		// result, because the screen reads it from that output path.
		ShadowActivity.IntentForResult crop = shadowOf(personal).getNextStartedActivityForResult();
		shadowOf(personal).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePicture(new File(out.getPath()), 256);
		shadowOf(personal).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		// String.valueOf turns a still-null URL into "null", so polling doesn't throw before the
		// upload ends.
		Screens.until("the avatar upload", 5000, () -> String.valueOf(DataMgr.getIns().getHeadImgUrl()).contains("/files/"));
	}

	/** Registration, avatar and nickname: the sex screen. */
	private static Activity toSex() throws Exception {
		Activity personal = register();
		chooseAvatar(personal, false);
		// Two characters, inside the 2–12 length that nicknameAndAvatarAreRequired checks.
		type(personal, R.id.et_name, "小明");
		click(personal, R.id.btn_next);
		return Screens.next(personal, 2000);
	}

	/** What a list's rows show under the key its adapter reads (car_name for brands, cartype for series). */
	@SuppressWarnings("unchecked")
	private static List<String> rows(ListView list, String key) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add((String) ((java.util.Map<String, Object>) list.getAdapter().getItem(i)).get(key));
		}
		return out;
	}

	private static void clickRow(ListView list, int position) {
		// indexOf on a missing name gives -1, which is passed on as the position unchanged.
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
		Screens.until("idle", 1000, () -> true);
	}

	/** Opens the car model picker from the car info screen and waits for its brand list. */
	private static Activity openPicker(Activity carInfo) {
		click(carInfo, R.id.tv_cartype);
		Activity frame = Screens.next(carInfo, 5000);
		assertTrue(frame instanceof MainFrameLayout);
		final ListView brands = (ListView) frame.findViewById(R.id.stick_list_lv);
		// The brand list fills asynchronously, so the picker is returned only once it has rows.
		Screens.until("the brands", 5000, () -> brands.getAdapter().getCount() > 0);
		return frame;
	}

	/** In the picker, picks 丰田 from the brand list, its series 卡罗拉 and its first model. */
	private static void pickModel(Activity carInfo, Activity frame) {
		ListView brands = (ListView) frame.findViewById(R.id.stick_list_lv);
		clickRow(brands, rows(brands, "car_name").indexOf("丰田"));
		final ListView series = (ListView) frame.findViewById(R.id.carfactory_list_lv);
		Screens.until("丰田's series", 5000, () -> rows(series, "cartype").contains("卡罗拉"));
		clickRow(series, rows(series, "cartype").indexOf("卡罗拉"));
		final Activity models = Screens.next(frame, 2000);
		assertTrue(models instanceof CarIdSelectActivity);
		final ListView list = (ListView) models.findViewById(R.id.carId_list_lv);
		Screens.until("the models", 5000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		clickRow(list, 0);
		// Choosing a model finishes both the model list and the picker, so the car info screen is
		// brought back to read the choice.
		assertTrue(frame.isFinishing() && models.isFinishing());
		returnTo(carInfo);
	}

	@Test
	public void personalInfoUploadsAvatarAndTakesNickname() throws Exception {
		Activity personal = register();
		assertTrue(personal instanceof PersonalInofActivity);
		chooseAvatar(personal, true);
		// The cropped picture is shown as a bitmap in the avatar view.
		assertTrue(((ImageView) personal.findViewById(R.id.img_icon)).getDrawable() instanceof BitmapDrawable);
		InputStream in = new URL(DataMgr.getIns().getHeadImgUrl()).openStream();
		// The uploaded URL serves at least one byte.
		assertTrue(in.read() >= 0);
		in.close();
		// saved on the server at once, under the new user's id
		String userId = DataMgr.getIns().getUserData().getData().getSzUserID();
		// Polled, since the profile save may land after the local URL is set.
		Screens.until("the server's avatar", 5000, () -> post("tsi/api/userInfo/getUserInfo", "userId", userId)
				.contains(DataMgr.getIns().getHeadImgUrl()));
		// the stand-in names an upload after the uid it came with
		assertTrue(DataMgr.getIns().getHeadImgUrl(), DataMgr.getIns().getHeadImgUrl().contains("/" + userId + "_"));

		type(personal, R.id.et_name, "小明");
		click(personal, R.id.btn_next);
		Activity sex = Screens.next(personal, 2000);
		assertTrue(sex instanceof SelectSexActivity);
		assertEquals("小明", DataMgr.getIns().getUserData().getCompleteUserInfo().getNickName());
	}

	@Test
	public void sexThenSkipLogsInWithProfile() throws Exception {
		Activity sex = toSex();
		click(sex, R.id.img_sex_girl);
		Activity carInfo = Screens.next(sex, 2000);
		assertTrue(carInfo instanceof CompleteCarInfoActivity);
		click(carInfo, R.id.tv_skip);
		final Activity main = Screens.next(carInfo, 5000);
		assertTrue(main instanceof MainActivity);
		String user = post("tsi/api/userInfo/getUserInfo", "userId", DataMgr.getIns().readUserIdFromXml());
		// Choosing girl is saved as sex "0"; boy becomes "1", as
		// completeCarInfoLogsInAndSurvivesRestart checks.
		assertTrue(user, user.contains("\"sex\":\"0\"") && user.contains("\"userName\":\"小明\""));

		// leaving the app from the main screen closes the sex screen left under it too
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Confirms the exit dialog that back on the main screen opens.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.until("the exit", 1000, () -> main.isFinishing());
		assertTrue(sex.isFinishing());
	}

	@Test
	public void carModelPickerFillsCarInfo() throws Exception {
		Activity sex = toSex();
		click(sex, R.id.img_sex_boy);
		final Activity carInfo = Screens.next(sex, 2000);
		// Kept so the logo check below can compare by identity and wait for a different drawable.
		final Drawable placeholder = ((ImageView) carInfo.findViewById(R.id.img_logo)).getDrawable();
		Activity frame = openPicker(carInfo);

		// the brands in pinyin order (长安 and 长城 under C); a hot brand opens its series
		final ListView brands = (ListView) frame.findViewById(R.id.stick_list_lv);
		List<String> shown = rows(brands, "car_name");
		assertTrue(shown.toString(), shown.indexOf("奥迪") < shown.indexOf("宝马") && shown.indexOf("比亚迪") < shown.indexOf("长安")
				&& shown.indexOf("长城") < shown.indexOf("大众") && shown.indexOf("吉利") < shown.indexOf("日产"));
		// This hot brand's series include 科鲁兹.
		click(frame, R.id.item_car8);
		final ListView series = (ListView) frame.findViewById(R.id.carfactory_list_lv);
		Screens.until("雪佛兰's series", 5000, () -> rows(series, "cartype").contains("科鲁兹"));

		// the letter index (drawn, as the screen does) takes the brand list to C
		View index = frame.findViewById(R.id.prefix_letter_index_ll);
		// Drawn into an offscreen bitmap so the index lays out its letters before it is touched.
		index.draw(new Canvas(Bitmap.createBitmap(index.getWidth(), index.getHeight(), Bitmap.Config.ARGB_8888)));
		// Touches the middle of the fourth letter slot (index 3): a 520 px view over 26 letters
		// would give 520 × 3.5 / 26 = 70 px.
		float c = index.getHeight() * 3.5f / LetterIndexView.LETTERS.length;
		index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, index.getWidth() / 2f, c, 0));
		// The list is at C when its first visible row is 长安, the first C brand in the order
		// asserted above.
		Screens.until("the list at C", 2000, () -> brands.getFirstVisiblePosition() == shown.indexOf("长安"));

		pickModel(carInfo, frame);
		// The label joins the manufacturer and the series with a hyphen.
		assertEquals("一汽丰田-卡罗拉", text(carInfo, R.id.tv_cartype));
		assertEquals("丰田", StartActivity.carInfo.getCarBrand());
		assertTrue(StartActivity.carInfo.getCarId() != null);
		Screens.until("the brand logo", 5000, () -> ((ImageView) carInfo.findViewById(R.id.img_logo)).getDrawable() != placeholder);
	}

	@Test
	public void provinceReturnsToCarInfo() throws Exception {
		Activity sex = toSex();
		click(sex, R.id.tv_skip);
		Activity carInfo = Screens.next(sex, 2000);
		click(carInfo, R.id.tv_select_plateNo);
		Activity province = Screens.next(carInfo, 2000);
		assertTrue(province instanceof SelectProvinceActivity);
		GridView grid = (GridView) province.findViewById(R.id.gridView);
		grid.performItemClick(null, 0, 0);
		assertTrue(province.isFinishing());
		returnTo(carInfo);
		assertEquals("京", text(carInfo, R.id.tv_select_plateNo));
	}

	@Test
	public void completeCarInfoLogsInAndSurvivesRestart() throws Exception {
		Activity sex = toSex();
		click(sex, R.id.img_sex_boy);
		Activity carInfo = Screens.next(sex, 2000);
		pickModel(carInfo, openPicker(carInfo));
		String carId = StartActivity.carInfo.getCarId();
		// Typed without choosing a province, so the default 粤 is added before saving, as the
		// server check below shows.
		type(carInfo, R.id.et_plateNo, "A12345");
		click(carInfo, R.id.btn_complete);
		Activity main = Screens.next(carInfo, 5000);
		assertTrue(main instanceof MainActivity);
		assertTrue(carInfo.isFinishing());

		String userId = DataMgr.getIns().readUserIdFromXml();
		// Closing main and opening the launcher again must go straight to main, since the login
		// was saved.
		main.finish();
		android.content.Context app = RuntimeEnvironment.getApplication();
		Activity again = Screens.next(Screens.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())), 5000);
		assertTrue(again instanceof MainActivity);
		UserData.UserInfo me = DataMgr.getIns().getUserData().getData();
		assertEquals("小明", me.getSzUserName());
		assertEquals("1", me.getSzSex());
		assertTrue(me.getSzHeadImgPath(), me.getSzHeadImgPath().contains("/files/"));
		String car = post("tsi/api/userCarInfo/getUserCarInfo", "userId", userId);
		assertTrue(car, car.contains("\"carId\":\"" + carId + "\"") && car.contains("粤A12345"));
	}

	@Test
	public void nicknameAndAvatarAreRequired() throws Exception {
		Activity personal = register();
		click(personal, R.id.btn_next);
		// An empty nickname is refused first.
		assertEquals("忘了输入昵称了吧！", toast());
		type(personal, R.id.et_name, "明");
		click(personal, R.id.btn_next);
		// One character is too short.
		assertEquals("昵称长度应该为2-12位", toast());
		type(personal, R.id.et_name, "一二三四五六七八九十一二三");
		click(personal, R.id.btn_next);
		// Thirteen characters are too long.
		assertEquals("昵称长度应该为2-12位", toast());
		type(personal, R.id.et_name, "一二三四五六七八九十一二");
		click(personal, R.id.btn_next);
		// Twelve characters pass, so the missing avatar is reported next.
		assertEquals("亲，上传头像让别人认识你啊！", toast());
		// No next screen was started by any refused attempt.
		assertEquals(null, shadowOf(personal).getNextStartedActivity());
	}

	@Test
	public void provinceGoesBackAsExtraToOtherCallers() {
		// With StartFrom 3 the choice goes forward as an extra to CarInfoActivity, not back as a
		// result.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectProvinceActivity.class).putExtra("StartFrom", 3);
		Activity province = Screens.open(intent);
		((GridView) province.findViewById(R.id.gridView)).performItemClick(null, 25, 25);
		Intent back = shadowOf(province).getNextStartedActivity();
		assertEquals(CarInfoActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("粤", back.getStringExtra("province"));
		assertTrue(province.isFinishing());
	}

	@Test
	public void licensePlateChecksThePlate() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LicensePlateActivity.class).putExtra("CarLicense", "京A12345");
		Activity plate = Screens.open(intent);
		assertEquals("京A12345", text(plate, R.id.et_remark_word));
		// The delete button empties the field, so saving asks for a plate.
		click(plate, R.id.phone_number_del);
		click(plate, R.id.btn_remark_save);
		assertEquals("请输入车牌号", toast());
		type(plate, R.id.et_remark_word, "京B1234567");
		// The field keeps only nine characters, dropping the tenth.
		assertEquals("京B123456", text(plate, R.id.et_remark_word));
		click(plate, R.id.btn_remark_save);
		// Nine characters are still refused as a plate.
		assertEquals("请输入正确的车牌号", toast());
		type(plate, R.id.et_remark_word, "京B12345");
		click(plate, R.id.btn_remark_save);
		// A valid plate goes back with result code 9 under "usercn".
		assertEquals(9, shadowOf(plate).getResultCode());
		assertEquals("京B12345", shadowOf(plate).getResultIntent().getStringExtra("usercn"));
		assertTrue(plate.isFinishing());
	}

	@Test
	public void sortKeyIsPinyinWithCharacters() {
		android.content.Context app = RuntimeEnvironment.getApplication();
		// Each Chinese character becomes its uppercase pinyin followed by the character and a
		// space.
		assertEquals("AO 奥  DI 迪 ", CommonUtils.createSortKey(app, "奥迪"));
		// Latin text keeps its spelling behind its own first letter.
		assertEquals("B BMW X5", CommonUtils.createSortKey(app, "BMW X5"));
		// A leading digit sorts under "#".
		assertEquals("# 3 XI 系 ", CommonUtils.createSortKey(app, "3系"));
	}

	@Test
	public void completeAfterPhoneBindingGoesStraightToMain() throws Exception {
		// Registering only signs a user in; the car info screen is then opened directly, as after
		// binding a phone.
		register();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompleteCarInfoActivity.class).putExtra("BACK_MAINACTIVITY", true);
		Activity carInfo = Screens.open(intent);
		click(carInfo, R.id.btn_complete);
		// The empty plate is refused before anything is saved.
		assertEquals("亲,输入车牌号！", toast());
		type(carInfo, R.id.et_plateNo, "B54321");
		click(carInfo, R.id.btn_complete);
		Activity main = Screens.next(carInfo, 5000);
		assertTrue(main instanceof MainActivity);
		String car = post("tsi/api/userCarInfo/getUserCarInfo", "userId", DataMgr.getIns().readUserIdFromXml());
		// The plate is saved with the default 粤 prefix.
		assertTrue(car, car.contains("粤B54321"));
	}
}
