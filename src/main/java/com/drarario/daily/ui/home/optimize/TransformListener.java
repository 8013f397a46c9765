/*
 * Callbacks a list row reports to its host: taps on a transform, binding, post actions tagged with
 * a mark string, exposure changes and post updates.
 */
package com.drarario.daily.ui.home.optimize;

import android.view.View;

import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.Transform;

public interface TransformListener {

    void onTransformClick(View itemView, Transform transform);

    void onTransformBound(View itemView, Transform transform);

    void onPostItemAction(View vi, View clickView, Post post, String itemMark);

    void onItemExposed(View itemView, boolean exposed);

    void onPostUpdated(View vi, Post post);
}
