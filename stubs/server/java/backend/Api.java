// Stand-in for the app's backend, which can't be had: the API endpoints (www.app.example/api/<name>)
// as a table of handlers over the Store. Shapes follow the app's api.model classes; "s" is the session
// token, and writes with an empty or unknown token answer a failed BooleanResult (but for the first run's
// topic picking, kept for this device).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static backend.Store.array;
import static backend.Store.id;
import static backend.Store.num;
import static backend.Store.str;

public class Api {

	static final int FEED_SIZE = 10;
	static final String IMG = "http://" + BackendServer.IMAGE_HOST + "/";
	static final String WEB = "http://" + BackendServer.API_HOST + "/";

	/** One request: its parameters and the user behind "s" (null when anonymous). */
	static class Req {
		final Map<String, String> p;
		final JsonObject user;

		Req(Map<String, String> p, JsonObject user) {
			this.p = p;
			this.user = user;
		}

		String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		long l(String k) {
			try {
				return Long.parseLong(s(k));
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		int i(String k, int def) {
			long v = l(k);
			return v == 0 ? def : (int) v;
		}

		long uid() {
			return user == null ? 0 : id(user);
		}

		List<Long> ids(String k) {
			List<Long> out = new ArrayList<>();
			for (String part : s(k).split("[,;|\\s]+"))
				if (part.matches("\\d+")) out.add(Long.parseLong(part));
			return out;
		}
	}

	private final Store db;
	private final Map<String, Function<Req, JsonObject>> routes = new HashMap<>();
	/** Endpoints that need a logged-in user. */
	private final Set<String> userOnly = new HashSet<>();
	/** Of those, the ones a visitor not logged in may also do, as this device (user 0): the first run's topic picking. */
	private final Set<String> deviceToo = new HashSet<>(Arrays.asList("appstartsave", "tagbatchfollow"));
	private final Map<String, Set<Long>> servedToDevice = new HashMap<>();

	public Api(Store db) {
		this.db = db;

		// ---- feeds (cursor paging: head_id newer than, tail_id older than) ----
		feed("homeposts", r -> home(r));
		feed("unreadposts", r -> p -> home(r).test(p) && !db.has("history", r.uid(), id(p)));
		feed("originalposts", r -> p -> inTag(r, p) && num(p, "_original") == 1);
		feed("jingxuanposts", r -> p -> inTag(r, p) && num(p, "_jingxuan") == 1);
		feed("tagposts", r -> p -> inTag(r, p));
		feed("timeline", r -> p -> inTag(r, p));
		feed("activityposts", r -> p -> r.l("activity_id") > 0 ? num(p, "_activity") == r.l("activity_id") : num(p, "_activity") > 0);
		feed("userposts", r -> p -> num(p, "authorId") == r.l("uid"));
		get("zhiding", r -> {
			JsonObject out = posts(r, db.where("posts", p -> num(p, "_top") == 1 && inTag(r, p)), "flush");
			for (JsonElement p : out.getAsJsonObject("data").getAsJsonArray("posts")) p.getAsJsonObject().addProperty("isStickTop", true);
			return out;
		});
		get("history", r -> {
			List<JsonObject> read = new ArrayList<>();
			for (long id : db.rel("history:" + r.uid())) read.add(0, db.find("posts", id));
			read.removeIf(p -> p == null);
			return posts(r, Store.page(read, r.i("page", 1), 20), r.i("page", 1) > 1 ? "append" : "flush");
		});
		post("historyclean", r -> {
			db.rel("history:" + r.uid()).clear();
			return ok("History cleared");
		});
		for (String name : new String[]{"recommend", "recommendindex", "recommendfollow"})
			get(name, r -> posts(r, recommend(r, name), recommendMode(r)));
		get("recommendtag", r -> {
			Map<Long, List<JsonObject>> byTag = recommend(r, "recommendtag").stream()
					.collect(Collectors.groupingBy(p -> num(p, "tagId"), java.util.LinkedHashMap::new, Collectors.toList()));
			JsonArray groups = new JsonArray();
			byTag.forEach((tagId, ps) -> {
				JsonObject g = new JsonObject();
				g.add("topic", topic(r, db.find("tags", tagId)));
				g.add("posts", postList(r, ps));
				groups.add(g);
			});
			JsonObject out = data("groups", groups);
			out.getAsJsonObject("data").addProperty("append", recommendMode(r));
			return out;
		});
		get("lunbo", r -> {
			String type = r.s("type").isEmpty() ? "shouye" : r.s("type");
			List<JsonObject> rows = db.where("banners", b -> type.equals("random") || type.equals(str(b, "_type")));
			if (type.equals("random")) java.util.Collections.shuffle(rows);
			JsonObject size = new JsonObject();
			size.addProperty("width", 750);
			size.addProperty("height", 360);
			JsonObject data = new JsonObject();
			data.add("banners", clean(rows));
			data.add("size", size);
			return wrap("data", data);
		});

		// ---- posts ----
		get("postdetail", r -> {
			JsonObject p = db.find("posts", r.l("post_id"));
			if (p == null) return fail("This post no longer exists");
			p.addProperty("readCnt", num(p, "readCnt") + 1);
			if (r.user != null) {
				db.rel("history:" + r.uid()).remove(id(p));
				db.rel("history:" + r.uid()).add(id(p));
			}
			return wrap("post", post(r, p));
		});
		get("recommendtags", r -> {
			JsonObject p = db.find("posts", r.l("post_id"));
			long tagId = p == null ? 0 : num(p, "tagId");
			List<JsonObject> tags = new ArrayList<>(db.where("tags", t -> id(t) == tagId));
			tags.addAll(hot(db.where("tags", t -> id(t) != tagId)).subList(0, Math.min(3, db.table("tags").size() - tags.size())));
			return topics(r, tags);
		});
		get("postimages", r -> {
			JsonObject p = db.find("posts", r.l("id"));
			return p == null ? fail("This post no longer exists") : wrap("pictures", images(p));
		});
		get("postmeta", r -> {
			JsonArray metas = new JsonArray();
			for (long id : r.ids("post_ids")) {
				JsonObject p = db.find("posts", id);
				if (p == null) continue;
				JsonObject full = post(r, p), meta = new JsonObject();
				for (String k : new String[]{"id", "likeCnt", "liked", "commentCnt", "readCnt"}) meta.add(k, full.get(k));
				metas.add(meta);
			}
			return wrap("postMetas", metas);
		});
		get("morevideo", r -> {
			List<JsonObject> videos = Store.byIdDesc(db.where("posts", p -> "video".equals(str(p, "type")) && id(p) != r.l("post_id")));
			return wrap("posts", postList(r, videos.subList(0, Math.min(FEED_SIZE, videos.size()))));
		});
		get("parsevideo", r -> {
			JsonObject p = db.find("posts", r.l("post_id"));
			if (p == null || !"video".equals(str(p, "type"))) return fail("Not a video post");
			JsonObject file = new JsonObject();
			file.addProperty("url", str(p, "videolink"));
			JsonArray files = new JsonArray();
			files.add(file);
			JsonObject result = new JsonObject(), detail = new JsonObject(), data = new JsonObject();
			result.add("files", files);
			detail.addProperty("code", 0);
			detail.add("result", result);
			data.addProperty("type", "player");
			data.add("detail", detail);
			data.add("post", post(r, p));
			return wrap("data", data);
		});
		get("hotarea", r -> {
			JsonArray boxes = new JsonArray();
			for (JsonObject t : hot(db.table("tags")).subList(0, 2)) {
				JsonObject box = new JsonObject();
				box.addProperty("title", str(t, "name"));
				JsonArray hotPosts = new JsonArray();
				Store.byIdDesc(db.where("posts", p -> num(p, "tagId") == id(t))).stream().limit(4).forEach(p -> {
					JsonObject h = new JsonObject();
					h.add("title", p.get("title"));
					h.add("cover", p.get("image"));
					h.addProperty("link", WEB + "post/" + id(p));
					hotPosts.add(h);
				});
				box.add("posts", hotPosts);
				boxes.add(box);
			}
			return wrap("hotPostBoxes", boxes);
		});
		get("dynamicfollow", r -> {
			JsonArray list = new JsonArray();
			for (long tagId : db.rel("follow_tag:" + r.uid())) {
				JsonObject t = db.find("tags", tagId), tag = new JsonObject(), d = new JsonObject();
				if (t == null) continue;
				tag.addProperty("termId", String.valueOf(tagId));
				tag.add("name", t.get("name"));
				tag.addProperty("type", "topic");
				tag.addProperty("shulink", "drarario://fanshuapp.com?opentag#" + tagId);
				d.add("topicTag", tag);
				list.add(d);
			}
			for (long uid : db.rel("follow_user:" + r.uid())) {
				JsonObject d = new JsonObject();
				d.add("user", user(r, db.find("users", uid)));
				list.add(d);
			}
			return wrap("newDynamics", list);
		});

		// ---- publishing and post actions ----
		post("create", r -> {
			if (r.s("img").isEmpty()) return fail("No image was uploaded");
			JsonObject p = newPost(r, r.l("activity_id") > 0 ? db.find("activities", r.l("activity_id")) : null);
			// camera photos outside an activity go to the camera's topic
			if (r.l("activity_id") <= 0 && db.config.has("cameraTopic")) p.addProperty("tagId", db.config.get("cameraTopic").getAsLong());
			p.addProperty("type", "photo");
			p.addProperty("title", r.s("desc"));
			p.addProperty("excerpt", r.s("desc"));
			setImage(p, IMG + r.s("img"), r.i("width", 640), r.i("height", 480));
			if (!r.s("frame").isEmpty() && !"null".equals(r.s("frame"))) p.add("metaExtra", obj("frame", r.s("frame")));
			return ok("Published");
		});
		post("createpost", r -> {
			if (r.s("title").isEmpty() && r.s("content").isEmpty()) return fail("Write something first");
			if (db.find("tags", r.l("tag_id")) == null) return fail("Pick a topic first");
			JsonObject p = newPost(r, null);
			p.addProperty("tagId", r.l("tag_id"));
			p.addProperty("title", r.s("title"));
			p.addProperty("content", r.s("content"));
			p.addProperty("excerpt", r.s("content").length() > 60 ? r.s("content").substring(0, 60) : r.s("content"));
			JsonArray urls = new JsonArray();
			for (String key : r.s("imgs").split(",")) if (!key.isEmpty()) urls.add(IMG + key);
			p.addProperty("type", urls.size() <= 2 ? "tiezi" + urls.size() : "tieziN");
			if (urls.size() > 0) setImage(p, urls.get(0).getAsString(), 640, 480);
			p.add("_images", urls);
			return ok("Published");
		});
		post("del", r -> {
			JsonObject p = db.find("posts", r.l("post_id"));
			if (p == null || num(p, "authorId") != r.uid()) return fail("Only the author can delete this post");
			db.delete("posts", id(p));
			db.table("comments").removeIf(c -> num(c, "postId") == id(p));
			return ok("Deleted");
		});
		toggle("like", "unlike", "like", "posts", "post_id", "Added to your likes", "Removed from your likes");
		toggle("postup", "postupcancel", "postup", "posts", "post_id", "Thumbs up", "Thumbs up taken back");
		post("complain", r -> {
			if (db.find("posts", r.l("post_id")) == null) return fail("This post no longer exists");
			JsonObject c = new JsonObject();
			c.addProperty("postId", r.l("post_id"));
			c.addProperty("userId", r.uid());
			c.addProperty("content", r.s("content"));
			db.insert("complaints", c);
			return ok("Thanks, the report was received");
		});
		get("likelist", r -> {
			List<JsonObject> liked = new ArrayList<>();
			for (long id : db.rel("like:" + r.l("uid"))) liked.add(0, db.find("posts", id));
			liked.removeIf(p -> p == null);
			return wrap("posts", postList(r, Store.page(liked, r.i("page", 1), r.i("count", 20))));
		});
		post("expget", r -> {
			String key = r.s("type") + ":" + r.s("post_id") + r.s("task_key") + ":" + day();
			JsonObject u = r.user;
			if (!db.rel("exp_awarded:" + r.uid()).add((long) key.hashCode())) return fail("Already awarded today");
			u.addProperty("rexp", num(u, "rexp") + 5);
			return ok("Experience +5, exchange it on your page");
		});

		// ---- comments ----
		post("comment", r -> {
			JsonObject p = db.find("posts", r.l("post_id"));
			if (p == null) return fail("This post no longer exists");
			if (r.s("content").isEmpty() && r.s("images").isEmpty()) return fail("Write something first");
			JsonObject c = new JsonObject();
			c.addProperty("postId", id(p));
			c.addProperty("userId", r.uid());
			c.addProperty("content", r.s("content"));
			c.addProperty("date", date(db.tick()));
			JsonArray imgs = new JsonArray();
			for (String key : r.s("images").split(",")) if (!key.isEmpty()) imgs.add(key.startsWith("http") ? key : IMG + key);
			c.add("images", imgs);
			// to_uid is the user answered (the app sends the replied comment's userId): their newest comment here
			List<JsonObject> theirs = Store.byIdDesc(db.where("comments", x -> num(x, "postId") == id(p) && num(x, "userId") == r.l("to_uid")));
			JsonObject replied = theirs.isEmpty() ? null : theirs.get(0);
			c.addProperty("_replyTo", replied == null ? 0 : id(replied));
			db.insert("comments", c);
			message(num(p, "authorId"), r.uid(), "comment", r.s("content"), id(p), id(c));
			if (replied != null) message(num(replied, "userId"), r.uid(), "comment", r.s("content"), id(p), id(c));
			return ok("Comment posted");
		});
		get("commenthot", r -> {
			List<JsonObject> cs = db.where("comments", c -> num(c, "postId") == r.l("post_id"));
			cs.sort(Comparator.comparingLong((JsonObject c) -> upCount(c)).reversed().thenComparingLong(Store::id));
			cs.removeIf(c -> upCount(c) == 0);
			return comments(r, cs.subList(0, Math.min(3, cs.size())));
		});
		get("commentlist", r -> {
			// newest first; last_comment_id: older than it, first_comment_id: newer than it
			List<JsonObject> cs = Store.byIdDesc(db.where("comments", c -> num(c, "postId") == r.l("post_id")));
			List<JsonObject> out = Store.cursor(cs, r.l("first_comment_id"), r.l("last_comment_id"), r.i("count", 20));
			if (r.l("include_current_id") == 1) {
				long current = r.l("last_comment_id") > 0 ? r.l("last_comment_id") : r.l("first_comment_id");
				JsonObject c = db.find("comments", current);
				if (c != null && num(c, "postId") == r.l("post_id") && !out.contains(c)) out.add(0, c);
			}
			return comments(r, out);
		});
		post("commentdel", r -> {
			JsonObject c = db.find("comments", r.l("comment_id"));
			if (c == null || num(c, "userId") != r.uid()) return fail("Only the author can delete this comment");
			db.delete("comments", id(c));
			return ok("Deleted");
		});
		toggle("commentup", "commentupcancel", "commentup", "comments", "comment_id", "Thumbs up", "Thumbs up taken back");

		// ---- users, follows, login ----
		get("login", r -> {
			if (r.s("type").isEmpty() || r.s("access_token").isEmpty()) return fail("Sign-in failed");
			String auth = r.s("type") + ":" + r.s("access_token");
			JsonObject u = db.findBy("users", "_auth", auth);
			if (u == null) {
				u = new JsonObject();
				u.addProperty("displayName", "Reader " + (db.table("users").size() + 1));
				u.addProperty("avatar", IMG + "avatar/new-" + Math.abs(auth.hashCode()) + "_120x120.png");
				u.addProperty("loginType", r.s("type"));
				u.add("level", level(1));
				u.addProperty("exp", 0);
				u.addProperty("rexp", 0);
				u.addProperty("coin", 0);
				u.addProperty("_auth", auth);
				db.insert("users", u);
			}
			JsonObject data = new JsonObject();
			data.addProperty("token", db.newSession(id(u)));
			data.addProperty("uid", id(u));
			return wrap("data", data);
		});
		get("userinfo", r -> {
			JsonObject u = r.l("uid") > 0 ? db.find("users", r.l("uid")) : r.user;
			if (u == null) return fail(r.l("uid") > 0 ? "No such user" : "Please log in first");
			JsonObject out = wrap("user", user(r, u));
			// a message the backend has for the asking user themselves: a page the app opens in a popup
			if (u == r.user && u.has("_popup")) out.add("popup", u.get("_popup"));
			return out;
		});
		post("changename", r -> {
			String name = r.s("new_name").isEmpty() ? r.s("display_name") : r.s("new_name");
			if (name.isEmpty()) return fail("The name is empty");
			JsonObject other = db.findBy("users", "displayName", name);
			if (other != null && other != r.user) return fail("This name is taken");
			r.user.addProperty("displayName", name);
			return ok("Name changed");
		});
		post("changeavatar", r -> {
			if (r.s("avatar").isEmpty()) return fail("No image was uploaded");
			r.user.addProperty("avatar", r.s("avatar").startsWith("http") ? r.s("avatar") : IMG + r.s("avatar"));
			return ok("Avatar changed");
		});
		post("devicerecord", r -> {
			r.user.addProperty("gender", r.s("gender"));
			return ok("");
		});
		post("follow", r -> follow(r, true));
		post("unfollow", r -> follow(r, false));
		get("fanslist", r -> users(r, r.s("type").equals("tag") ? db.owners("follow_tag", r.l("id")) : db.owners("follow_user", r.l("id"))));
		get("followinguser", r -> users(r, new ArrayList<>(db.rel("follow_user:" + r.l("uid")))));
		get("likeuser", r -> users(r, db.owners("like", r.l("id"))));
		// uid -1: a visitor not logged in asks for this device's topics
		// pinned (zhiding) topics first
		get("followingtag", r -> {
			long uid = r.l("uid") < 0 ? r.uid() : r.l("uid");
			List<JsonObject> tags = tagsById(db.rel("follow_tag:" + uid));
			tags.sort(Comparator.comparing((JsonObject t) -> !db.has("zhiding", uid, id(t))));
			return topics(r, Store.page(tags, r.i("page", 1), r.i("count", 20)));
		});
		get("newfollowingtag", r -> {
			List<JsonObject> tags = tagsById(db.rel("follow_tag:" + r.uid()));
			JsonObject sub = new JsonObject();
			sub.addProperty("count", tags.size());
			sub.add("topics", topicList(r, tags));
			return wrap("subScribeTopics", sub);
		});
		post("exptrans", r -> {
			// exchangeable experience (rexp) joins exp; each full level (nextExp) raises the level and gives 10 coins
			JsonObject u = r.user;
			if (num(u, "rexp") <= 0) return fail("No experience to exchange");
			long exp = num(u, "exp") + num(u, "rexp");
			JsonObject level = u.getAsJsonObject("level");
			while (exp >= num(level, "nextExp")) {
				exp -= num(level, "nextExp");
				level = level(num(level, "level") + 1);
				u.addProperty("coin", num(u, "coin") + 10);
			}
			u.add("level", level);
			u.addProperty("exp", exp);
			u.addProperty("rexp", 0);
			JsonObject x = new JsonObject();
			x.add("exp", u.get("exp"));
			x.add("level", u.get("level"));
			x.add("rexp", u.get("rexp"));
			return wrap("expExchange", x);
		});

		// ---- tags / topics ----
		get("homecategorys", r -> wrap("tags", tagRefs(db.where("tags", t -> num(t, "_home") > 0))));
		get("channellist", r -> wrap("tags", tagRefs(db.table("tags"))));
		get("tagline", r -> topics(r, db.where("tags", t -> num(t, "_home") > 0)));
		get("tagcats", r -> wrap("topicTags", clean(db.table("categories"))));
		get("tagcategorys", r -> wrap("topicTags", clean(db.table("categories"))));
		get("tagcategoryslist", r -> topics(r, db.where("tags", t -> inCategory(r, t))));
		get("tagcategorysshulink", r -> wrap("linkData", clean(db.where("links", l -> inCategory(r, l)))));
		get("taginfo", r -> topicResult(r, db.find("tags", r.l("tag_id"))));
		get("xueyuantaginfo", r -> topicResult(r, db.find("tags", r.l("tag_id"))));
		get("taggroupinfo", r -> {
			JsonObject g = db.find("groups", r.l("group_id"));
			return g == null ? fail("No such topic group") : wrap("topic", clean(g));
		});
		get("taggrouptags", r -> {
			// a tag's own group, or a group that lists its tags ("_tags": "2,3")
			JsonObject g = db.find("groups", r.l("group_id"));
			List<String> listed = Arrays.asList((g == null ? "" : str(g, "_tags")).split(","));
			return topics(r, db.where("tags", t -> num(t, "_group") == r.l("group_id") || listed.contains(String.valueOf(id(t)))));
		});
		get("appstart", r -> {
			JsonObject out = topics(r, db.where("tags", t -> num(t, "_start") > 0));
			JsonObject data = new JsonObject();
			data.add("males", topicList(r, db.where("tags", t -> num(t, "_start") > 0 && !"f".equals(str(t, "_gender")))));
			data.add("females", topicList(r, db.where("tags", t -> num(t, "_start") > 0 && !"m".equals(str(t, "_gender")))));
			out.add("data", data);
			return out;
		});
		post("appstartsave", r -> followTags(r, "Interests saved"));
		post("tagbatchfollow", r -> followTags(r, "Subscribed"));
		get("blocktagslist", r -> {
			JsonObject p = db.find("posts", r.l("post_id"));
			return topics(r, p == null ? new ArrayList<>() : db.where("tags", t -> id(t) == num(p, "tagId")));
		});
		post("blocktags", r -> {
			db.rel("block_tag:" + r.uid()).addAll(r.ids("tags"));
			return ok("You will see less of this");
		});
		get("hottags", r -> topics(r, hot(db.table("tags"))));
		get("hottags2", r -> topics(r, hot(db.table("tags"))));
		get("tagranklist", r -> {
			List<JsonObject> ranked = hot(db.table("tags"));
			JsonObject out = topics(r, ranked);
			int rank = 1;
			for (JsonElement t : out.getAsJsonArray("topics")) t.getAsJsonObject().addProperty("ranking", rank++);
			return out;
		});
		get("tagfreshlist", r -> topics(r, Store.byIdDesc(db.table("tags"))));
		get("tagmorelist", r -> topics(r, Store.page(db.table("tags"), r.i("page", 1), r.i("count", 20))));
		get("tagshowlist", r -> topics(r, db.table("tags")));
		get("xueyuantags", r -> topics(r, db.where("tags", t -> num(t, "xueyuan") > 0)));
		get("xueyuanopentags", r -> topics(r, db.where("tags", t -> num(t, "xueyuan") > 0)));
		get("xueyuantagsmeta", r -> {
			JsonArray metas = new JsonArray();
			for (JsonObject t : db.where("tags", t -> num(t, "xueyuan") > 0)) {
				JsonObject m = new JsonObject();
				m.addProperty("id", id(t));
				m.addProperty("updatedNums", db.where("posts", p -> num(p, "tagId") == id(t)).size());
				metas.add(m);
			}
			return wrap("topicMetas", metas);
		});

		// ---- activities, search ----
		get("activitylist", r -> wrap("actives", actives(db.table("activities"))));
		get("activityhot", r -> wrap("actives", actives(db.where("activities", a -> num(a, "_hot") > 0))));
		get("activityinfo", r -> {
			JsonObject a = db.find("activities", r.l("id"));
			return a == null ? fail("No such activity") : wrap("active", actives(List.of(a)).get(0));
		});
		get("search2", r -> {
			String q = r.s("str").toLowerCase(Locale.ROOT);
			JsonObject search = new JsonObject();
			search.add("topics", topicList(r, q.isEmpty() ? List.of() : db.where("tags", t -> matches(t, q, "name", "desc"))));
			search.add("users", userList(r, q.isEmpty() ? List.of() : db.where("users", u -> matches(u, q, "displayName"))));
			return wrap("search", search);
		});
		post("search_suggestion", r -> {
			String q = r.s("wd").toLowerCase(Locale.ROOT);
			Set<String> words = new LinkedHashSet<>();
			if (!q.isEmpty()) {
				for (JsonObject t : db.where("tags", t -> matches(t, q, "name"))) words.add(str(t, "name"));
				for (JsonObject p : Store.byIdDesc(db.where("posts", p -> matches(p, q, "title")))) words.add(str(p, "title"));
			}
			JsonArray list = new JsonArray();
			words.stream().limit(10).forEach(w -> {
				JsonObject k = new JsonObject();
				k.addProperty("keyword", w);
				list.add(k);
			});
			return data("list", list);
		});
		post("search_tag", r -> {
			String q = r.s("wd").toLowerCase(Locale.ROOT);
			return data("topics", topicList(r, q.isEmpty() ? List.of() : db.where("tags", t -> matches(t, q, "name", "desc"))));
		});
		post("search_article", r -> {
			String q = r.s("wd").toLowerCase(Locale.ROOT);
			List<JsonObject> found = q.isEmpty() ? List.of() : Store.byIdDesc(db.where("posts", p -> matches(p, q, "title", "excerpt", "content")));
			return data("posts", postList(r, Store.page(found, r.i("page", 1), 20)));
		});

		// ---- messages ----
		get("messagenew", r -> {
			List<JsonObject> unread = Store.byIdDesc(db.where("messages", m -> num(m, "_to") == r.uid() && num(m, "_read") == 0 && r.user != null));
			JsonObject stat = new JsonObject(), extra = new JsonObject();
			stat.addProperty("count", unread.size());
			JsonObject last = unread.isEmpty() ? null : db.find("users", num(unread.get(0), "_from"));
			stat.addProperty("userAvatar", last == null ? "" : str(last, "avatar"));
			// the flag the app announces the count by: there are unread messages
			extra.addProperty("profit", unread.isEmpty() ? 0 : 1);
			extra.addProperty("extra", 0);
			JsonObject out = wrap("stat", stat);
			out.add("extra", extra);
			return out;
		});
		get("messagelist", r -> {
			List<JsonObject> mine = Store.byIdDesc(db.where("messages", m -> num(m, "_to") == r.uid() && r.user != null));
			List<JsonObject> page = Store.cursor(mine, 0, r.l("tail_id"), 20);
			JsonArray out = new JsonArray();
			for (JsonObject m : page) {
				JsonObject o = clean(m);
				o.add("user", user(r, db.find("users", num(m, "_from"))));
				o.add("time", m.get("createTime"));
				JsonObject p = db.find("posts", num(m, "_post"));
				if (p != null) {
					o.add("post", post(r, p));
					o.add("author", user(r, db.find("users", num(p, "authorId"))));
				}
				out.add(o);
				m.addProperty("_read", 1);
			}
			return data("messages", out);
		});

		// ---- shop, games, misc ----
		get("shop_items", r -> {
			for (JsonObject g : db.table("golds")) g.addProperty("available", num(g, "_stock") > 0 ? 1 : 0);
			return data("golds", clean(db.table("golds")));
		});
		get("shop_transaction", r -> {
			List<JsonObject> mine = Store.byIdDesc(db.where("transactions", t -> num(t, "_uid") == r.uid() && r.user != null));
			return data("golds", clean(Store.page(mine, r.i("page", 1), 20)));
		});
		post("shop_exchange", r -> {
			JsonObject item = db.find("golds", r.l("item_id"));
			if (item == null) return fail("No such item");
			if (num(item, "_stock") <= 0) return fail("Sold out");
			if (num(r.user, "coin") < num(item, "coin")) return fail("Not enough coins");
			r.user.addProperty("coin", num(r.user, "coin") - num(item, "coin"));
			item.addProperty("_stock", num(item, "_stock") - 1);
			item.addProperty("exchangeNum", num(item, "exchangeNum") + 1);
			JsonObject t = clean(item);
			t.remove("id");
			t.addProperty("message", "Exchanged for " + num(item, "coin") + " coins");
			t.addProperty("_uid", r.uid());
			t.addProperty("time", date(db.tick()));
			db.insert("transactions", t);
			return ok("Exchanged: " + str(item, "title"));
		});
		get("gamehot", r -> wrap("h5Games", clean(db.table("games"))));
		get("gameplayed", r -> {
			List<JsonObject> played = new ArrayList<>();
			for (long id : db.rel("played:" + r.uid())) played.add(0, db.find("games", id));
			played.removeIf(g -> g == null);
			return wrap("h5Games", clean(played));
		});
		post("gameplay", r -> {
			if (db.find("games", r.l("game_id")) == null) return fail("No such game");
			db.rel("played:" + r.uid()).remove(r.l("game_id"));
			db.rel("played:" + r.uid()).add(r.l("game_id"));
			return ok("");
		});
		get("unity_videocheck", r -> coinResult(r.user != null && num(r.user, "_videos") < 3, "You can watch a video for coins"));
		post("unity_videowatch", r -> {
			if (num(r.user, "_videos") >= 3) return coinResult(false, "No more rewards today");
			r.user.addProperty("_videos", num(r.user, "_videos") + 1);
			r.user.addProperty("coin", num(r.user, "coin") + 5);
			return coinResult(true, "Coins +5");
		});
		get("baiduapplink", r -> {
			if (r.s("pkg").isEmpty()) return fail("No app named");
			JsonObject link = new JsonObject();
			link.addProperty("title", r.s("pkg"));
			link.addProperty("link", WEB + "download/" + r.s("pkg") + ".apk");
			return wrap("linkData", link);
		});
		get("update", r -> wrap("app", clean(db.config.getAsJsonObject("app"))));
		get("option", r -> wrap("option", db.config.getAsJsonObject("option").deepCopy()));
		get("loadpageadv", r -> {
			List<JsonObject> ads = db.table("adverts");
			return ads.isEmpty() ? fail("No advert") : wrap("advert", clean(ads.get(0)));
		});
		post("deviceregister", r -> {
			JsonObject d = db.findBy("devices", "token", r.s("device_token"));
			if (d == null) {
				d = new JsonObject();
				d.addProperty("token", r.s("device_token"));
				db.insert("devices", d);
			}
			d.addProperty("uid", "logout".equals(r.s("action")) ? 0 : r.uid());
			d.addProperty("type", r.s("device_type"));
			return ok("");
		});
		get("token", r -> {
			String policy = java.util.Base64.getUrlEncoder().encodeToString(
					("{\"scope\":\"stand-in\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}").getBytes());
			// The middle part here is only a hex count from the store, where a Qiniu upload token
			// carries the URL-safe Base64 HMAC-SHA1 signature of the encoded policy, made with the
			// account's secret key.
			String token = "standin-ak:" + Long.toHexString(db.tick()) + ":" + policy;
			JsonObject t = new JsonObject();
			t.addProperty("value", token);
			return wrap("token", t);
		});

		// ---- materials ----
		get("packagelist", r -> {
			JsonArray sets = new JsonArray();
			for (JsonObject set : db.table("packageSets")) {
				JsonObject s = new JsonObject();
				s.add("title", set.get("title"));
				s.add("packages", clean(db.where("packages", p -> num(p, "_set") == id(set))));
				sets.add(s);
			}
			return wrap("packageSets", sets);
		});
		get("packagehot", r -> wrap("packages", clean(db.where("packages", p -> num(p, "_hot") > 0))));
		get("cameraapp", r -> {
			JsonObject out = wrap("packages", clean(db.where("packages", p -> p.get("isFreePackage").getAsBoolean())));
			out.add("config", db.config.getAsJsonObject("cameraApp"));
			return out;
		});
		get("packagedetail", r -> packageDetail(r, db.findBy("packages", "idUK", r.s("id"))));
		get("textboxdetail", r -> packageDetail(r, db.findBy("packages", "_textbox", "1")));
		get("frameset", r -> wrap("frameSets", clean(db.where("packages", p -> hasMaterials(p, "frame")))));
		get("pasterset", r -> wrap("pasterSets", clean(db.where("packages", p -> hasMaterials(p, "paster")))));
		get("framelist", r -> wrap("frames", clean(db.where("materials", m -> "frame".equals(str(m, "type")) && num(m, "frameSetId") == r.l("set_id")))));
		get("pasterlist", r -> wrap("pasters", clean(db.where("materials", m -> "paster".equals(str(m, "type")) && num(m, "frameSetId") == r.l("set_id")))));
		get("frameinfo", r -> {
			List<Long> ids = r.ids("ids");
			return wrap("materials", clean(db.where("materials", m -> ids.contains(id(m)))));
		});

		userOnly.addAll(Arrays.asList("historyclean", "create", "createpost", "del", "like", "unlike", "postup", "postupcancel",
				"complain", "expget", "comment", "commentdel", "commentup", "commentupcancel", "changename", "changeavatar",
				"devicerecord", "follow", "unfollow", "exptrans", "appstartsave", "tagbatchfollow", "blocktags",
				"shop_exchange", "gameplay", "unity_videowatch", "token"));
	}

	// ---- the entry points BackendServer calls ----

	/** The answer to one API call, or null for an unknown endpoint. */
	public JsonElement call(String endpoint, Map<String, String> params, String method) {
		Function<Req, JsonObject> h = routes.get(endpoint);
		if (h == null) return null;
		synchronized (db) {
			Req r = new Req(params, db.session(params.get("s")));
			boolean device = deviceToo.contains(endpoint) && params.getOrDefault("s", "").isEmpty();
			if (r.user == null && userOnly.contains(endpoint) && !device) return status(401, "Please log in first");
			return h.apply(r);
		}
	}

	/** Like Qiniu, a token is taken on its own policy: good until its deadline, whichever run of the stand-in issued it. */
	public boolean isUploadToken(String token) {
		String[] parts = String.valueOf(token).split(":");
		// Only the fixed access-key name and the policy's deadline are checked in this stub; the
		// middle part is never compared with anything, unlike Qiniu, whose server accepts a token
		// only when that part is the HMAC-SHA1 signature of the encoded policy under the matching
		// secret key.
		if (parts.length != 3 || !"standin-ak".equals(parts[0])) return false;
		try {
			JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8)).getAsJsonObject();
			return policy.get("deadline").getAsLong() > System.currentTimeMillis() / 1000;
		} catch (RuntimeException e) {
			return false;
		}
	}

	public String webPage(String path, Map<String, String> params) {
		synchronized (db) {
			String page = params.getOrDefault("page", path.replaceFirst(".*/", "").replace(".php", ""));
			StringBuilder body = new StringBuilder();
			JsonObject u = db.session(params.get("s"));
			if ("task".equals(page)) {
				body.append(u == null ? "<p>Log in to see your tasks.</p>"
						: "<p>" + esc(str(u, "displayName")) + ": level " + num(u.getAsJsonObject("level"), "level") + ", experience " + num(u, "exp")
						+ "/" + num(u.getAsJsonObject("level"), "nextExp") + ", coins " + num(u, "coin") + ".</p><p>Share a post: +5 experience.</p>");
			} else if ("post_master".equals(page)) {
				JsonObject p = db.find("posts", parseLong(params.get("post_id")));
				JsonObject a = p == null ? null : db.find("users", num(p, "authorId"));
				body.append(a == null ? "<p>No such post.</p>" : "<p>Posted by " + esc(str(a, "displayName")) + ", level " + num(a.getAsJsonObject("level"), "level") + ".</p>");
			} else if ("coin_help".equals(page)) {
				body.append("<p>Coins come from levelling up and from reward videos. Spend them in the coin shop.</p>");
			} else {
				body.append("<p>Help page: ").append(esc(page)).append(".</p>");
			}
			return "<html><head><title>" + esc(page) + "</title></head><body><h1>" + esc(page) + "</h1>" + body + "</body></html>";
		}
	}

	/** The web page of a post (post.url, shareUrl) or a tag (topicShareUrl). */
	public String page(String path) {
		synchronized (db) {
			long id = parseLong(path.replaceAll("\\D+", ""));
			if (path.startsWith("/tag/")) {
				JsonObject t = db.find("tags", id);
				if (t == null) return "<html><body><h1>Not found</h1></body></html>";
				StringBuilder html = new StringBuilder("<html><body><h1>").append(esc(str(t, "name"))).append("</h1><p>").append(esc(str(t, "desc"))).append("</p><ul>");
				for (JsonObject p : Store.byIdDesc(db.where("posts", p -> num(p, "tagId") == id)))
					html.append("<li><a href=\"").append(WEB).append("post/").append(id(p)).append("\">").append(esc(str(p, "title"))).append("</a></li>");
				return html.append("</ul></body></html>").toString();
			}
			JsonObject p = db.find("posts", id);
			if (p == null) return "<html><body><h1>Not found</h1></body></html>";
			StringBuilder html = new StringBuilder("<html><head><title>").append(esc(str(p, "title"))).append("</title></head><body><h1>")
					.append(esc(str(p, "title"))).append("</h1><p>").append(esc(str(p, "content").isEmpty() ? str(p, "excerpt") : str(p, "content"))).append("</p>");
			for (JsonElement img : images(p)) html.append("<img src=\"").append(img.getAsString()).append("\"/>");
			return html.append("</body></html>").toString();
		}
	}

	// ---- route helpers ----

	private void get(String name, Function<Req, JsonObject> h) {
		routes.put(name, h);
	}

	private void post(String name, Function<Req, JsonObject> h) {
		routes.put(name, h);
	}

	private void feed(String name, Function<Req, Predicate<JsonObject>> filter) {
		get(name, r -> {
			Predicate<JsonObject> f = filter.apply(r);
			List<JsonObject> rows = Store.byIdDesc(db.where("posts", p -> f.test(p) && !blocked(r, p)));
			String append = r.l("tail_id") > 0 ? "append" : r.l("head_id") > 0 ? "prepend" : "flush";
			return posts(r, Store.cursor(rows, r.l("head_id"), r.l("tail_id"), FEED_SIZE), append);
		});
	}

	/** A relation write and its undo: like/unlike, postup/postupcancel, commentup/commentupcancel. */
	private void toggle(String on, String off, String kind, String table, String param, String onMsg, String offMsg) {
		post(on, r -> {
			if (db.find(table, r.l(param)) == null) return fail("It no longer exists");
			if (!db.rel(kind + ":" + r.uid()).add(r.l(param))) return fail("Already done");
			JsonObject target = db.find(table, r.l(param));
			long owner = table.equals("posts") ? num(target, "authorId") : num(target, "userId");
			message(owner, r.uid(), kind.equals("like") ? "like" : kind.equals("postup") ? "post_up" : "comment_up", onMsg,
					table.equals("posts") ? r.l(param) : num(target, "postId"), table.equals("comments") ? r.l(param) : 0);
			return kind.endsWith("up") ? coinResult(true, onMsg) : ok(onMsg);
		});
		post(off, r -> db.rel(kind + ":" + r.uid()).remove(r.l(param)) ? ok(offMsg) : fail("Nothing to undo"));
	}

	private JsonObject follow(Req r, boolean on) {
		String type = r.s("type");
		long id = r.l("id");
		String kind;
		if (type.equals("user")) {
			if (db.find("users", id) == null || id == r.uid()) return fail("You can't follow this user");
			kind = "follow_user";
		} else if (type.equals("tag") || type.equals("zhiding")) {
			if (db.find("tags", id) == null) return fail("No such topic");
			kind = type.equals("tag") ? "follow_tag" : "zhiding";
		} else if (type.equals("push")) {
			kind = "push";
		} else {
			return fail("Unknown follow type");
		}
		Set<Long> set = db.rel(kind + ":" + r.uid());
		if (on ? !set.add(id) : !set.remove(id)) return fail(on ? "Already following" : "Not following");
		if (on && kind.equals("follow_user")) message(id, r.uid(), "follow", "started following you", 0, 0);
		return ok(on ? "Following" : "Unfollowed");
	}

	private JsonObject followTags(Req r, String msg) {
		List<Long> ids = r.ids("tags");
		ids.removeIf(id -> db.find("tags", id) == null);
		if (ids.isEmpty()) return fail("Pick at least one topic");
		db.rel("follow_tag:" + r.uid()).addAll(ids);
		return ok(msg);
	}

	private Predicate<JsonObject> home(Req r) {
		Set<Long> tags = db.rel("follow_tag:" + r.uid()), users = db.rel("follow_user:" + r.uid());
		if (tags.isEmpty() && users.isEmpty()) return p -> true;
		return p -> tags.contains(num(p, "tagId")) || users.contains(num(p, "authorId"));
	}

	private static boolean inTag(Req r, JsonObject p) {
		return r.l("tag_id") <= 0 || num(p, "tagId") == r.l("tag_id");
	}

	private boolean blocked(Req r, JsonObject p) {
		return db.has("block_tag", r.uid(), num(p, "tagId"));
	}

	/**
	 * Recommendations per device: new=1 gives the newest posts this device has not been served yet
	 * (or, when all were served, the newest page again); new=0 gives the next ones not served yet
	 * (list_count counts the app's rows, topic heads included, so it is no post offset). The
	 * built-in tab -101 ("视频") holds the video posts.
	 */
	private List<JsonObject> recommend(Req r, String name) {
		long tagId = r.l("tag_id");
		Predicate<JsonObject> f = name.equals("recommendfollow") ? home(r) : tagId == -101 ? p -> "video".equals(str(p, "type")) : p -> true;
		List<JsonObject> rows = Store.byIdDesc(db.where("posts", p -> (tagId <= 0 || num(p, "tagId") == tagId) && f.test(p) && !blocked(r, p)));
		Set<Long> served = servedToDevice.computeIfAbsent(name + "|" + r.s("device_code") + "|" + tagId, k -> new HashSet<>());
		List<JsonObject> out;
		if (r.l("new") == 1) {
			out = rows.stream().filter(p -> !served.contains(id(p))).limit(FEED_SIZE).collect(Collectors.toList());
			if (out.isEmpty()) out = Store.page(rows, 1, FEED_SIZE);
		} else {
			out = rows.stream().filter(p -> !served.contains(id(p))).limit(FEED_SIZE).collect(Collectors.toList());
		}
		out.forEach(p -> served.add(id(p)));
		return out;
	}

	private static String recommendMode(Req r) {
		return r.l("new") == 1 ? (r.l("list_count") > 0 ? "prepend" : "flush") : "append";
	}

	private static boolean inCategory(Req r, JsonObject o) {
		return r.s("type").isEmpty() || Arrays.asList(str(o, "_category").split(",")).contains(r.s("type"));
	}

	static JsonObject level(long level) {
		JsonObject l = new JsonObject();
		l.addProperty("level", level);
		l.addProperty("levelLimit", 1);
		l.addProperty("nextExp", level * 100);
		return l;
	}

	static JsonObject obj(String key, String value) {
		JsonObject o = new JsonObject();
		o.addProperty(key, value);
		return o;
	}

	private List<JsonObject> hot(List<JsonObject> tags) {
		List<JsonObject> out = new ArrayList<>(tags);
		out.sort(Comparator.comparingLong((JsonObject t) -> db.owners("follow_tag", id(t)).size() + num(t, "_hot")).reversed());
		return out;
	}

	private List<JsonObject> tagsById(Set<Long> ids) {
		List<JsonObject> out = new ArrayList<>();
		for (long id : ids) if (db.find("tags", id) != null) out.add(db.find("tags", id));
		return out;
	}

	private JsonObject newPost(Req r, JsonObject activity) {
		JsonObject p = new JsonObject();
		p.addProperty("authorId", r.uid());
		p.addProperty("tagId", activity == null ? 0 : num(activity, "_tag"));
		p.addProperty("date", date(db.tick()));
		p.addProperty("readCnt", 0);
		if (activity != null) p.addProperty("_activity", id(activity));
		p.addProperty("_original", 1);
		return db.insert("posts", p);
	}

	private static void setImage(JsonObject p, String url, int w, int h) {
		p.addProperty("image", url);
		p.addProperty("imageWidth", w);
		p.addProperty("imageHeight", h);
	}

	private void message(long to, long from, String type, String content, long postId, long commentId) {
		if (to == from || to == 0) return;
		JsonObject m = new JsonObject();
		m.addProperty("type", type);
		m.addProperty("content", content);
		m.addProperty("commentId", commentId);
		m.addProperty("createTime", date(db.tick()));
		m.addProperty("_to", to);
		m.addProperty("_from", from);
		m.addProperty("_post", postId);
		db.insert("messages", m);
	}

	private static boolean matches(JsonObject o, String q, String... fields) {
		for (String f : fields) if (str(o, f).toLowerCase(Locale.ROOT).contains(q)) return true;
		return false;
	}

	private boolean hasMaterials(JsonObject pkg, String type) {
		return !db.where("materials", m -> type.equals(str(m, "type")) && num(m, "frameSetId") == id(pkg)).isEmpty();
	}

	private JsonObject packageDetail(Req r, JsonObject pkg) {
		if (pkg == null) return fail("No such material package");
		JsonObject materials = new JsonObject();
		materials.add("frames", clean(db.where("materials", m -> "frame".equals(str(m, "type")) && num(m, "frameSetId") == id(pkg))));
		materials.add("pasters", clean(db.where("materials", m -> "paster".equals(str(m, "type")) && num(m, "frameSetId") == id(pkg))));
		JsonObject data = new JsonObject();
		data.add("materialPackage", clean(pkg));
		data.add("packageInfo", clean(pkg));
		data.add("md5", pkg.get("md5"));
		data.add("materials", materials);
		return wrap("data", data);
	}

	// ---- shapes ----

	/** A post as the app's Post model reads it: stored fields plus author, tag, counts and the viewer's state. */
	private JsonObject post(Req r, JsonObject p) {
		JsonObject o = clean(p);
		long id = id(p);
		JsonObject a = db.find("users", num(p, "authorId")), t = db.find("tags", num(p, "tagId"));
		o.addProperty("authorName", a == null ? "" : str(a, "displayName"));
		o.addProperty("authorAvatar", a == null ? "" : str(a, "avatar"));
		o.addProperty("authorLevel", a == null ? 0 : num(a.getAsJsonObject("level"), "level"));
		if (a != null) o.add("user", user(r, a));
		if (t != null) {
			o.add("tagCover", t.get("cover"));
			o.add("topicAttach", topic(r, t));
		}
		o.addProperty("canShare", 1);
		o.addProperty("tagName", t == null ? "" : str(t, "name"));
		o.addProperty("tagFollow", db.has("follow_tag", r.uid(), num(p, "tagId")) ? 1 : 0);
		o.addProperty("likeCnt", num(p, "_likes") + db.owners("like", id).size());
		o.addProperty("liked", db.has("like", r.uid(), id) ? 1 : 0);
		o.addProperty("upCnt", db.owners("postup", id).size());
		o.addProperty("isUp", db.has("postup", r.uid(), id) ? 1 : 0);
		o.addProperty("commentCnt", db.where("comments", c -> num(c, "postId") == id).size());
		// the app appends "&isnight=<0/1>" to post.url, so the page address carries a query already
		o.addProperty("url", WEB + "post/" + id + "?from=app");
		o.addProperty("shareUrl", WEB + "post/" + id);
		for (String k : new String[]{"image4X3", "image2X1", "imageSmall", "imageMedium"})
			if (!o.has(k) && o.has("image")) o.add(k, o.get("image"));
		JsonObject activity = db.find("activities", num(p, "_activity"));
		if (activity != null) o.add("active", actives(List.of(activity)).get(0));
		if (images(p).size() > 1 || str(p, "type").startsWith("tiezi")) {
			JsonObject meta = o.has("metaExtra") ? o.getAsJsonObject("metaExtra") : new JsonObject();
			meta.add("images", images(p));
			o.add("metaExtra", meta);
		}
		return o;
	}

	private static JsonArray images(JsonObject p) {
		JsonArray out = p.has("_images") ? p.getAsJsonArray("_images").deepCopy() : new JsonArray();
		if (out.size() == 0 && p.has("image")) out.add(p.get("image"));
		return out;
	}

	private JsonArray postList(Req r, List<JsonObject> rows) {
		JsonArray a = new JsonArray();
		for (JsonObject p : rows) a.add(post(r, p));
		return a;
	}

	/** PostsResult: the page under data.posts; append says how it joins the list shown (flush, prepend, append). */
	private JsonObject posts(Req r, List<JsonObject> rows, String append) {
		JsonObject data = new JsonObject();
		data.add("posts", postList(r, rows));
		data.addProperty("append", append);
		data.addProperty("cursor", rows.isEmpty() ? "" : String.valueOf(id(rows.get(rows.size() - 1))));
		return wrap("data", data);
	}

	private long upCount(JsonObject c) {
		return num(c, "_up") + db.owners("commentup", id(c)).size();
	}

	private JsonObject comments(Req r, List<JsonObject> rows) {
		JsonArray a = new JsonArray();
		for (JsonObject c : rows) {
			JsonObject o = clean(c);
			JsonObject u = db.find("users", num(c, "userId"));
			o.addProperty("authorId", num(c, "userId"));
			o.addProperty("authorName", u == null ? "" : str(u, "displayName"));
			o.addProperty("authorAtatar", u == null ? "" : str(u, "avatar"));
			o.addProperty("authorlevel", u == null ? 0 : num(u.getAsJsonObject("level"), "level"));
			o.addProperty("floor", db.where("comments", x -> num(x, "postId") == num(c, "postId") && id(x) <= id(c)).size());
			if (u != null) o.add("user", user(r, u));
			o.addProperty("upCnt", upCount(c));
			o.addProperty("isUp", db.has("commentup", r.uid(), id(c)) ? 1 : 0);
			JsonObject to = db.find("comments", num(c, "_replyTo"));
			if (to != null) {
				JsonObject tu = db.find("users", num(to, "userId"));
				o.addProperty("replyToUid", num(to, "userId"));
				o.addProperty("replyToName", tu == null ? "" : str(tu, "displayName"));
				o.addProperty("replyToContent", str(to, "content"));
			}
			a.add(o);
		}
		return wrap("comments", a);
	}

	private JsonObject user(Req r, JsonObject u) {
		if (u == null) return null;
		JsonObject o = clean(u);
		long id = id(u);
		o.addProperty("fansCnt", db.owners("follow_user", id).size());
		o.addProperty("followUserCnt", db.rel("follow_user:" + id).size());
		o.addProperty("followTagCnt", db.rel("follow_tag:" + id).size());
		o.addProperty("followCnt", db.rel("follow_user:" + id).size() + db.rel("follow_tag:" + id).size());
		o.addProperty("likeCnt", db.rel("like:" + id).size());
		o.addProperty("postCnt", db.where("posts", p -> num(p, "authorId") == id).size());
		o.addProperty("following", db.has("follow_user", r.uid(), id) ? 1 : 0);
		return o;
	}

	private JsonArray userList(Req r, List<JsonObject> rows) {
		JsonArray a = new JsonArray();
		for (JsonObject u : rows) a.add(user(r, u));
		return a;
	}

	private JsonObject users(Req r, List<Long> ids) {
		List<JsonObject> rows = new ArrayList<>();
		for (long id : ids) if (db.find("users", id) != null) rows.add(db.find("users", id));
		return wrap("users", userList(r, Store.page(rows, r.i("page", 1), r.i("count", 20))));
	}

	private JsonObject topic(Req r, JsonObject t) {
		if (t == null) return null;
		JsonObject o = clean(t);
		long id = id(t);
		o.addProperty("followCnt", db.owners("follow_tag", id).size() + num(t, "_hot"));
		o.addProperty("following", db.has("follow_tag", r.uid(), id) ? 1 : 0);
		o.addProperty("count", db.where("posts", p -> num(p, "tagId") == id).size());
		o.addProperty("canShare", 1);
		o.addProperty("topicShareUrl", WEB + "tag/" + id);
		o.addProperty("push", db.has("push", r.uid(), id) ? 1 : 0);
		o.addProperty("zhiding", db.has("zhiding", r.uid(), id) ? 1 : 0);
		return o;
	}

	private JsonArray topicList(Req r, List<JsonObject> rows) {
		JsonArray a = new JsonArray();
		for (JsonObject t : rows) a.add(topic(r, t));
		return a;
	}

	private JsonObject topics(Req r, List<JsonObject> rows) {
		return wrap("topics", topicList(r, rows));
	}

	private JsonObject topicResult(Req r, JsonObject t) {
		return t == null ? fail("No such topic") : wrap("topic", topic(r, t));
	}

	/** Tag references (TagsResult): tagId and tagName. */
	private static JsonArray tagRefs(List<JsonObject> tags) {
		JsonArray a = new JsonArray();
		for (JsonObject t : tags) {
			JsonObject o = new JsonObject();
			o.addProperty("tagId", id(t));
			o.addProperty("tagName", str(t, "name"));
			a.add(o);
		}
		return a;
	}

	private JsonArray actives(List<JsonObject> rows) {
		JsonArray a = new JsonArray();
		for (JsonObject act : rows) {
			JsonObject o = clean(act);
			o.addProperty("postsnum", db.where("posts", p -> num(p, "_activity") == id(act)).size());
			a.add(o);
		}
		return a;
	}

	// ---- result envelopes ----

	/** A copy without the store's own "_" fields. */
	static JsonObject clean(JsonObject o) {
		JsonObject c = new JsonObject();
		for (Map.Entry<String, JsonElement> e : o.entrySet()) if (!e.getKey().startsWith("_")) c.add(e.getKey(), e.getValue().deepCopy());
		return c;
	}

	static JsonArray clean(List<JsonObject> rows) {
		return array(rows.stream().map(Api::clean).collect(Collectors.toList()));
	}

	/** The BooleanResult fields every answer carries: respCode 0 is success, anything else a refusal. */
	static JsonObject status(int respCode, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("respCode", respCode);
		o.addProperty("message", message);
		return o;
	}

	static JsonObject ok(String message) {
		return status(0, message);
	}

	static JsonObject fail(String message) {
		return status(1, message);
	}

	/** VideoCoinResult: a BooleanResult with data.tip describing the award. */
	static JsonObject coinResult(boolean success, String message) {
		JsonObject o = success ? ok(message) : fail(message), tip = new JsonObject(), data = new JsonObject();
		tip.addProperty("message", message);
		tip.addProperty("detail", success ? "+5 coins" : "");
		data.add("tip", tip);
		o.add("data", data);
		return o;
	}

	static JsonObject wrap(String key, JsonElement value) {
		JsonObject o = ok("");
		o.add(key, value);
		return o;
	}

	static JsonObject data(String key, JsonElement value) {
		JsonObject d = new JsonObject();
		d.add(key, value);
		return wrap("data", d);
	}

	static String date(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(millis));
	}

	private String day() {
		return date(System.currentTimeMillis()).substring(0, 10);
	}

	private static long parseLong(String s) {
		try {
			return Long.parseLong(s);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
