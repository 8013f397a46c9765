/*
 * A list of feed modules; the subclass carries InsertTransform as the element type for Gson.
 */
package com.drarario.daily.api.model;

import java.util.ArrayList;

public class InsertTransforms extends ArrayList<InsertTransform> {

	private static final long serialVersionUID = 1L;
}
