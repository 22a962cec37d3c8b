package SelriRex;

/**
 * Unchecked error of the key and certificate tools, with a code.
 */
public class KeyCertException extends CoreException {
	public KeyCertException(int code, String message) {
		super(code, message);
	}

	/**
	 * Code 0 when none is given.
	 */
	public KeyCertException(String message) {
		super(0, message);
	}
}
