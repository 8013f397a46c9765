/*
 * Implements TransformListener with an empty body for each of its five callbacks, so a subclass
 * can override only the events it needs and silently ignore the rest.
 */
package com.drarario.daily.ui.home.optimize;

import android.view.View;

import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.Transform;

public class EmptyTransformListener implements TransformListener {

    @Override
    public void onTransformClick(View itemView, Transform transform) {
    }

    @Override
    public void onTransformBound(View itemView, Transform transform) {

    }

    @Override
    public void onPostItemAction(View itemView, View clickView, Post post, String itemMark) {
    }

    @Override
    public void onItemExposed(View itemView, boolean exposed) {

    }

    @Override
    public void onPostUpdated(View view, Post post) {

    }

}
