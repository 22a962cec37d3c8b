package SelriRex;

/**
 * Unchecked error for a wrong or missing password.
 */
public class PasswordException extends CoreException {
	/**
	 * Code and message go to CoreException exactly as given.
	 */
	public PasswordException(int code, String message) {
		super(code, message);
	}
}
