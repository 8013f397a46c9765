/*
 * Tests TransformBuilder.groupsToTransforms and GroupColors under Robolectric with a bare
 * Application. The first test builds a result of two groups with a null entry between them and
 * checks the flat row list, the bottom-space flags and the border colours. The second checks that
 * each of the first four group colour names resolves to a colour resource.
 */
package com.drarario.daily.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.PostGroup;
import com.drarario.daily.api.model.PostGroupsResult;
import com.drarario.daily.api.model.Posts;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.api.model.Transforms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The Discover tag lists turn recommended post groups into rows (topic head, then its posts). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransformBuilderTest {

	/**
	 * Builds a group whose topic has the given id and whose posts are one "article" per id, in the
	 * order given; no ids gives a group with an empty post list.
	 */
	private static PostGroup group(long topicId, long... postIds) {
		PostGroup group = new PostGroup();
		group.topic = new Topic();
		group.topic.id = topicId;
		group.posts = new Posts();
		for (long id : postIds) {
			Post post = new Post();
			post.id = id;
			post.type = "article";
			group.posts.add(post);
		}
		return group;
	}

	@Test
	public void groupsBecomeStickyHeadsFollowedByTheirPosts() {
		PostGroupsResult result = new PostGroupsResult();
		result.data = new PostGroupsResult.Data();
		result.data.groups = new ArrayList<PostGroup>();
		result.data.groups.add(group(7, 1, 2));
		// The null sits between the two groups; the expected count of 5 below shows it adds no
		// row.
		result.data.groups.add(null);
		result.data.groups.add(group(8, 3));

		Transforms rows = TransformBuilder.groupsToTransforms(result, true);

		// Traced: group 7 gives rows 0 to 2 (head, post 1, post 2) and group 8 gives rows 3 and 4
		// (head, post 3), so 3 + 2 = 5.
		assertEquals(5, rows.size());
		assertEquals("topic_sticky_head", rows.get(0).topic.type);
		assertEquals(1, rows.get(1).post.id);
		assertEquals(2, rows.get(2).post.id);
		assertEquals(8, rows.get(3).topic.id);
		// only the last row of a group keeps the space below it
		assertFalse(rows.get(0).itemViewSpaceBottomEnable);
		assertFalse(rows.get(1).itemViewSpaceBottomEnable);
		assertTrue(rows.get(2).itemViewSpaceBottomEnable);
		// Row 4 is post 3, the last row of group 8, so it keeps its bottom space.
		assertTrue(rows.get(4).itemViewSpaceBottomEnable);
		// a group's rows share one border colour, the next group gets another
		assertEquals(rows.get(0).itemBorderColorName, rows.get(2).itemBorderColorName);
		assertNotEquals(rows.get(0).itemBorderColorName, rows.get(3).itemBorderColorName);
	}

	@Test
	public void groupColoursAreColourResources() {
		// TransformItemView looks these names up as colour resources; a missing one would throw.
		Context context = RuntimeEnvironment.getApplication();
		// Indexes 0 to 3 are checked; getIdentifier returns 0 when the package has no resource of
		// that name and type, so a non-zero id proves each name resolves.
		for (int i = 0; i < 4; i++) {
			for (String name : new String[] { GroupColors.borderColorName(i), GroupColors.backgroundColorName(i) }) {
				assertNotEquals(name, 0, context.getResources().getIdentifier(name, "color", context.getPackageName()));
			}
		}
	}
}
