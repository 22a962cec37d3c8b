package SelriRex;

import java.io.IOException;

/**
 * A stream that cannot be read, with a code.
 */
class StreamException extends IOException {
	/**
	 * The code is kept apart from the message, which goes to IOException.
	 */
	public final int code;

	StreamException(int code, String message) {
		super(message);
		this.code = code;
	}
}
