/*
 * Response wrapper: the materials arrive under the "materials" key.
 */
package com.drarario.daily.api.model;

public class MaterialsResult {

	public Materials materials;
}
