/*
 * A plain ArrayList of TopicTransform with no added behaviour.
 */
package com.drarario.daily.api.model;

import java.util.ArrayList;

public class TopicTransforms extends ArrayList<TopicTransform> {

	private static final long serialVersionUID = 1L;
}
