/*
 * Response wrapper: the single contest arrives under the "active" key.
 */
package com.drarario.daily.api.model;

public class ActiveResult {

	public Active active;
}
