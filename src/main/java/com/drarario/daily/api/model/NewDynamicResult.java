/*
 * Response wrapper: the news items arrive under the "newDynamics" key.
 */
package com.drarario.daily.api.model;

public class NewDynamicResult {

	public NewDynamics newDynamics;
}
