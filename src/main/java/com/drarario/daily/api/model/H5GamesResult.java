/*
 * Response wrapper: the games arrive under the "h5Games" key.
 */
package com.drarario.daily.api.model;

public class H5GamesResult {

	public H5Games h5Games;
}
