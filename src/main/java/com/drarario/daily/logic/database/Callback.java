/*
 * Interface with two no-argument lifecycle hooks: prepare and release.
 */
package com.drarario.daily.logic.database;

public interface Callback {
    void prepare();

    void release();
}
