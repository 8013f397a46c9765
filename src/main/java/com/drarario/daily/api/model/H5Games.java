/*
 * A list of games; the subclass carries H5Game as the element type for Gson.
 */
package com.drarario.daily.api.model;

import java.util.ArrayList;

public class H5Games extends ArrayList<H5Game> {

	private static final long serialVersionUID = 1L;
}
