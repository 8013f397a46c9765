/*
 * A named list type so that Gson builds the list with ActiveMaterial elements.
 */
package com.drarario.daily.api.model;

import java.util.ArrayList;

public class ActiveMaterials extends ArrayList<ActiveMaterial> {

	private static final long serialVersionUID = 1L;
}
