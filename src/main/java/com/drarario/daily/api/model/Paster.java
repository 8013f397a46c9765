/*
 * A Material subtype with no added fields; serialVersionUID fixes its serialized form.
 */
package com.drarario.daily.api.model;

public class Paster extends Material {

	private static final long serialVersionUID = 1L;
}
