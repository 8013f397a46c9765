package com.drarario.daily.util.io;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closing streams where a failure to close changes nothing.
 */
public class CloseUtils {

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing left to do with a stream that will not close
			}
		}
	}
}
