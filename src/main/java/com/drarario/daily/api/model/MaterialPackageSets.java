/*
 * A list of package groups; the subclass carries MaterialPackageSet as the element type for Gson.
 */
package com.drarario.daily.api.model;

import java.util.ArrayList;

public class MaterialPackageSets extends ArrayList<MaterialPackageSet> {

	private static final long serialVersionUID = 1L;
}
