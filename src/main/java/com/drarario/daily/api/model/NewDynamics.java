/*
 * A list of news items; the subclass carries NewDynamic as the element type for Gson.
 */
package com.drarario.daily.api.model;

import java.util.ArrayList;

public class NewDynamics extends ArrayList<NewDynamic> {

	private static final long serialVersionUID = 1L;
}
