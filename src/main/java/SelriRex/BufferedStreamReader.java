/*
 * Serves single bytes and byte ranges from a DataSource through a 131072-byte buffer, refilling
 * whenever the read position reaches the fill limit; a refill that yields no bytes ends the
 * stream.
 */
package SelriRex;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a data source through a fixed-size buffer.
 */
class BufferedStreamReader extends InputStream {
	private DataSource source = null;
	protected byte[] buffer = new byte[131072];
	protected int bufferPosition;
	protected int bufferLimit;

	BufferedStreamReader(DataSource source) {
		this.source = source;
	}

	public int read() throws IOException {
		int result = -1;
		if (bufferPosition >= bufferLimit) {
			fillBuffer();
			// fillBuffer leaves bufferLimit at 0 when the source returns zero or a negative count,
			// which is reported as end of stream (-1).
			if (bufferLimit == 0) {
				return result; // return -1 here for end
			}
		}
		// Masking maps the signed byte into 0–255, e.g. byte -1 becomes 255, so data never equals
		// the -1 end marker.
		result = buffer[bufferPosition++] & 0x000000FF;
		return result;
	}

	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	public int read(byte[] buffer, int offset, int len) throws IOException {
		int result; // Result of reading the first char.
		int count; // Number of chars read so far.

		if (buffer == null) {
			throw new NullPointerException();
		} else if ((offset < 0) || (len < 0) || (len > buffer.length - offset)) {
			throw new IndexOutOfBoundsException();
		} else if (len == 0) {
			return 0;
		}

		// Bytes come one at a time through read(); -1 on the first byte returns -1, a later -1
		// returns the partial count.
		result = read();
		if (result == -1) {
			return -1;
		}

		buffer[offset] = (byte) result;
		count = 1;
		try {
			for (; count < len; count++) {
				result = read();
				if (result == -1) {
					return count;
				}
				buffer[offset + count] = (byte) result;
			}
		} catch (IOException e) {
		}

		return count;
	}

	protected void fillBuffer() throws StreamException {
		if (this.source == null) {
			throw new StreamException(
					105,
					ErrorMessages.get(105));
		}
		bufferPosition = 0;
		bufferLimit = 0;
		int bytes_read = source.read(buffer, buffer.length) ;
		if (bytes_read > 0) {
			bufferLimit = bytes_read;
		}
	}

}
