package SelriRex;

/**
 * A source of bytes: read fills buffer with up to length bytes and returns the count, 0 or less
 * at the end.
 */
interface DataSource {
	int read(byte[] buffer, int length) throws StreamException;
}
