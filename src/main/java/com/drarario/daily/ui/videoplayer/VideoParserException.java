package com.drarario.daily.ui.videoplayer;

/**
 * A video parse result that cannot be played: no detail, no result or no matching type.
 */
public class VideoParserException extends Exception {

	private static final long serialVersionUID = 1L;

	public VideoParserException(String message) {
		super(message);
	}
}
