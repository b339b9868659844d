/*
 * Declares two callbacks, one for a successful authentication and one for a failed one.
 */
package com.social.classes;

public interface OnCompleteAuthentication {
	void OnAuthenticationSucceeded();

	void OnAuthenticationFailed();
}
