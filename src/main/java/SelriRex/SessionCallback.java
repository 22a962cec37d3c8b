/*
 * Declares seven event callbacks of a FileSession with no default bodies, so an implementer must
 * supply every one, even if empty.
 */
package SelriRex;

/**
 * Receives the events of a FileSession.
 */
public interface SessionCallback {
	void notifyReply(String protocol, int code, String reply);

	void notifyProgress(String localfile, String remotefile, boolean download, long filesize, String message);

	void notifyCode(int code);

	void notifyStatus(int pct, String message);

	void notifyLine(int len, String line);

	void notifyEnd(int count);

	void notifyData(int bytes, long totalBytes, int elapsedSeconds, byte[] data);
}
