/*
 * Callbacks for protocol activity: replies with codes, bare codes, status percentages, lines, the
 * end with a record count, and byte progress.
 */
package SelriRex;

/** 
 *  Interface to listen for protocol events  
 */
public interface ProtocolEventListener {

	public void onReply(String protocol, int code, String reply);
	
	public void onCodeReceived(int code);
	
	public void onStatusMessage(int pct, String message);
	
	public void onLine(int len, String line);
	
	public void onEnd(int record_count);
	
	public void onProgress(int bytes, long totalBytes, int elapsedSeconds);
	
}
