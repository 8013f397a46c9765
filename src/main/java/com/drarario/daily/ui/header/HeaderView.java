package com.drarario.daily.ui.header;

/**
 * A header section of a list: built once from its config, loaded with a HeaderParam, released
 * with its list.
 */
public interface HeaderView {

	void buildView();

	void load(HeaderParam param);

	void releaseView();
}
