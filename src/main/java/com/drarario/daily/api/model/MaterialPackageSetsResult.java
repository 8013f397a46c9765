/*
 * Response wrapper: the groups arrive under the "packageSets" key.
 */
package com.drarario.daily.api.model;

public class MaterialPackageSetsResult {

	public MaterialPackageSets packageSets;
}
