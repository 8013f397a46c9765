/*
 * Holds a list of picture strings in one public field, which may be null.
 */
package com.drarario.daily.api.model;

import java.util.ArrayList;

public class PicturesResult {

	public ArrayList<String> pictures;
}
