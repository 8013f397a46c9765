/*
 * Calls Api directly over a new Store, without HTTP. call() turns alternating key and value
 * strings into a parameter map and issues each request as a GET. One test checks cursor paging of
 * the home feed. The other checks that likes without a known session are refused and record
 * nothing.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The stand-in's rules the app's jobs rest on: cursor paging, and writes refused without a session. */
public class BackendRulesTest {

	private final Api api = new Api(new Store());

	private JsonObject call(String endpoint, String... kv) {
		Map<String, String> p = new HashMap<>();
		// Arguments are read in key/value pairs, so an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
		return api.call(endpoint, p, "GET").getAsJsonObject();
	}

	private static long lastId(JsonObject postsResult) {
		JsonArray posts = postsResult.getAsJsonObject("data").getAsJsonArray("posts");
		return posts.get(posts.size() - 1).getAsJsonObject().get("id").getAsLong();
	}

	@Test
	public void nextPageContinuesBelowTheOldestShown() {
		JsonObject first = call("homeposts", "s", "", "head_id", "0", "tail_id", "0");
		JsonObject second = call("homeposts", "s", "", "head_id", "0", "tail_id", String.valueOf(lastId(first)));
		long next = second.getAsJsonObject("data").getAsJsonArray("posts").get(0).getAsJsonObject().get("id").getAsLong();
		assertTrue(next < lastId(first));
		// With head_id 26 the home feed returns an empty page.
		assertEquals(0, call("homeposts", "s", "", "head_id", "26", "tail_id", "0").getAsJsonObject("data").getAsJsonArray("posts").size());
	}

	@Test
	public void writeWithoutKnownSessionIsRefusedAndChangesNothing() {
		assertEquals(401, call("like", "s", "", "post_id", "5").get("respCode").getAsInt());
		assertEquals(401, call("like", "s", "forged", "post_id", "5").get("respCode").getAsInt());
		String token = call("login", "type", "qq", "access_token", "abc").getAsJsonObject("data").get("token").getAsString();
		// Liked is still 0 here, so the two refused likes stored nothing; the accepted like then
		// turns it to 1.
		JsonObject meta = call("postmeta", "s", token, "post_ids", "5").getAsJsonArray("postMetas").get(0).getAsJsonObject();
		assertEquals(0, meta.get("liked").getAsInt());
		assertEquals(0, call("like", "s", token, "post_id", "5").get("respCode").getAsInt());
		meta = call("postmeta", "s", token, "post_ids", "5").getAsJsonArray("postMetas").get(0).getAsJsonObject();
		assertEquals(1, meta.get("liked").getAsInt());
	}
}
