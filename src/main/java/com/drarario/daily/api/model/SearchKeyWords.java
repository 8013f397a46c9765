/*
 * A plain ArrayList of SearchKeyWord with no added behaviour.
 */
package com.drarario.daily.api.model;

import java.util.ArrayList;

public class SearchKeyWords extends ArrayList<SearchKeyWord> {

	private static final long serialVersionUID = 1L;
}
