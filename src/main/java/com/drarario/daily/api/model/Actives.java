/*
 * A list of contests; the subclass keeps Active as the element type for Gson.
 */
package com.drarario.daily.api.model;

import java.util.ArrayList;

public class Actives extends ArrayList<Active> {

	private static final long serialVersionUID = 1L;
}
