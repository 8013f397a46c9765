/*
 * A plain ArrayList of PostMeta with no added behaviour.
 */
package com.drarario.daily.api.model;

import java.util.ArrayList;

public class PostMetas extends ArrayList<PostMeta> {

	private static final long serialVersionUID = 1L;
}
