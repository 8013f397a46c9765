// Stand-in for the app's backend (which can't be had): the in-memory store behind BackendServer.
// Tables of JSON records seeded from backend/seed.json, relations (likes, follows, ...) as id sets,
// session tokens, and the paging styles the app's endpoints use.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

public class Store {

	final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
	final JsonObject config;
	private final Map<String, Set<Long>> relations = new HashMap<>();
	private final Map<String, Long> sessions = new HashMap<>();
	private final Map<String, Long> nextIds = new HashMap<>();
	long now = 1700000000000L;

	public Store() {
		JsonObject seed;
		try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8)) {
			seed = JsonParser.parseReader(r).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException("backend/seed.json not readable", e);
		}
		config = seed.has("config") ? seed.getAsJsonObject("config") : new JsonObject();
		for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
			if (e.getKey().equals("config") || e.getKey().equals("relations") || !e.getValue().isJsonArray()) continue;
			List<JsonObject> rows = table(e.getKey());
			for (JsonElement row : e.getValue().getAsJsonArray()) rows.add(row.getAsJsonObject());
		}
		// "relations": {"like:1": [3,4], "follow_user:1": [2], ...}
		if (seed.has("relations"))
			for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("relations").entrySet())
				for (JsonElement id : e.getValue().getAsJsonArray()) rel(e.getKey()).add(id.getAsLong());
		// "sessions": fixed tokens for seeded users, so a run can start logged in
		if (config.has("sessions"))
			for (Map.Entry<String, JsonElement> e : config.getAsJsonObject("sessions").entrySet())
				sessions.put(e.getKey(), e.getValue().getAsLong());
	}

	// ---- tables ----

	public List<JsonObject> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	public JsonObject find(String table, long id) {
		for (JsonObject o : table(table)) if (id(o) == id) return o;
		return null;
	}

	public JsonObject findBy(String table, String field, String value) {
		for (JsonObject o : table(table)) if (o.has(field) && o.get(field).getAsString().equals(value)) return o;
		return null;
	}

	public List<JsonObject> where(String table, Predicate<JsonObject> p) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : table(table)) if (p.test(o)) out.add(o);
		return out;
	}

	/** Adds the record with the next free id and returns it. */
	public JsonObject insert(String table, JsonObject o) {
		long next = nextIds.computeIfAbsent(table, k -> table(k).stream().mapToLong(Store::id).max().orElse(0)) + 1;
		nextIds.put(table, next);
		o.addProperty("id", next);
		table(table).add(o);
		return o;
	}

	public boolean delete(String table, long id) {
		return table(table).removeIf(o -> id(o) == id);
	}

	public long tick() {
		return now += 60000;
	}

	public static long id(JsonObject o) {
		return num(o, "id");
	}

	public static long num(JsonObject o, String field) {
		JsonElement e = o.get(field);
		if (e == null || e.isJsonNull()) return 0;
		try {
			return e.getAsLong();
		} catch (RuntimeException ex) {
			return 0;
		}
	}

	public static String str(JsonObject o, String field) {
		JsonElement e = o.get(field);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	// ---- relations: "kind:ownerId" -> ids, kept in insertion order ----

	public Set<Long> rel(String key) {
		return relations.computeIfAbsent(key, k -> new LinkedHashSet<>());
	}

	public boolean has(String kind, long owner, long id) {
		return rel(kind + ":" + owner).contains(id);
	}

	/** Owners whose kind-set holds id (e.g. users who liked a post). */
	public List<Long> owners(String kind, long id) {
		List<Long> out = new ArrayList<>();
		for (Map.Entry<String, Set<Long>> e : relations.entrySet())
			if (e.getKey().startsWith(kind + ":") && e.getValue().contains(id))
				out.add(Long.parseLong(e.getKey().substring(kind.length() + 1)));
		return out;
	}

	// ---- sessions ----

	public String newSession(long uid) {
		String token = "s" + UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, uid);
		return token;
	}

	/** The user behind a session token, or null for an empty or unknown token. */
	public JsonObject session(String token) {
		Long uid = token == null || token.isEmpty() ? null : sessions.get(token);
		return uid == null ? null : find("users", uid);
	}

	// ---- paging ----

	/** Newest first. */
	public static List<JsonObject> byIdDesc(List<JsonObject> rows) {
		List<JsonObject> out = new ArrayList<>(rows);
		out.sort(Comparator.comparingLong(Store::id).reversed());
		return out;
	}

	/**
	 * Cursor paging over rows sorted newest first: tail_id > 0 returns the rows older than it,
	 * head_id > 0 the rows newer than it (a refresh), otherwise the newest page.
	 */
	public static List<JsonObject> cursor(List<JsonObject> newestFirst, long headId, long tailId, int size) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : newestFirst) {
			long id = id(o);
			if (tailId > 0 ? id < tailId : headId <= 0 || id > headId) out.add(o);
			if (out.size() == size) break;
		}
		return out;
	}

	/** Page paging, 1-based. */
	public static <T> List<T> page(List<T> rows, int page, int count) {
		int from = Math.max(0, (Math.max(page, 1) - 1) * count);
		return from >= rows.size() ? new ArrayList<>() : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + count)));
	}

	public static JsonArray array(List<? extends JsonElement> rows) {
		JsonArray a = new JsonArray();
		for (JsonElement e : rows) a.add(e);
		return a;
	}
}
