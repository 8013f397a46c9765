/*
 * Tests the comments of post 26. Most tests start the app on tab 1, open the post's page, tap its
 * comment icon and wait for CommentFragment. They cover the hot and newest listing, sending and
 * deleting, thumbs-up, replies, comments with an album picture (uploaded, or failing with the
 * backend stopped), a quick comment from a feed row, and the login gate. Server state is read back
 * with GETs on commentlist.
 */
package com.drarario.daily.ui.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.ui.home.FeedScreen;
import com.drarario.daily.ui.web.ReadPostScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import backend.BackendServer;

/** The comments of post 26, opened from the comment icon of its page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReadPostCommentTest {
	private final ReadPostScreen screen = new ReadPostScreen();
	private View page;

	@Before
	public void setUp() throws Exception {
		BackendServer.startAsProxy();
	}

	@After
	public void tearDown() {
		BackendServer.stop();
	}

	/**
	 * Leaves page pointing at the comment fragment's view. It is read only after the frames, so
	 * the comment lists have been filled.
	 */
	private void open(boolean loggedIn) throws Exception {
		screen.start(1, loggedIn);
		screen.openPost(26, "WebViewFragment");
		screen.top().getView().findViewById(R.id.tab_comment).performClick();
		screen.waitFor("CommentFragment");
		screen.frames(1500); // the page asks for its comments 800 ms after it has slid in
		page = screen.top().getView();
	}

	@Test
	public void thePageListsTheHotAndTheNewestComments() throws Exception {
		open(false);
		List<String> texts = FeedScreen.texts(page);
		// The header counts the post's twelve comments.
		assertTrue(texts.toString(), texts.contains("评论(12)"));
		// hot: comment 3 (three thumbs up); all: newest first
		assertTrue(texts.toString(), texts.indexOf("Comment 3 on the newest post.") < texts.indexOf("Comment 12 on the newest post."));
		assertTrue(texts.toString(), texts.contains("12楼"));
	}

	@Test
	public void aCommentSentAsUser1ReachesTheServerAndTheListAndItsAuthorDeletesIt() throws Exception {
		open(true);
		((EditText) page.findViewById(R.id.et_chat)).setText("A fine road.");
		page.findViewById(R.id.btn_send).performClick();
		screen.frames(1500);
		assertTrue(FeedScreen.api("commentlist?post_id=26").contains("\"content\":\"A fine road.\""));
		assertTrue(FeedScreen.texts(page).toString(), FeedScreen.texts(page).contains("A fine road."));

		// its author taps it and deletes it again
		View row = FeedScreen.find(page, "A fine road.");
		// Walks up from the matching text view to its CommentItemView row, which takes the click
		// and holds the row's buttons.
		while (!(row instanceof CommentItemView)) {
			row = (View) row.getParent();
		}
		// Tapping one's own comment opens a dialog with a delete item, and positive confirms the
		// delete. The frames between the steps let each dialog appear and the request answer.
		row.performClick();
		screen.frames(300);
		ShadowDialog.getLatestDialog().findViewById(R.id.item_del).performClick();
		screen.frames(300);
		ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
		screen.frames(1500);
		assertTrue(!FeedScreen.api("commentlist?post_id=26").contains("A fine road."));
		assertTrue(FeedScreen.texts(page).toString(), !FeedScreen.texts(page).contains("A fine road."));

		// back on the post page, its badge counted the one added and the one deleted once each
		screen.app.current.onBackPressed();
		View badge = screen.waitFor("WebViewFragment").getView().findViewById(R.id.tab_comment);
		// One added and one deleted leave 12 + 1 − 1 = 12; counting either change twice would show
		// 11 or 13.
		assertTrue(FeedScreen.texts(badge).toString(), FeedScreen.texts(badge).contains("12"));
	}

	@Test
	public void thumbsUpOnACommentReachesTheServer() throws Exception {
		open(true);
		View row = FeedScreen.find(page, "Comment 12 on the newest post.");
		while (!(row instanceof CommentItemView)) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.comment_up).performClick();
		screen.frames(1000);
		// count=1 asks for the single newest comment, which is comment 12, the one just liked, so
		// an upCnt of 1 shows this tap was counted.
		String comments = FeedScreen.api("commentlist?post_id=26&count=1");
		assertTrue(comments, comments.contains("\"upCnt\":1"));
	}

	@Test
	public void thumbsUpOnAHotCommentRaisesItsCountByOne() throws Exception {
		open(true);
		View row = FeedScreen.find(page, "Comment 3 on the newest post."); // the hot section comes first
		while (!(row instanceof CommentItemView)) {
			row = (View) row.getParent();
		}
		// Comment 3 starts with 3 thumbs up. The tap redraws the list, so the row is looked up
		// again before expecting 4.
		assertEquals("3", ((TextView) row.findViewById(R.id.comment_up)).getText().toString());
		row.findViewById(R.id.comment_up).performClick();
		screen.frames(1000);
		row = FeedScreen.find(page, "Comment 3 on the newest post."); // the list was redrawn
		while (!(row instanceof CommentItemView)) {
			row = (View) row.getParent();
		}
		assertEquals("4", ((TextView) row.findViewById(R.id.comment_up)).getText().toString());
	}

	@Test
	public void aReplyReachesTheServerAsAnAnswerToThatUser() throws Exception {
		open(true);
		View row = FeedScreen.find(page, "Comment 12 on the newest post."); // by Sam
		while (!(row instanceof CommentItemView)) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.comment_reply).performClick();
		screen.frames(300);
		Dialog reply = ShadowDialog.getLatestDialog();
		EditText input = (EditText) reply.findViewById(R.id.comment_input_edit);
		// The reply hint names the comment's author, and the server must store the reply with
		// replyToName set to that author.
		assertEquals("回复@Sam:", input.getHint().toString());
		input.setText("Where is it?");
		reply.findViewById(R.id.comment_input_send).performClick();
		screen.frames(1000);
		String newest = FeedScreen.api("commentlist?post_id=26&count=1");
		assertTrue(newest, newest.contains("\"content\":\"Where is it?\"") && newest.contains("\"replyToName\":\"Sam\""));
	}

	@Test
	public void aCommentWithAPictureFromTheAlbumIsUploadedAndReachesTheServer() throws Exception {
		pickAPictureAndWrite("With a picture.");
		page.findViewById(R.id.btn_send).performClick();
		// Three seconds of frames cover compressing and uploading the picture and then sending the
		// comment.
		screen.frames(3000);
		JsonObject newest = JsonParser.parseString(FeedScreen.api("commentlist?post_id=26&count=1"))
				.getAsJsonObject().getAsJsonArray("comments").get(0).getAsJsonObject();
		assertEquals("With a picture.", newest.get("content").getAsString());
		String image = newest.getAsJsonArray("images").get(0).getAsString();
		assertTrue(image, image.startsWith("http://images.example/"));
		// The ?imageInfo query on the uploaded URL must report width 64, matching the 64x48 PNG
		// written in pickAPictureAndWrite.
		String info = new String(new URL(image + "?imageInfo").openStream().readAllBytes(), "UTF-8");
		assertTrue(info, info.contains("\"width\":64"));
	}

	@Test
	public void aPictureThatCannotBeUploadedClosesTheSendingDialog() throws Exception {
		pickAPictureAndWrite("Offline picture.");
		// Stopping the backend before sending makes the upload fail. The latest dialog is the
		// sending one: its message must be s_comment_doing, and it must no longer be showing.
		BackendServer.stop();
		page.findViewById(R.id.btn_send).performClick();
		screen.frames(3000);
		Dialog sending = ShadowDialog.getLatestDialog(); // the one shown once the picture is compressed
		String doing = RuntimeEnvironment.getApplication().getString(R.string.s_comment_doing);
		assertEquals(doing, ((TextView) sending.findViewById(R.id.msg)).getText().toString());
		assertTrue(!sending.isShowing());
	}

	/**
	 * Writes a 64x48 PNG to the cache folder and taps add_images. It then answers the album
	 * request, code 10003, on FSMain with the file's path under select_pic_count, checks that the
	 * picture strip is shown, and types the text.
	 */
	private void pickAPictureAndWrite(String text) throws Exception {
		open(true);
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "road.png");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
		page.findViewById(R.id.add_images).performClick();
		// the album answers as the system hands its result back to FSMain
		ShadowActivity main = shadowOf(FSMain.getInstance());
		ShadowActivity.IntentForResult album = main.getNextStartedActivityForResult();
		assertEquals(10003, album.requestCode);
		ArrayList<String> chosen = new ArrayList<String>();
		chosen.add(picture.getPath());
		main.receiveResult(album.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_pic_count", chosen));
		screen.frames(300);
		assertEquals(View.VISIBLE, page.findViewById(R.id.comment_images_input).getVisibility());
		((EditText) page.findViewById(R.id.et_chat)).setText(text);
	}

	@Test
	public void aQuickCommentFromAPhotoRowReachesTheServer() throws Exception {
		// Starts on the home tab rather than the comment page; the quick-comment dialog must close
		// once the comment is sent.
		screen.start(0, true).scrollHeaderAway();
		screen.row("Mia").findViewById(R.id.hint_comment).performClick(); // post 25, Mia's photo
		screen.frames(300);
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.comment_input_edit)).setText("Sleepy indeed.");
		input.findViewById(R.id.comment_input_send).performClick();
		screen.frames(1000);
		assertTrue(FeedScreen.api("commentlist?post_id=25&count=1").contains("\"content\":\"Sleepy indeed.\""));
		assertTrue(!input.isShowing());
	}

	@Test
	public void sendingLoggedOutAsksToLogInAndSendsNothing() throws Exception {
		open(false);
		((EditText) page.findViewById(R.id.et_chat)).setText("A fine road.");
		page.findViewById(R.id.btn_send).performClick();
		// Logged out, sending must show a dialog that is still showing, and the text must not
		// appear among the post's comments on the server.
		screen.frames(500);
		Dialog login = ShadowDialog.getLatestDialog();
		assertNotNull(login);
		assertTrue(login.isShowing());
		assertTrue(!FeedScreen.api("commentlist?post_id=26").contains("A fine road."));
	}
}
