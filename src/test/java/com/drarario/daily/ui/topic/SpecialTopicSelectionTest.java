/*
 * Builds a TopicsResult by hand and turns it into rows with
 * TopicTransformTypeAdapter.fromTopicsResult. The rows are loaded into a TopicTransformAdapter,
 * and the test checks which topic ids getFollowedTopicIds reports after the rows change their
 * follow state.
 */
package com.drarario.daily.ui.topic;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.TopicTransforms;
import com.drarario.daily.api.model.Topics;
import com.drarario.daily.api.model.TopicsResult;
import com.drarario.daily.ui.topic.adapter.TopicTransformTypeAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Topic group page: rows from the group's topics, OK sends the topics marked followed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpecialTopicSelectionTest {

	private static Topic topic(long id, int following, int group) {
		Topic t = new Topic();
		t.id = id;
		t.following = following;
		t.group = group;
		return t;
	}

	@Test
	public void okSendsTheTopicsMarkedFollowed() {
		TopicsResult result = new TopicsResult();
		result.topics = new Topics();
		// Four entries, where the null and the group-1 topic exercise the edge cases of the
		// conversion.
		result.topics.addAll(Arrays.asList(topic(1, 0, 0), null, topic(2, 1, 0), topic(3, 0, 1)));

		TopicTransforms rows = TopicTransformTypeAdapter.fromTopicsResult(result, "item_with_subscribe_big", false);
		// The null entry yields no row, so four entries give three; topic 3 is the third row and,
		// being grouped, gets item_with_group instead of the requested type.
		assertEquals(3, rows.size());
		assertEquals("item_with_subscribe_big", rows.get(0).topic.type);
		assertEquals("item_with_group", rows.get(2).topic.type);

		TopicTransformAdapter adapter = new TopicTransformAdapter(RuntimeEnvironment.getApplication(), null);
		adapter.replaceData(rows);
		// what the page's follow-state change does to a row
		rows.get(0).topic.toggleFollowState();
		// Toggling flips following: topic 1 goes from 0 to 1 and topic 2 from 1 to 0, which leaves
		// id 1 as the only followed topic, while topic 3 stays at 0.
		rows.get(1).topic.toggleFollowState();

		assertEquals(Arrays.asList(1L), adapter.getFollowedTopicIds());
	}
}
