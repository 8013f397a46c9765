package com.drarario.daily.ui.search.history;

import java.util.ArrayList;

/**
 * The search history the search screen shows, newest first.
 */
public class SearchRecords extends ArrayList<SearchHistory> {

	private static final long serialVersionUID = -2954817361285907312L;
}
