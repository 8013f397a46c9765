/*
 * A plain ArrayList of Paster with no added behaviour or fields.
 */
package com.drarario.daily.api.model;

import java.util.ArrayList;

public class Pasters extends ArrayList<Paster> {

	private static final long serialVersionUID = 1L;
}
