/*
 * A serializable list that holds only Resource materials.
 */
package com.drarario.daily.logic.camera.model;

import java.util.ArrayList;

public class Resources extends ArrayList<Resource> {

	private static final long serialVersionUID = 1L;
}
