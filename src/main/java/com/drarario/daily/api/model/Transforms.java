/*
 * A plain ArrayList of Transform with no added behaviour.
 */
package com.drarario.daily.api.model;

import java.util.ArrayList;

public class Transforms extends ArrayList<Transform> {

	private static final long serialVersionUID = 1L;
}
