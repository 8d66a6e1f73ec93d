/*
 * Tests the profile editor the 我 tab opens from the avatar: text, date, area and choice fields,
 * and the photo album with its gallery and crop steps. Robolectric does not deliver activity
 * results by itself, so editor() keeps the intent it started in `started` and done() hands the
 * editor's result back through receiveResult. openProfile must come first because it sets u and
 * tab, and each editor() call must be followed by its done(). Nothing reaches the server until the
 * back button is tapped, after which the server's profile map for u is checked.
 */
package com.galdarix.shuizhidao.mine;

import static com.galdarix.shuizhidao.mine.MeTabTest.SERVER;
import static com.galdarix.shuizhidao.mine.MeTabTest.next;
import static com.galdarix.shuizhidao.mine.MeTabTest.text;
import static com.galdarix.shuizhidao.mine.MeTabTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.NumberPicker;

import com.galdarix.shuizhidao.AppTests;
import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.activity.UserActivity;
import com.galdarix.shuizhidao.activity.UserCharacterActivity;
import com.galdarix.shuizhidao.activity.UserEditDialogActivity;
import com.galdarix.shuizhidao.activity.UserInfoActivity;
import com.galdarix.shuizhidao.util.DataManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Editing the profile and the album from the 我 tab; leaving the screen saves on the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

	/**
	 * Kept open under the editor so its nickname can be checked after the save.
	 */
	private UserActivity tab;
	/**
	 * The server's record of the signed-in user; its profile map is what the save writes.
	 */
	private LocalServer.User u;
	/** What the last row started for a result. */
	private Intent started;

	private UserInfoActivity openProfile() throws Exception {
		u = MeTabTest.signIn();
		tab = AppTests.open(UserActivity.class, new Intent());
		// Tapping the avatar is how the tab opens the editor.
		AppTests.click(tab, R.id.iv_userimg);
		return AppTests.open(UserInfoActivity.class, next(tab));
	}

	/** Opens the editor a row starts for a result; after the user acted there, hands its result back. */
	private <T extends Activity> T editor(UserInfoActivity info, int row, Class<T> cls) {
		AppTests.click(info, row);
		// Kept so that done() can return the result against the intent that asked for it.
		started = next(info);
		return AppTests.open(cls, started);
	}

	private void done(UserInfoActivity info, Activity editor) {
		// The editor must have closed itself after its confirm button, or no result exists yet.
		assertTrue(editor.isFinishing());
		shadowOf(info).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		// Idling runs onActivityResult's effects before the test reads the fields.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void choose(UserInfoActivity info, int row, String... taps) {
		UserCharacterActivity pick = editor(info, row, UserCharacterActivity.class);
		GridView grid = (GridView) pick.findViewById(R.id.character_list);
		for (String name : taps) {
			// Each name is matched against every cell's texts; a name that matches no cell taps
			// nothing, and one that matches several taps each of them.
			for (int i = 0; i < grid.getCount(); i++) {
				if (AppTests.texts(grid.getAdapter().getView(i, null, grid)).contains(name)) {
					grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				}
			}
		}
		// The right-hand button confirms the choice and closes the picker.
		AppTests.click(pick, R.id.righttv);
		done(info, pick);
	}

	private static void spin(NumberPicker picker, int to) {
		int from = picker.getValue();
		// NumberPicker.setValue does not notify its listener, so the listener is called by hand
		// with the old and new values, as a user's spin would.
		picker.setValue(to);
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, from, to);
	}

	@After
	public void settle() {
		AppTests.settle();
	}

	@Test
	public void editedProfileIsSavedOnLeaving() throws Exception {
		UserInfoActivity info = openProfile();

		UserEditDialogActivity name = editor(info, R.id.lv_name, UserEditDialogActivity.class);
		// One character is below the two-character minimum; the screen must stay open.
		AppTests.type(name, R.id.eidt_input, "王");
		AppTests.click(name, R.id.righttv);
		assertEquals("请输入2-10个字符", toast());
		assertFalse(name.isFinishing());
		// Fifteen characters typed; the field keeps the first ten, "Tom & Jerr", and warns with
		// the toast.
		AppTests.type(name, R.id.eidt_input, "Tom & Jerry Lee");
		assertEquals("最多可输入10个字符", toast());
		AppTests.click(name, R.id.righttv);
		done(info, name);
		UserEditDialogActivity job = editor(info, R.id.lv_job, UserEditDialogActivity.class);
		// The space inside the job title is kept as typed.
		AppTests.type(job, R.id.eidt_input, "水质 检测员");
		AppTests.click(job, R.id.righttv);
		done(info, job);

		// DatePicker months count from zero, so month 4 is May and the field reads 1990-05-01.
		AppTests.click(info, R.id.lv_brith);
		((DatePicker) info.menuWindow.getContentView().findViewById(R.id.view_popup_date)).updateDate(1990, 4, 1);
		info.menuWindow.birthButton.performClick();
		AppTests.click(info, R.id.lv_hometown);
		View area = info.menuWindow.getContentView();
		spin((NumberPicker) area.findViewById(R.id.view_popup_province), 2);
		spin((NumberPicker) area.findViewById(R.id.view_popup_district), 2);
		info.menuWindow.areaButton.performClick();
		// Two taps on the single-choice picker leave only the second, 小清新.
		choose(info, R.id.lv_character, "文艺青年", "小清新");
		choose(info, R.id.lv_appearance, "萌萌哒");
		choose(info, R.id.lv_hobby, "摄影", "旅行");
		assertEquals(List.of("Tom & Jerr", "1990-05-01", "浙江省杭州市西湖区", "小清新", "萌萌哒", "旅行", "水质 检测员"),
				List.of(text(info, R.id.nameshow), text(info, R.id.brithshow), text(info, R.id.hometownshow),
						text(info, R.id.charactershow), text(info, R.id.appearanceshow), text(info, R.id.hobbyshow),
						text(info, R.id.jobshow)));

		AppTests.click(info, R.id.iv_back);
		AppTests.waitFor("the save", info::isFinishing);
		assertEquals("上传成功", toast());
		// Map equality means the save sent exactly these fields and no avatar.
		assertEquals(Map.of("nickname", "Tom & Jerr", "career", "水质 检测员", "birthday", "1990-05-01",
				"province", "浙江省", "city", "杭州市", "area", "西湖区", "nature", "小清新", "appearance", "萌萌哒",
				"hobby", "旅行"), u.profile);
		// The tab behind the editor shows the new name without a reload.
		assertEquals("Tom & Jerr", text(tab, R.id.tv_nickname));
	}

	/** Picks a picture from the gallery; the system cropper writes the size it is asked for. */
	private static void addPhoto(UserInfoActivity info, int n) throws Exception {
		// The strip holds the photos followed by the add tile, so its last child is the add tile.
		ViewGroup strip = (ViewGroup) info.findViewById(R.id.userphoto_list);
		strip.getChildAt(strip.getChildCount() - 1).findViewById(R.id.photo_item_image).performClick();
		// The add tile opens a popup offering camera or album; the album entry is tapped.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.view_popup_album).performClick();
		Intent gallery = next(info);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// The picked picture's content URI differs by n, so each pick looks like a new picture.
		shadowOf(info).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/" + n)));
		Intent crop = next(info);
		// Both sizes default to 0 when the crop intent lacks them, and a zero-sized BufferedImage
		// throws, so missing sizes fail here.
		int w = crop.getIntExtra("outputX", 0), h = crop.getIntExtra("outputY", 0);
		BufferedImage picture = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a JPEG of the asked size to the file the app named, doing what the cropper would.
		ImageIO.write(picture, "jpg", new File(out.getPath()));
		// No result data is sent back; the cropped picture is only in the file.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
	}

	@Test
	public void albumTakesSixPhotosAndDeletes() throws Exception {
		UserInfoActivity info = openProfile();
		ViewGroup strip = (ViewGroup) info.findViewById(R.id.userphoto_list);
		// An empty album shows only the add tile.
		AppTests.waitFor("the empty album", () -> strip.getChildCount() == 1);
		for (int n = 1; n <= 6; n++) {
			addPhoto(info, n);
			int count = n;
			// n photos plus the add tile make n + 1 children.
			AppTests.waitFor("photo " + n, () -> strip.getChildCount() == count + 1);
			assertEquals("图片上传成功", toast());
		}
		// The seventh pick is refused with a toast instead of uploading.
		addPhoto(info, 7);
		assertEquals("相册只能传6张图片", toast());
		List<LocalServer.Photo> album = new ArrayList<>();
		SERVER.photos.stream().filter(p -> p.userId.equals(u.id)).forEach(album::add);
		assertEquals(6, album.size());
		// The stored image is looked up by the photo URL with the server base removed.
		BufferedImage stored = ImageIO.read(new ByteArrayInputStream(
				SERVER.images.get(album.get(0).url.substring(SERVER.base().length())).bytes));
		// At least 100 pixels wide, so the crop size came through to the upload.
		assertTrue("photo of " + stored.getWidth() + " px", stored.getWidth() >= 100);

		// Child 1 is the second photo, album.get(1), which the server should lose.
		strip.getChildAt(1).findViewById(R.id.photo_item_image).performLongClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// In this dialog the confirm label sits on the negative button.
		assertEquals("确定", confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Five photos and the add tile left.
		AppTests.waitFor("the delete", () -> strip.getChildCount() == 6);
		assertEquals("图片删除成功", toast());
		assertFalse(SERVER.photos.contains(album.get(1)));
		assertEquals(5, SERVER.photos.stream().filter(p -> p.userId.equals(u.id)).count());

		AppTests.click(info, R.id.iv_back);
		AppTests.waitFor("the save", info::isFinishing);
		// After the save the avatar is the album's first photo, both on the server and in the
		// app's cached profile.
		assertEquals(album.get(0).url, u.profile.get("avatar"));
		assertEquals(album.get(0).url, DataManager.getInstance().getAvatar());
	}
}
