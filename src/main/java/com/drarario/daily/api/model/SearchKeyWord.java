package com.drarario.daily.api.model;

import java.io.Serializable;

/**
 * A suggested keyword; matched parts come wrapped in <em>. htmlKeyword is made by the client.
 */
public class SearchKeyWord implements Serializable {

	private static final long serialVersionUID = 1L;

	public String keyword;
	public String htmlKeyword;
}
