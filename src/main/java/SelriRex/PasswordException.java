package SelriRex;

/**
 * Unchecked error for a wrong or missing password.
 */
public class PasswordException extends RuntimeException {
	public final int code;

	public PasswordException(int code, String message) {
		super(message);
		this.code = code;
	}
}
