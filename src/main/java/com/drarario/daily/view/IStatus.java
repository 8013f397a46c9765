package com.drarario.daily.view;

/**
 * The states a page's load status view shows.
 */
public interface IStatus {
	int STATE_LOADING = 0;
	int STATE_SUCCESS = 1;
	int STATE_ERROR = 2;
	int STATE_EMPTY = 3;

	void updateState(int state);
}
