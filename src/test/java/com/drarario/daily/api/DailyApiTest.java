/*
 * Drives DailyApi requests end to end against the backend, which is started once for the class.
 * send() hands a Delivery callback to a request and idles the main looper until a delivery arrives
 * or 10 s pass. call() also requires that no error came back. setUp restores the proxy port before
 * each test, because serverDownReachesErrorMethod points it at a closed port. The tests cover
 * paging, post detail, comments, likes, refused writes, following, login, search, a dead server,
 * and each of the three success overrides of ApiCallback.
 */
package com.drarario.daily.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.volley.VolleyError;
import com.drarario.daily.AppContextHolder;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.BooleanResult;
import com.drarario.daily.api.model.Comment;
import com.drarario.daily.api.model.CommentsResult;
import com.drarario.daily.api.model.LoginResult;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.PostMetasResult;
import com.drarario.daily.api.model.PostResult;
import com.drarario.daily.api.model.PostsResult;
import com.drarario.daily.api.model.SearchResult;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.User;
import com.drarario.daily.api.model.UserResult;
import com.drarario.daily.api.model.UsersResult;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;

import backend.BackendServer;

/** DailyApi against the backend stand-in, reached through the JVM proxy settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DailyApiTest {

	/**
	 * Port returned by startAsProxy, kept so setUp can point the proxy back at the backend.
	 */
	private static int port;

	@BeforeClass
	public static void startBackend() throws IOException {
		port = BackendServer.startAsProxy();
	}

	@AfterClass
	public static void stopBackend() {
		BackendServer.stop();
	}

	@Before
	public void setUp() {
		AppContextHolder.setContext(RuntimeEnvironment.getApplication());
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** What one request delivered, taken through the onSuccess/onError pair. */
	static class Delivery<T> extends ApiCallback<T> {
		T result;
		VolleyError error;
		/**
		 * Set by either method; the field for the other outcome stays null.
		 */
		boolean done;

		@Override
		public void onSuccess(T result) {
			this.result = result;
			done = true;
		}

		@Override
		public void onError(VolleyError error) {
			this.error = error;
			done = true;
		}
	}

	private static <T> Delivery<T> send(Consumer<ApiCallback<T>> request) throws InterruptedException {
		Delivery<T> delivery = new Delivery<T>();
		request.accept(delivery);
		long end = System.currentTimeMillis() + 10000;
		while (!delivery.done && System.currentTimeMillis() < end) {
			// Idling the main looper runs callbacks that the network threads posted to it; the
			// sleep gives those threads time to work.
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue("no answer delivered", delivery.done);
		return delivery;
	}

	private static <T> T call(Consumer<ApiCallback<T>> request) throws InterruptedException {
		Delivery<T> delivery = send(request);
		// The message carries the VolleyError, so a failure shows why the request failed.
		assertNull("request failed: " + delivery.error, delivery.error);
		return delivery.result;
	}

	private static String login(String accessToken) throws InterruptedException {
		String token = call((ApiCallback<LoginResult> cb) -> DailyApi.login("wechat", accessToken, "", cb)).data.token;
		assertFalse(token.isEmpty());
		return token;
	}

	private static User me(String token) throws InterruptedException {
		return call((ApiCallback<UserResult> cb) -> DailyApi.getUserInfo(token, 0, cb)).user;
	}

	@Test
	public void homeFeedPageThenNextPage() throws InterruptedException {
		PostsResult first = call(cb -> DailyApi.getHomePosts("", 0, 0, cb));
		assertEquals(10, first.data.posts.size());
		// The tail cursor is the id of the tenth post, and every post on the next page must have a
		// smaller id.
		long tail = first.data.posts.get(9).id;

		PostsResult next = call(cb -> DailyApi.getHomePosts("", 0, tail, cb));
		assertFalse(next.data.posts.isEmpty());
		for (Post post : next.data.posts) {
			assertTrue(post.id < tail);
		}
	}

	@Test
	public void postDetail() throws InterruptedException {
		PostResult result = call(cb -> DailyApi.getPostDetail("", 26, cb));
		assertEquals(26, result.post.id);
		assertNotNull(result.post.title);
	}

	@Test
	public void commentsThenPostingOne() throws InterruptedException {
		String token = login("comment-writer");
		int before = call((ApiCallback<CommentsResult> cb) -> DailyApi.getComments(token, 26, 20, 0, 0, 0, cb)).comments.size();

		BooleanResult posted = call(cb -> DailyApi.postComment(token, 26, "Nice light", new ArrayList<String>(), 0, cb));
		assertTrue(posted.isSuccess());

		CommentsResult after = call(cb -> DailyApi.getComments(token, 26, 20, 0, 0, 0, cb));
		assertEquals(before + 1, after.comments.size());
		// Index 0 holds the comment just posted, so the list is checked newest first.
		Comment newest = after.comments.get(0);
		assertEquals("Nice light", newest.content);
	}

	@Test
	public void likeThenUnlike() throws InterruptedException {
		String token = login("liker");
		ArrayList<Long> ids = new ArrayList<Long>(Arrays.asList(5L));

		assertTrue(call((ApiCallback<BooleanResult> cb) -> DailyApi.likePost(token, 5, cb)).isSuccess());
		assertEquals(1, call((ApiCallback<PostMetasResult> cb) -> DailyApi.getPostMetas(token, ids, cb)).postMetas.get(0).liked);

		assertTrue(call((ApiCallback<BooleanResult> cb) -> DailyApi.unlikePost(token, 5, cb)).isSuccess());
		assertEquals(0, call((ApiCallback<PostMetasResult> cb) -> DailyApi.getPostMetas(token, ids, cb)).postMetas.get(0).liked);
	}

	@Test
	public void writeWithoutTokenIsRefused() throws InterruptedException {
		// Refusal arrives as a successful response whose isSuccess() is false; call() would fail
		// if it came as a VolleyError.
		assertFalse(call((ApiCallback<BooleanResult> cb) -> DailyApi.likePost("", 5, cb)).isSuccess());
	}

	@Test
	public void followUser() throws InterruptedException {
		String token = login("follower");
		long uid = me(token).id;

		// Following user 1 through DailyApi.USER_FEED must make the follower's following list
		// exactly that one user.
		assertTrue(call((ApiCallback<BooleanResult> cb) -> DailyApi.follow(token, DailyApi.USER_FEED, 1, cb)).isSuccess());

		UsersResult following = call(cb -> DailyApi.getFollowingUsers(token, uid, 1, 20, cb));
		assertEquals(1, following.users.size());
		assertEquals(1, following.users.get(0).id);
	}

	@Test
	public void loginThenUserInfo() throws InterruptedException {
		User user = me(login("mia-token"));
		assertEquals(1, user.id);
		assertEquals("Mia", user.displayName);

		// An unknown token yields a null user rather than an error, since call() requires that no
		// error was delivered.
		assertNull(me("unknown-token"));
	}

	@Test
	public void searchFindsTopic() throws InterruptedException {
		SearchResult result = call(cb -> DailyApi.search("", "cat", cb));
		assertFalse(result.getItems().isEmpty());
		boolean found = false;
		for (Topic topic : result.search.topics) {
			found |= "Cats".equals(topic.name);
		}
		assertTrue(found);
	}

	@Test
	public void serverDownReachesErrorMethod() throws Exception {
		int deadPort;
		// Binding to port 0 and closing the socket right away leaves a free port that nothing
		// listens on.
		try (ServerSocket socket = new ServerSocket(0)) {
			deadPort = socket.getLocalPort();
		}
		System.setProperty("http.proxyPort", String.valueOf(deadPort));

		// send() is used rather than call(), because an error is the expected outcome here.
		Delivery<PostsResult> delivery = send(cb -> DailyApi.getHomePosts("", 0, 0, cb));
		assertNull(delivery.result);
		assertNotNull(delivery.error);
	}

	@Test
	public void everyCallbackPairIsCalled() throws InterruptedException {
		final int[] calls = new int[1];
		ArrayList<ApiCallback<PostResult>> callbacks = new ArrayList<ApiCallback<PostResult>>();
		// Each callback overrides a different one of onResponse, onSuccess and onResult. The count
		// reaches three only if the requests reach all three overrides, and assertEquals then
		// requires exactly three.
		callbacks.add(new ApiCallback<PostResult>() {
			@Override
			public void onResponse(PostResult result) {
				calls[0]++;
			}
		});
		callbacks.add(new ApiCallback<PostResult>() {
			@Override
			public void onSuccess(PostResult result) {
				calls[0]++;
			}
		});
		callbacks.add(new ApiCallback<PostResult>() {
			@Override
			public void onResult(PostResult result) {
				calls[0]++;
			}
		});
		for (ApiCallback<PostResult> callback : callbacks) {
			DailyApi.getPostDetail("", 26, callback);
		}
		long end = System.currentTimeMillis() + 10000;
		while (calls[0] < 3 && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertEquals(3, calls[0]);
	}
}
