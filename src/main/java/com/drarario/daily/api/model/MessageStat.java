package com.drarario.daily.api.model;

import java.io.Serializable;

/**
 * Unread messages: their count and the avatar of the latest sender.
 */
public class MessageStat implements Serializable {

	private static final long serialVersionUID = 1L;

	public int count;
	public String userAvatar;
}
