// Stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 that the app
// reaches through the JVM proxy settings (http.proxyHost/http.proxyPort), so it answers by host and
// path: the API at www.app.example/api/<endpoint>, its web pages under /api/webview, the image host
// (generated solid-colour PNGs, uploaded files, ?imageInfo) and the Qiniu upload hosts.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

	public static final String API_HOST = "www.app.example";
	public static final String IMAGE_HOST = "images.example";

	private static HttpServer server;
	private static Api api;
	private static Store store;

	/** Starts the stand-in on 127.0.0.1 with a free port (or the given one) and returns the port. */
	public static synchronized int start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		store = new Store();
		api = new Api(store);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", BackendServer::handle);
		server.setExecutor(Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "backend-stand-in");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return server.getAddress().getPort();
	}

	public static int start() throws IOException {
		return start(0);
	}

	/** Starts on a free port and points the JVM's HTTP proxy at it, as tests and the start do. */
	public static int startAsProxy() throws IOException {
		int port = start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}

	/** What the running stand-in holds, for tests that check what the app wrote without an endpoint to read it back. */
	public static Store store() {
		return store;
	}

	public static synchronized void stop() {
		if (server != null) server.stop(0);
		server = null;
		api = null;
	}

	public static void main(String[] args) throws IOException {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("backend stand-in on 127.0.0.1:" + port
				+ " (e.g. curl -x 127.0.0.1:" + port + " http://" + API_HOST + "/api/homeposts)");
	}

	// ---- dispatch by host ----

	private static void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host"));
			host = host.replaceFirst(":\\d+$", "").toLowerCase();
			String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> params = form(uri.getRawQuery());
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("application/x-www-form-urlencoded")) params.putAll(form(new String(body, StandardCharsets.UTF_8)));

			if (host.endsWith("qiniup.com") || host.endsWith("qbox.me") || host.endsWith("qiniu.com")) {
				qiniu(ex, path, params, type, body);
			} else if (host.equals(IMAGE_HOST) || path.matches("(?i).*\\.(png|jpe?g|gif|ico|webp)$")) {
				image(ex, path, uri.getRawQuery());
			} else if ((host.equals(API_HOST) || host.equals("app.example")) && path.startsWith("/api/webview")) {
				html(ex, 200, api.webPage(path, params));
			} else if (host.equals(API_HOST) && path.startsWith("/api/")) {
				String endpoint = path.substring("/api/".length()).replaceAll("/+$", "");
				JsonElement out = api.call(endpoint, params, ex.getRequestMethod());
				if (out == null) json(ex, 404, error("unknown endpoint " + endpoint));
				else json(ex, 200, out);
			} else if (host.equals(API_HOST) && (path.startsWith("/post/") || path.startsWith("/tag/"))) {
				html(ex, 200, api.page(path));
			} else if (host.equals(API_HOST) || host.equals("demo.example") || host.equals("www.baidu.com") || host.equals("share.example")) {
				html(ex, 200, "<html><body><h1>" + host + "</h1><p>A placeholder page of the backend stand-in for " + path + ".</p></body></html>");
			} else {
				json(ex, 404, error("no such host or path: " + host + path));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			json(ex, 500, error(String.valueOf(e)));
		} finally {
			ex.close();
		}
	}

	static JsonObject error(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("error", message);
		return o;
	}

	static Map<String, String> form(String raw) {
		Map<String, String> out = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty()) return out;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return out;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	private static void json(HttpExchange ex, int status, JsonElement body) throws IOException {
		send(ex, status, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	private static void html(HttpExchange ex, int status, String page) throws IOException {
		send(ex, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	// ---- images: uploaded files by key, else a generated solid-colour PNG ----

	private static final Map<String, byte[]> uploads = new HashMap<>();
	private static final Pattern SIZE = Pattern.compile("(\\d{2,4})x(\\d{2,4})");

	private static void image(HttpExchange ex, String path, String query) throws IOException {
		String key = path.replaceFirst("^/", "");
		byte[] bytes;
		synchronized (uploads) {
			bytes = uploads.get(key);
		}
		if (bytes == null) bytes = png(key);
		if (query != null && query.startsWith("imageInfo")) {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
			if (img == null) {
				json(ex, 400, error("not an image: " + key));
				return;
			}
			JsonObject info = new JsonObject();
			// The format is guessed from the first byte only: 0x89 gives png, 'G' gives gif,
			// anything else jpeg. colorModel is always "rgb" here, where Qiniu's imageInfo reports
			// the image's real colour model.
			info.addProperty("format", bytes[0] == (byte) 0x89 ? "png" : bytes[0] == 'G' ? "gif" : "jpeg");
			info.addProperty("width", img.getWidth());
			info.addProperty("height", img.getHeight());
			info.addProperty("colorModel", "rgb");
			json(ex, 200, info);
			return;
		}
		send(ex, 200, bytes[0] == (byte) 0x89 ? "image/png" : "image/jpeg", bytes);
	}

	/** A solid PNG whose colour comes from the name and whose size from a "WxH" in it (else 320x240). */
	static byte[] png(String name) throws IOException {
		Matcher m = SIZE.matcher(name);
		int w = 320, h = 240;
		if (m.find()) {
			w = Integer.parseInt(m.group(1));
			h = Integer.parseInt(m.group(2));
		}
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
		for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- Qiniu: zone query and form upload (the token must be one the API's "token" endpoint issued) ----

	private static void qiniu(HttpExchange ex, String path, Map<String, String> params, String type, byte[] body) throws IOException {
		// Any zone query gets the same answer for every tag: upload.qiniup.com with a ttl of
		// 86400, whatever access key or bucket it names. Real Qiniu answers with the upload hosts
		// of the bucket's own region.
		if (path.startsWith("/v2/query") || path.startsWith("/v4/query")) {
			JsonObject up = new JsonObject();
			for (String tag : new String[]{"acc", "src", "old_acc", "old_src"}) {
				JsonObject t = new JsonObject();
				JsonArray main = new JsonArray();
				main.add("upload.qiniup.com");
				t.add("main", main);
				t.addProperty("info", "stand-in");
				up.add(tag, t);
			}
			JsonObject zone = new JsonObject();
			zone.addProperty("ttl", 86400);
			zone.add("up", up);
			json(ex, 200, zone);
			return;
		}
		if (!"POST".equals(ex.getRequestMethod()) || !type.startsWith("multipart/form-data")) {
			json(ex, 404, error("no such upload path " + path));
			return;
		}
		Map<String, byte[]> parts = multipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
		String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
		if (!api.isUploadToken(token)) {
			json(ex, 401, error("bad token"));
			return;
		}
		byte[] file = parts.get("file");
		if (file == null || file.length == 0) {
			json(ex, 400, error("file is empty"));
			return;
		}
		// This hash is the URL-safe Base64, without padding, of the hex of Arrays.hashCode(file).
		// It is not Qiniu's SHA-1-based etag, so it cannot be checked against one computed
		// locally.
		String hash = Base64.getUrlEncoder().withoutPadding().encodeToString(
				Integer.toHexString(java.util.Arrays.hashCode(file)).getBytes(StandardCharsets.UTF_8));
		String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : hash;
		synchronized (uploads) {
			// An upload to an existing key replaces the stored file without error. Qiniu's default
			// insert-only upload refuses an existing key unless the token's scope allows
			// overwriting.
			uploads.put(key, file);
		}
		JsonObject out = new JsonObject();
		out.addProperty("hash", hash);
		out.addProperty("key", key);
		json(ex, 200, out);
	}

	private static Map<String, byte[]> multipart(byte[] body, String boundary) {
		Map<String, byte[]> parts = new HashMap<>();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String sep = "--" + boundary;
		for (String part : text.split(Pattern.quote(sep))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) continue;
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, headerEnd));
			if (!name.find()) continue;
			String value = part.substring(headerEnd + 4);
			if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
			parts.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
		}
		return parts;
	}
}
