package SelriRex;

/**
 * A SessionException passed on where no checked exception is declared.
 */
public class UncheckedSessionException extends RuntimeException {
	public UncheckedSessionException(SessionException cause) {
		// Keeps the message and the cause, so the SessionException stays reachable.
		super(cause.getMessage(), cause);
	}
}
