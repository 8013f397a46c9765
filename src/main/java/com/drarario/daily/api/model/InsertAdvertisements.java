/*
 * A list of feed adverts; the subclass carries InsertAdvertisement as the element type for Gson.
 */
package com.drarario.daily.api.model;

import java.util.ArrayList;

public class InsertAdvertisements extends ArrayList<InsertAdvertisement> {

	private static final long serialVersionUID = 1L;
}
