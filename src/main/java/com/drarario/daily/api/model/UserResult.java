/*
 * Holds one User in its user field and nothing else.
 */
package com.drarario.daily.api.model;

public class UserResult {

	public User user;
}
