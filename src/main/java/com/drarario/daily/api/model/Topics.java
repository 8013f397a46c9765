/*
 * A plain ArrayList of Topic with no added behaviour.
 */
package com.drarario.daily.api.model;

import java.util.ArrayList;

public class Topics extends ArrayList<Topic> {

	private static final long serialVersionUID = 1L;
}
