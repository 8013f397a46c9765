/*
 * A plain ArrayList of TopicTag with no added behaviour.
 */
package com.drarario.daily.api.model;

import java.util.ArrayList;

public class TopicTags extends ArrayList<TopicTag> {

	private static final long serialVersionUID = 1L;
}
