/*
 * A list of materials; the subclass carries Material as the element type for Gson.
 */
package com.drarario.daily.api.model;

import java.util.ArrayList;

public class Materials extends ArrayList<Material> {

	private static final long serialVersionUID = 1L;
}
