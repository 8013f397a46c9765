/*
 * Carries a MaterialPackages value in one public field.
 */
package com.drarario.daily.api.model;

public class RecommendPackagesResult {

	public MaterialPackages packages;
}
