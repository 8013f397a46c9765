/*
 * A list of packages; the subclass carries MaterialPackage as the element type for Gson.
 */
package com.drarario.daily.api.model;

import java.util.ArrayList;

public class MaterialPackages extends ArrayList<MaterialPackage> {

	private static final long serialVersionUID = 1L;
}
