/*
 * Pairs prepare, release and reset events with flag setters, plus finish.
 */
package com.drarario.daily;

public interface StateCallback {
	
	void onPrepare();
	void setPrepared(boolean prepared);
	
	void onRelease();
	void setReleased(boolean released);
	
	void onReset();
	void setReset(boolean reset);
	
	void onFinish();
}
