// Stand-in for droidwolf's NativeSubprocess WatchDog (com.droidwolf.nativesubprocess.impl): the
// watchdog class handed to Subprocess.create; with no native process it has nothing to run.
package com.droidwolf.nativesubprocess.impl;

import com.droidwolf.nativesubprocess.Subprocess;

public class WatchDog extends Subprocess {
}
