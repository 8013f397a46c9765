/*
 * Callback that receives update notifications from a danmaku controller.
 */
package com.drarario.daily.ui.danmaku;

public interface DanmakuListener {

    public void onUpdate();
}
