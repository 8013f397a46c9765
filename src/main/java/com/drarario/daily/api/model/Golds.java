/*
 * A list of coin items; the subclass carries Gold as the element type for Gson.
 */
package com.drarario.daily.api.model;

import java.util.ArrayList;

public class Golds extends ArrayList<Gold> {

	private static final long serialVersionUID = 1L;
}
