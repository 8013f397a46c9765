/*
 * Tests the settings page through AccountsDriver, which in setUp starts on the Me tab logged in
 * and taps the settings row, with BackendServer proxied. Edits are checked on both sides: the
 * success toast in the app, then user 1's record read back through AccountsDriver.user. The
 * helpers resolve string resources, compare the latest toast, read background and text colours,
 * tap the first photo grid cell, and register a fake media store so the avatar picker finds one
 * photo. The night-mode test goes back to the Me tab, toggles the switch there and reopens
 * settings to check that both pages repaint and revert.
 */
package com.drarario.daily.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.ui.user.AccountsDriver;
import com.drarario.daily.view.SettingsItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

/** The settings page (ui/settings/SettingsFragment) opened from the Me tab, and its edits. */
@RunWith(RobolectricTestRunner.class)
public class AccountsSettingsTest {
	/**
	 * A new driver for each test, since JUnit builds a new instance per test.
	 */
	private final AccountsDriver me = new AccountsDriver();

	@Before
	public void setUp() throws Exception {
		BackendServer.startAsProxy();
		me.startOnMe(true);
		me.tap(s(R.string.s_user_item_setting), 300);
	}

	@After
	public void tearDown() {
		BackendServer.stop();
	}

	/**
	 * Resolves against the app's resources, so the tests follow the app's strings instead of fixed
	 * text.
	 */
	private static String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private boolean toastIs(int id) {
		// With no toast shown the latest text is null, and equals on the resolved string then
		// returns false.
		return s(id).equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutSignsOut() throws Exception {
		me.tap(s(R.string.s_dialog_exit), 300);
		me.tapInDialog(s(R.string.s_user_app_logout), 300);
		assertFalse(me.texts().contains(s(R.string.s_dialog_exit)));
		// the next start reads the saved user, and there is none
		UserManager.getInstance().reloadUser();
		assertFalse(UserManager.getInstance().isLoggedIn());
		me.current().onBackPressed();
		// Back on the Me tab, a logged-out user sees the login tip.
		assertTrue(me.waitFor(s(R.string.s_login_tip)).contains(s(R.string.s_login_tip)));
	}

	@Test
	public void nicknameIsChangedOnTheServer() throws Exception {
		me.tap(s(R.string.s_user_item_nick_name), 300);
		((EditText) me.top().findViewById(R.id.user_modify_name_et)).setText("Mimi");
		me.tap("保存", 300);
		me.waitUntil(() -> toastIs(R.string.s_user_info_modify_success));
		// The new name must be stored on the server, not only shown.
		assertEquals("Mimi", AccountsDriver.user(1).get("displayName").getAsString());
	}

	@Test
	public void emptyNicknameIsRefused() throws Exception {
		// Saving without typing leaves the field empty; the refusal toast shows and the server
		// keeps "Mia".
		me.tap(s(R.string.s_user_item_nick_name), 300);
		me.tap("保存", 300);
		assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals("Mia", AccountsDriver.user(1).get("displayName").getAsString());
	}

	@Test
	public void avatarIsCroppedAndUploaded() throws Exception {
		String before = AccountsDriver.user(1).get("avatar").getAsString();
		// Registered before the picker opens, so the picker's media store query reaches the fake
		// provider.
		galleryWithOnePhoto();
		me.tap(s(R.string.s_user_item_icon), 1000);
		tapFirstGridItem(); // the album
		tapFirstGridItem(); // its photo
		me.waitFor("确认");
		me.tap("确认", 300);
		me.waitUntil(() -> toastIs(R.string.s_user_info_modify_success));
		// Any new stored avatar value counts as an upload.
		assertNotEquals(before, AccountsDriver.user(1).get("avatar").getAsString());
	}

	@Test
	public void genderSwitchIsRecorded() throws Exception {
		View sex = me.top().findViewById(R.id.user_sex).findViewById(R.id.settings_item_action_image);
		// The current state picks the expected value: selected gives "female" after the click,
		// unselected gives "male".
		String wanted = sex.isSelected() ? "female" : "male";
		sex.performClick();
		me.waitUntil(() -> toastIs(R.string.s_user_info_modify_success));
		assertEquals(wanted, AccountsDriver.user(1).get("gender").getAsString());
	}

	@Test
	public void danmakuUpdateAndCacheRows() throws Exception {
		View danmaku = me.top().findViewById(R.id.auto_danmaku).findViewById(R.id.settings_item_action_image);
		boolean wasOn = danmaku.isSelected();
		danmaku.performClick();
		// The switch flips at once, before any server reply.
		assertEquals(!wasOn, danmaku.isSelected());

		me.tap(s(R.string.s_user_app_version), 300);
		// The dialog text comes from the server's version answer.
		me.waitUntil(() -> AccountsDriver.dialogTexts().toString().contains("新版本1.0.0"));
		assertTrue(AccountsDriver.dialogTexts().toString(), AccountsDriver.dialogTexts().toString().contains("新版本1.0.0"));
		AccountsDriver.latestDialog().dismiss();

		me.tap(s(R.string.s_user_cache_clean), 300);
		me.tapInDialog(s(R.string.s_dialog_button_text_sure), 300);
		// The toast confirms the cache was cleared after the dialog was confirmed.
		assertTrue(toastIs(R.string.s_user_cache_clean_done));
	}

	@Test
	public void everyRowIsLabelled() {
		// The setting rows are the version row's siblings in one parent.
		ViewGroup rows = (ViewGroup) me.top().findViewById(R.id.user_app_version).getParent();
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (rows.getChildAt(i) instanceof SettingsItemView) {
				TextView label = (TextView) rows.getChildAt(i).findViewById(R.id.settings_item_text);
				// The row index is the message, so a failure names the unlabelled row.
				assertNotEquals("row " + i, "", label.getText().toString());
			}
		}
	}

	/** Night colours are those of src/main/assets/skins/skin_night_mode.skin. */
	@Test
	public void nightModeRecoloursMeTabAndSettingsUntilSwitchedOff() throws Exception {
		// Leaves settings for the Me tab, which holds the night switch.
		me.current().onBackPressed();
		me.app.settle(300);
		View meTab = me.top();
		// Day colours are read from resources before switching, for comparison once night mode is
		// off.
		int dayPage = meTab.getResources().getColor(R.color.color_gray_no_5_all_background);
		int dayText = meTab.getResources().getColor(R.color.color_black_no_2_all_textcolor);
		View nightSwitch = meTab.findViewById(R.id.night_mode).findViewById(R.id.settings_item_action_image);
		nightSwitch.performClick();
		me.app.settle(300);
		// getParent returns a ViewParent, hence colourOf takes an Object.
		assertEquals(0xFF232323, colourOf(meTab.findViewById(R.id.scrollview).getParent()));
		assertEquals(0xFFB0B0B0, textColourOf(meTab.findViewById(R.id.user_setting)));

		// Settings is built while night mode is on, so this checks a page created in night
		// colours.
		me.tap(s(R.string.s_user_item_setting), 300); // opened in night mode
		View settings = me.top();
		assertEquals(0xFF232323, colourOf(settings.findViewById(R.id.title_bar).getParent()));
		assertEquals(0xFF1E1E1E, colourOf(settings.findViewById(R.id.common_title_bar_root)));
		assertEquals(0xFFB0B0B0, textColourOf(settings.findViewById(R.id.user_sex)));

		// The Me tab's switch is clicked while settings is on top, so both pages must revert.
		nightSwitch.performClick();
		me.app.settle(300);
		assertEquals(dayPage, colourOf(settings.findViewById(R.id.title_bar).getParent()));
		assertEquals(dayText, textColourOf(settings.findViewById(R.id.user_sex)));
		assertEquals(dayPage, colourOf(meTab.findViewById(R.id.scrollview).getParent()));
	}

	private static int colourOf(Object view) {
		// A background that is not a plain ColorDrawable throws ClassCastException and fails the
		// test.
		return ((ColorDrawable) ((View) view).getBackground()).getColor();
	}

	private static int textColourOf(View row) {
		return ((TextView) row.findViewById(R.id.settings_item_text)).getCurrentTextColor();
	}

	private void tapFirstGridItem() throws Exception {
		// The same albums grid lists the albums and then an album's photos, so this helper serves
		// both taps.
		AdapterView<?> grid = (AdapterView<?>) me.current().findViewById(R.id.albums);
		grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
		me.app.settle(1000);
	}

	/** The device's media store holds one photo in the Camera album. */
	private static void galleryWithOnePhoto() throws Exception {
		// The photo is written under the app's external files directory, in a DCIM/Camera folder
		// made if missing.
		File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/Camera/p1.png");
		photo.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		// An 800x600 bitmap of one solid colour, saved as PNG, which ignores the quality value of
		// 100.
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		final String path = photo.getAbsolutePath();
		// Registered under MediaStore.AUTHORITY, so this test's queries of the media store reach
		// this provider.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				// The cursor has exactly the requested columns and a single row, whatever the URI
				// or selection.
				MatrixCursor cursor = new MatrixCursor(projection);
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					// The DATA column gets the photo's path; every other column reads "Camera", so
					// album name columns match the album.
					row[i] = MediaStore.Images.Media.DATA.equals(projection[i]) ? path : "Camera";
				}
				cursor.addRow(row);
				return cursor;
			}

			@Override
			public String getType(Uri uri) {
				// The remaining operations do nothing: null for type and insert, 0 rows for delete
				// and update.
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
		});
	}
}
