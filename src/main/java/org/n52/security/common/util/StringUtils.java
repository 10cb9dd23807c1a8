/*
 * Reads an input stream to its end in memory and decodes it as text in the named charset. The
 * stream is not closed here.
 */
package org.n52.security.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * String helpers.
 */
public class StringUtils {

	/**
	 * Reads a stream to its end.
	 * 
	 * @param in the stream to read
	 * @param encoding the character encoding of the stream
	 * @return the whole stream as text
	 * @throws IOException if reading fails
	 */
	public static String streamToString(InputStream in, String encoding) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		// read returns -1 only at end of stream. Each pass copies just the bytes read, so a short
		// final read adds no stale buffer bytes.
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		// Decoding once at the end keeps a multibyte character whole when it spans two 4096-byte
		// reads.
		return out.toString(encoding);
	}

}
