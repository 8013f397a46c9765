/*
 * A plain ArrayList of User with no added behaviour.
 */
package com.drarario.daily.api.model;

import java.util.ArrayList;

public class Users extends ArrayList<User> {

	private static final long serialVersionUID = 1L;
}
