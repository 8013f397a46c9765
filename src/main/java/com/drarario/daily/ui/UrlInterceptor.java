package com.drarario.daily.ui;

/**
 * Single-method interface, so an anonymous class can implement it.
 */
public interface UrlInterceptor {
	public boolean interceptUrl(final String url);
}
