package com.drarario.daily.api.model;

/**
 * Combined search: matching topics and users.
 */
public class SearchResult {

	public Search search;

	public static class Search {
		public Topics topics;
		public Users users;
	}

	/** Topics first, then users. */
	public Objects getItems() {
		Objects items = new Objects();
		if (search != null) {
			if (search.topics != null) {
				items.addAll(search.topics);
			}
			if (search.users != null) {
				items.addAll(search.users);
			}
		}
		return items;
	}
}
