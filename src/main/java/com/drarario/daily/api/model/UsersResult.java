/*
 * Holds a Users list in one public field, which may be null.
 */
package com.drarario.daily.api.model;

public class UsersResult {

	public Users users;
}
