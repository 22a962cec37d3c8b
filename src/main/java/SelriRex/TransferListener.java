package SelriRex;

/**
 * Receives downloaded bytes as they arrive.
 */
public interface TransferListener {
	void appendBytes(byte[] bytes, String key, long length, int offset);
}
