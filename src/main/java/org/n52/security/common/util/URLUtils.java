/*
 * Normalises a URL by dropping an explicit port that equals its protocol's default port.
 */
package org.n52.security.common.util;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * URL helpers.
 */
public class URLUtils {

	/**
	 * Removes the port of a URL where it is the protocol's default one.
	 * 
	 * @param url the URL
	 * @return the URL without a default port, or <code>url</code> where it has none
	 * @throws MalformedURLException if the URL cannot be rebuilt
	 */
	public static URL removeDefaultPort(URL url) throws MalformedURLException {
		if (url.getPort() != url.getDefaultPort()) return url;
		return new URL(url.getProtocol(), url.getHost(), url.getFile());
	}

}
