/*
 * Danmaku display contract: show, hide, running state, teardown, and adding or removing
 * DanmakuListener instances.
 */
package com.drarario.daily.ui.danmaku;

public interface DanmakuController {

    public void addCallback(DanmakuListener callback);

    public void addListener(DanmakuListener listener);

    public boolean isRunning();

    public void show();
    
    public void hide();

    public void destroy();

	public void removeListener(DanmakuListener listener);

}
