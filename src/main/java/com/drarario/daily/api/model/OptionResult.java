/*
 * Holds one Option in its option field and nothing else.
 */
package com.drarario.daily.api.model;

public class OptionResult {

	public Option option;
}
