package com.drarario.daily.ui.camera;

import java.io.Serializable;

/**
 * Without serialVersionUID, changing fields alters the computed ID, rejecting previously
 * serialized instances.
 */
@SuppressWarnings("serial")
public class Config implements Serializable {

	public String configFlashMode;

	/** Guide text the discover page shows under its search box. */
	public String searchGuide;

}
