/*
 * Declares one native method whose String result comes from native code.
 */
package com.drarario.daily.jni.uninstall;

public class NativeClass {

    /**
     * Calling this before its native library is loaded throws UnsatisfiedLinkError.
     */
    public native String init();

}
