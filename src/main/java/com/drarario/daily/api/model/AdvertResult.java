/*
 * Response wrapper: the splash advert arrives under the "advert" key.
 */
package com.drarario.daily.api.model;

public class AdvertResult {

	public Advert advert;
}
