/*
 * A list of frames; the subclass carries Frame as the element type for Gson.
 */
package com.drarario.daily.api.model;

import java.util.ArrayList;

public class Frames extends ArrayList<Frame> {

	private static final long serialVersionUID = 1L;
}
