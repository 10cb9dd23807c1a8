/*
 * Wraps one JAAS Subject for a request. A context counts as authenticated only when that subject
 * exists and carries at least one principal.
 */
package org.n52.security.authentication;

import javax.security.auth.Subject;

/**
 * Holds the subject of a request.
 */
public class AuthenticationContext {

	private Subject m_subject;

	/**
	 * @param subject the subject
	 */
	public AuthenticationContext(Subject subject) {
		m_subject = subject;
	}

	/**
	 * @return the subject
	 */
	public Subject getSubject() {
		return m_subject;
	}

	/**
	 * @return <code>true</code> when the subject holds a principal
	 */
	public boolean isAuthenticated() {
		// A null subject and an empty principal set both give false.
		return m_subject != null && ! m_subject.getPrincipals().isEmpty();
	}

}
