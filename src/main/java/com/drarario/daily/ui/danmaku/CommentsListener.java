/*
 * Callback that hands over a loaded Comments model to its receiver.
 */
package com.drarario.daily.ui.danmaku;

import com.drarario.daily.api.model.Comments;

public interface CommentsListener {

    public void onComments(Comments comments);
}
