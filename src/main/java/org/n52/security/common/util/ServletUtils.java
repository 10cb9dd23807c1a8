package org.n52.security.common.util;

import javax.servlet.http.HttpServletRequest;

/**
 * Servlet helpers.
 */
public class ServletUtils {

	/**
	 * Returns the absolute URL of the servlet that answers a request: scheme, host, port, context
	 * path and servlet path, without path info or query.
	 * 
	 * @param req the request
	 * @return the servlet's URL
	 */
	public static String getServletLocation(HttpServletRequest req) {
		return req.getScheme() + "://" + req.getServerName() + ":" + req.getServerPort() + req.getContextPath() + req.getServletPath();
	}

}
