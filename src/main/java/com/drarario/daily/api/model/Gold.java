package com.drarario.daily.api.model;

import java.io.Serializable;

/**
 * A coin shop item, or a line of the exchange history.
 */
public class Gold implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Items of this type are bought with coins. */
	public static final String TYPE = "coin";

	public String id;
	public String type;
	public String title;
	public String cover;
	public int coin;
	public int exchangeNum;
	public int available;
	/** Why the item can't be exchanged now. */
	public String message;
	public String time;

	public boolean isAvailable() {
		return available == 1;
	}
}
