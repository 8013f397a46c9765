/*
 * A list of untyped items. Gson fills it with the plain JSON forms: maps for objects, lists,
 * strings, numbers and booleans.
 */
package com.drarario.daily.api.model;

import java.util.ArrayList;

public class Objects extends ArrayList<Object> {

	private static final long serialVersionUID = 1L;
}
