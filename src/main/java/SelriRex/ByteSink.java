/*
 * Receives a range of a byte array, len bytes from start, through update.
 */
package SelriRex;

public interface ByteSink
{
	void update (byte[] data, int start, int len);
}
