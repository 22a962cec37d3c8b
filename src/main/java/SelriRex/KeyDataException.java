package SelriRex;

/**
 * Key parts that are missing or do not make a valid key.
 */
class KeyDataException extends CoreException {
	/**
	 * The code and message pass unchanged to CoreException.
	 */
	public KeyDataException(int code, String message) {
		super(code, message);
	}
}
