package com.drarario.daily.util;

import com.google.gson.Gson;

/**
 * Gson reading of model objects.
 */
public class JsonUtils {

	private static final Gson GSON = new Gson();

	/** Throws JsonSyntaxException when the text is not a clazz. */
	public static <T> T fromJson(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}
}
