/*
 * Keeps one authentication context per thread in a static ThreadLocal, so later code on the same
 * request thread can read what a servlet bound.
 */
package org.n52.security.authentication;

/**
 * Binds the authentication context of the current request to its thread.
 */
public class AuthenticationContextUtil {

	private static final ThreadLocal<AuthenticationContext> CURRENT = new ThreadLocal<AuthenticationContext>();

	/**
	 * @return the context bound to the current thread, or <code>null</code>
	 */
	public static AuthenticationContext getCurrentAuthenticationContext() {
		return CURRENT.get();
	}

	/**
	 * Binds a context to the current thread, or unbinds it when <code>null</code>.
	 * 
	 * @param context the context
	 */
	public static void setCurrentAuthenticationContext(AuthenticationContext context) {
		// Removing, rather than storing null, drops the thread's entry, so a pooled thread starts
		// its next request without a context.
		if (context == null) CURRENT.remove();
		else CURRENT.set(context);
	}

}
