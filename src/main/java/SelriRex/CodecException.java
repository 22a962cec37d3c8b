package SelriRex;

/**
 * Unchecked error for malformed or short encoded data.
 */
public class CodecException extends CoreException {
	public CodecException(int code, String message) {
		super(code, message);
	}
}
