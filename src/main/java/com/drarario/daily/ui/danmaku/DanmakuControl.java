/*
 * Control for a danmaku display: clear it, start it, stop it.
 */
package com.drarario.daily.ui.danmaku;

public interface DanmakuControl {

    public void clear();

    public void start();

    public void stop();
}
