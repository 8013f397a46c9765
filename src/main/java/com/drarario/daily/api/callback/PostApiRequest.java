package com.drarario.daily.api.callback;

import java.util.Map;

/**
 * A POST request sending its parameters as the form body; the answer is handled as in
 * ApiRequest.
 */
public class PostApiRequest<T> extends ApiRequest<T> {

	private final Map<String, String> params;

	public PostApiRequest(String url, Map<String, String> params, T emptyResult, ApiCallback<T> callback) {
		super(Method.POST, url, emptyResult, callback);
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}
}
