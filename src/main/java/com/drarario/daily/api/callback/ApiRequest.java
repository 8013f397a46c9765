/*
 * parseNetworkResponse parses the body once on a Volley dispatcher thread and keeps any "popup"
 * object in a field. deliverResponse then hands the result, and after it the popup, to the
 * callback on the main thread. The result type is the runtime class of emptyResult. Every failure,
 * unreadable JSON included, goes to onErrorResponse.
 */
package com.drarario.daily.api.callback;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.drarario.daily.api.model.ErrorPopup;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

/**
 * A GET request whose JSON body is parsed with Gson into the class of the result object handed
 * in, and reported to the callback on the main thread.
 */
public class ApiRequest<T> extends Request<T> {

	/**
	 * One Gson instance is shared by every request.
	 */
	private static final Gson GSON = new Gson();

	/**
	 * Only its runtime class is used, as the type Gson builds, so it must not be null; a null
	 * fails on the first response.
	 */
	private final T emptyResult;
	private final ApiCallback<T> callback;
	/**
	 * Written while parsing and read at delivery. It stays null when the response has no popup or
	 * the callback is not a UserApiCallback.
	 */
	private ErrorPopup popup;

	public ApiRequest(String url, T emptyResult, ApiCallback<T> callback) {
		this(Method.GET, url, emptyResult, callback);
	}

	protected ApiRequest(int method, String url, T emptyResult, ApiCallback<T> callback) {
		// No Volley error listener is passed, because deliverError is overridden to send errors to
		// the callback instead.
		super(method, url, null);
		this.emptyResult = emptyResult;
		this.callback = callback;
		// Every call goes to the network; answers are never stored in the queue's disk cache.
		setShouldCache(false);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			JsonElement json = JsonParser.parseString(new String(response.data, StandardCharsets.UTF_8));
			// Only a UserApiCallback can take a popup, so other callbacks skip the lookup. This
			// check is also what makes the cast in deliverResponse hold.
			if (callback instanceof UserApiCallback && json.isJsonObject() && json.getAsJsonObject().has("popup")) {
				popup = GSON.fromJson(json.getAsJsonObject().get("popup"), ErrorPopup.class);
			}
			// For example, an emptyResult of new CommentsResult() makes Gson build a fresh
			// CommentsResult; fields missing from the JSON keep their defaults.
			T result = (T) GSON.fromJson(json, emptyResult.getClass());
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (JsonParseException e) {
			// JsonParseException covers both malformed text and a JSON shape that doesn't fit the
			// class; the resulting ParseError reaches the callback through deliverError.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		// The result handler runs first, so it has finished before onPopup is called.
		callback.onResponse(response);
		if (popup != null) {
			((UserApiCallback<T>) callback).onPopup(popup);
		}
	}

	@Override
	public void deliverError(VolleyError error) {
		callback.onErrorResponse(error);
	}
}
