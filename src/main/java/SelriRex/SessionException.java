package SelriRex;

/**
 * Error of a file session: a refused command, a lost connection or an invalid setting.
 */
public class SessionException extends Exception {
	public SessionException(String message) {
		// Carries only a message, for any of the three kinds of error.
		super(message);
	}
}
