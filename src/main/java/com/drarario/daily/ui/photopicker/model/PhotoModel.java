package com.drarario.daily.ui.photopicker.model;

import java.io.Serializable;

/**
 * A picture to preview: a local file path, or the address of a remote picture.
 */
public class PhotoModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String path;
	private String url;
	private boolean remote;
	private boolean checked;

	public String getPath() {
		return remote ? url : path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setRemote(boolean remote) {
		this.remote = remote;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
