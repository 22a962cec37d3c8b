package SelriRex;

/**
 * Key parts that are missing or do not make a valid key.
 */
class KeyDataException extends RuntimeException {
	public final int code;

	public KeyDataException(int code, String message) {
		super(message);
		this.code = code;
	}
}
