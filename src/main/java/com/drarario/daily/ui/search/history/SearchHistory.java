package com.drarario.daily.ui.search.history;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One searched keyword, a row of the SearchHistory table. The keyword is the key, so saving a
 * keyword again updates its row and time instead of adding one.
 */
@DatabaseTable(tableName = "SearchHistory")
public class SearchHistory {

	@DatabaseField(id = true, columnName = "keyword")
	public String keyword;

	@DatabaseField(columnName = "create_mills")
	public long timestamp;
}
