/*
 * A list of hot post groups; the subclass carries HotPostBox as the element type for Gson.
 */
package com.drarario.daily.api.model;

import java.util.ArrayList;

public class HotPostBoxes extends ArrayList<HotPostBox> {

	private static final long serialVersionUID = 1L;
}
