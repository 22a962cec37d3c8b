package SelriRex;

/**
 * Unchecked error of the key and certificate tools, with a code.
 */
public class KeyCertException extends RuntimeException {
	public final int code;

	public KeyCertException(int code, String message) {
		super(message);
		this.code = code;
	}

	public KeyCertException(String message) {
		this(0, message);
	}

	/** The message of e, or its class name when it has none. */
	public static String messageOf(Exception e) {
		return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
	}
}
