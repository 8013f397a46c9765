/*
 * A plain ArrayList of TagRedot with no added behaviour.
 */
package com.drarario.daily.api.model;

import java.util.ArrayList;

public class TagRedots extends ArrayList<TagRedot> {

	private static final long serialVersionUID = 1L;
}
