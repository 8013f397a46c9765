/*
 * A plain ArrayList of Tag with no added behaviour.
 */
package com.drarario.daily.api.model;

import java.util.ArrayList;

public class Tags extends ArrayList<Tag> {

	private static final long serialVersionUID = 1L;
}
