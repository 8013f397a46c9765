/*
 * A Material with no fields of its own, giving frames a distinct type for Frames.
 */
package com.drarario.daily.api.model;

public class Frame extends Material {

	private static final long serialVersionUID = 1L;
}
