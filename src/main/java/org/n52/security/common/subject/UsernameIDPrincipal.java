package org.n52.security.common.subject;

import java.io.Serializable;
import java.security.Principal;

/**
 * A principal that names a user by user name.
 */
public class UsernameIDPrincipal implements Principal, Serializable {

	private static final long serialVersionUID = 1L;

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
