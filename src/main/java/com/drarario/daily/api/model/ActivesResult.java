/*
 * Response wrapper: the contests arrive under the "actives" key.
 */
package com.drarario.daily.api.model;

public class ActivesResult {

	public Actives actives;
}
