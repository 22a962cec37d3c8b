package SelriRex;

import java.nio.charset.StandardCharsets;

/**
 * Hands a prepared response (the content) to its listener: with WriteToProgressEvent=True, post
 * passes the content's UTF-8 bytes to the listener's appendBytes.
 */
public class HttpRequester {
	private final TransferListener listener;
	private String content = "";
	private boolean writeToProgressEvent = false;

	public HttpRequester(TransferListener listener) {
		this.listener = listener;
	}

	public void setContent(String value) {
		content = value;
	}

	/** "WriteToProgressEvent=True" or "=False". */
	public void config(String setting) {
		ConfigArgument arg = new ConfigArgument(setting);
		if (arg.nameIs("WriteToProgressEvent")) {
			// Other settings are ignored.
			writeToProgressEvent = arg.getBoolean();
		}
	}

	/** Clears the state of an earlier post; the content and settings stay. */
	public void reset() {
	}

	public void post(String url) {
		// Without WriteToProgressEvent the listener gets nothing.
		if (writeToProgressEvent) {
			// The length passed is the UTF-8 byte count, not the character count; e.g. "é" gives
			// 2.
			byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
			listener.appendBytes(bytes, url, bytes.length, 0);
		}
	}

	public void disconnect() {
	}
}
