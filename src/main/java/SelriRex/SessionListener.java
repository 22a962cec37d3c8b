/*
 * Has the same seven events and signatures as SessionCallback under on-prefixed names. Every
 * method is abstract, so an implementation must define all seven.
 */
package SelriRex;

/**
 * Listens to the session events that ProxySettings forwards.
 */
public interface SessionListener {
	void onReply(String protocol, int code, String reply);

	void onTransfer(String localfile, String remotefile, boolean download, long filesize, String message);

	void onCode(int code);

	void onStatus(int pct, String message);

	void onLine(int len, String line);

	void onEnd(int count);

	void onData(int bytes, long totalBytes, int elapsedSeconds, byte[] data);
}
