/*
 * A minimal Principal that holds the user name given at construction. It does not override equals
 * or hashCode, so two instances are equal only when they are the same object.
 */
package org.n52.security.common.subject;

import java.security.Principal;

/**
 * A principal that names a user by user name.
 */
public class UsernameIDPrincipal implements Principal {

	private String m_username;

	/**
	 * @param username the user name
	 */
	public UsernameIDPrincipal(String username) {
		m_username = username;
	}

	/**
	 * @return the user name
	 */
	public String getName() {
		return m_username;
	}

}
