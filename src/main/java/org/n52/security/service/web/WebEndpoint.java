package org.n52.security.service.web;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An endpoint that answers web requests handed to it by a servlet.
 */
public interface WebEndpoint {

	/**
	 * Answers a request.
	 * 
	 * @param req the request
	 * @param resp the response to write to
	 * @throws ServletException if the request cannot be served
	 * @throws IOException if reading or writing fails
	 */
	public void serve(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException;

}
