/*
 * Parameters go into a map that keeps insertion order. Before the map is used, buildQueryUrl and
 * getParams add "from" unless the caller already set it. buildQueryUrl assembles a GET URL into
 * queryUrl, while getParams hands the map to a POST request. The caller builds the Request, passes
 * it to setRequest, and then calls send, which adds it to the shared queue.
 */
package com.drarario.daily.api.callback;

import com.android.volley.Request;
import com.drarario.daily.AppContextHolder;
import com.drarario.daily.api.ApiConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Collects the parameters of one call to http://<host>/api/<endpoint> in the order they are
 * added, builds the GET query URL or the POST form parameters, and queues the request. The
 * version given to the constructor goes out as the "from" parameter.
 */
public class ApiRequestBuilder<T> {

	private final String url;
	private final String version;
	/**
	 * Query order follows the order of addParam calls. Adding a key again replaces its value but
	 * keeps its first position.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	/**
	 * Keys whose values the caller has already URL-encoded; those values are appended as given so
	 * they are not encoded a second time.
	 */
	private final Set<String> encodedKeys = new HashSet<String>();
	/**
	 * Null until buildQueryUrl runs.
	 */
	private String queryUrl;
	/**
	 * Null until setRequest is called; send needs it set first.
	 */
	private Request<?> request;

	public ApiRequestBuilder(String endpoint, String version) {
		this(Request.Method.GET, endpoint, version);
	}

	public ApiRequestBuilder(int method, String endpoint, String version) {
		// The URL is fixed here from ApiConfig's host over plain http, and parameters never change
		// it.
		this.url = "http://" + ApiConfig.getHost() + "/api/" + endpoint;
		this.version = version;
	}

	public void addParam(String key, String value) {
		// A null value is sent as an empty one, so "key=" still appears in the query.
		params.put(key, value == null ? "" : value);
	}

	public void addParam(String key, long value) {
		params.put(key, String.valueOf(value));
	}

	public long getTimestamp() {
		// Seconds since the epoch, not milliseconds.
		return System.currentTimeMillis() / 1000;
	}

	public void markEncoded(String key) {
		encodedKeys.add(key);
	}

	public void prepareParams() {
		// A "from" added by the caller is kept; the version fills it in only when it is absent, so
		// repeated calls add nothing.
		if (!params.containsKey("from")) {
			addParam("from", version);
		}
	}

	public void buildQueryUrl() {
		prepareParams();
		StringBuilder query = new StringBuilder(url);
		// The first parameter gets '?' and every later one '&': adding a=1 and b=2 gives
		// url?a=1&b=2&from= followed by the version.
		char separator = '?';
		try {
			for (Map.Entry<String, String> param : params.entrySet()) {
				String value = param.getValue();
				// Keys are always encoded, values only when not marked. URLEncoder does form
				// encoding, so a space becomes '+'.
				query.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(encodedKeys.contains(param.getKey()) ? value : URLEncoder.encode(value, "UTF-8"));
				separator = '&';
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java runtime must support UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
		queryUrl = query.toString();
	}

	public String getQueryUrl() {
		return queryUrl;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Returns the live map, not a copy, so the caller's changes show up in the builder.
	 */
	public Map<String, String> getParams() {
		prepareParams();
		return params;
	}

	public void setRequest(Request<?> request) {
		this.request = request;
	}

	public void send() {
		// The shared queue is created from the app context on the first send.
		RequestQueueHolder.getInstance(AppContextHolder.getContext()).addRequest(request);
	}
}
