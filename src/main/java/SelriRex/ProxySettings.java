/*
 * Exposes a FileSession through methods that throw no checked exceptions, and relays the session's
 * callbacks to an optional SessionListener. The constructor creates the session with this object
 * as its callback and applies defaults while the session's initializing flag is set. Setters and
 * actions call the matching session method and rethrow any SessionException wrapped in
 * UncheckedSessionException, while getters return session values directly. Proxy type and transfer
 * mode can also be read and written by name, and the notify methods forward to the listener only
 * when one is set.
 */
package SelriRex;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wrapper for the FileSession class.
 */
public class ProxySettings implements SessionCallback {

	/**
	 * Proxy type codes as stored by the session proxy; code 3, SOCKS5, is handled by the name
	 * methods without a constant.
	 */
	public static final int PROXY_NONE = 0;
	public static final int PROXY_TUNNEL = 1;
	public static final int PROXY_SOCKS4 = 2;

	/**
	 * Created once in the constructor; every method except setListener and the notify callbacks
	 * goes through it.
	 */
	private FileSession session = null;
	/**
	 * May be null, in which case the notify methods drop session events.
	 */
	private SessionListener listener = null;

	public ProxySettings() {
		// No listener until setListener is called.
		this(null);
	}

	public ProxySettings(SessionListener listener) {
		this.listener = listener;
		try {
			// Both constructor parameters receive this instance, the SessionCallback whose notify
			// methods relay to listener.
			session = new FileSession(this, this);
			// Defaults are applied with initializing set; the flag is cleared after the try even
			// when a setter fails.
			session.initializing = true;
			// AutoConnect is turned off first; an exception from any default setter skips the ones
			// after it, since the catch ends the block.
			session.setAutoConnect(false);
			session.setHost("");
			session.setKeyFile("");
			session.setBinaryMode(false);
			session.setKeepAlive(true);
			session.setLocale("");
			session.setPrefix("");
			session.setSuffix("");
			session.setEncoding("");
			session.setTimeout(60);
			// Mode 0 is the value getModeName reports as DEFAULT.
			session.setMode(0);
			session.setServerName("");
		} catch (SessionException ex) {
			// ignored while applying the defaults
		}
		session.initializing = false;

	}

	//
	// set the listener that receives the callbacks
	//
	public void setListener(SessionListener listener) {
		// Takes effect for the next notify call; passing null stops forwarding.
		this.listener = listener;
	}

	// :::::::::::::::::::::::::::: METHODS.
	public String getHost() {
		return session.getHost();
	} // end getHost

	public void setHost(String value) {
		// Wrapping the checked SessionException in UncheckedSessionException lets callers omit a
		// throws clause; the same pattern recurs in each wrapper below that calls a throwing
		// session method.
		try {
			session.setHost(value);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}// end set Host

	public void setUsername(String value) {
		try {
			session.setUsername(value);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public boolean isConnected() {
		return session.isConnected();
	}

	public void setSecure(boolean value){
		try{
			session.setSecure(value);
		}catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}

	}

	public int getEntryCount() {
		// Counts the session's entry list; valid indexes for the entry getters run from 0 to this
		// count minus one.
		return session.getEntries().size();
	} // end get Entry Count

	/*
	 * Get Entry Values
	 */

	public String getEntryName(int index) {
		// Each entry getter fetches the list anew and casts the element at index to
		// DirectoryEntry.
		return ((DirectoryEntry)session.getEntries().elementAt(index)).getName();
	}

	public String getEntryValue(int index) {
		return ((DirectoryEntry)session.getEntries().elementAt(index)).getValue();
	}

	public long getEntrySize(int index) {
		return ((DirectoryEntry)session.getEntries().elementAt(index)).getSize();
	}

	public String getEntryType(int index) {
		return ((DirectoryEntry)session.getEntries().elementAt(index)).getType();
	}

	public boolean isEntryDirectory(int index) {
		return ((DirectoryEntry)session.getEntries().elementAt(index)).isDirectory();
	}

	/*
	 * End Entry Values
	 */

	public boolean isPassive() {
		return session.isPassive();
	} // end is Passive

	public long getTimeoutMillis() {
		// Gives the timeout in milliseconds as the session reports it, while getTimeout returns
		// the session's string form.
		return session.getTimeoutMillis();
	} // end get Timeout Millis

	public String getWorkingDirectory() {
		return session.getWorkingDirectory();
	} // end get Working Dir

	public void setFileFilter(){
		try{
			// Installs a new EntryFilter on every call; the method takes no filter argument.
			session.setFileFilter(new EntryFilter());
		}catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	/**
	 * Proxy Settings
	 */

	public int getProxyType() {
		// Proxy values live in the session's proxy object, fetched on each call.
		return session.getProxy().getType();
	}

	public String getProxyTypeName() {
		try {
			// Maps 0 NONE, 1 TUNNEL, 2 SOCKS4, 3 SOCKS5; any other code, e.g. 7, throws "The Enum
			// value '7' is invalid." inside the try, so it surfaces as UncheckedSessionException.
			int value = getProxyType();
			switch (value) {
			case PROXY_NONE:
				return "NONE";
			case PROXY_TUNNEL:
				return "TUNNEL";
			case PROXY_SOCKS4:
				return "SOCKS4";
			case 3:
				return "SOCKS5";
			}
			throw new SessionException("The Enum value '" + value + "' is invalid.");
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public void setProxyType(int value) {
		try {
			// Type codes go to the proxy unchecked here; only the name setter rejects unknown
			// values.
			session.getProxy().setType(value);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public void setProxyTypeName(String value) {
		try {
			// Null and unknown names become a SessionException that the catch wraps, so callers
			// see UncheckedSessionException either way.
			if (value == null) {
				throw new SessionException("The Enum string value can't be null.");
			}
			// Matching ignores case, so "socks5" sets type 3.
			if (value.equalsIgnoreCase("NONE")) {
				setProxyType(PROXY_NONE);
			} else if (value.equalsIgnoreCase("TUNNEL")) {
				setProxyType(PROXY_TUNNEL);
			} else if (value.equalsIgnoreCase("SOCKS4")) {
				setProxyType(PROXY_SOCKS4);
			} else if (value.equalsIgnoreCase("SOCKS5")) {
				setProxyType(3);
			} else {
				throw new SessionException("The Enum string value '" + value
						+ "' is invalid.");
			}
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public String getProxyHost() {
		return session.getProxy().getHost();
	}

	public void setProxyHost(String value) {
		try {
			session.getProxy().setHost(value);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public String getProxyUser() {
		return session.getProxy().getUser();
	}

	public void setProxyUser(String value) {
		try {
			session.getProxy().setUser(value);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public int getProxyPort() {
		return session.getProxy().getPort();
	}

	public void setProxyPort(int value) {
		try {
			session.getProxy().setPort(value);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public String getProxyPassword() {
		return session.getProxy().getPassword();
	}

	public void setProxyPassword(String value) {
		try {
			session.getProxy().setPassword(value);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public boolean isProxyEnabled() {
		// Read from the session, not derived from the proxy type set here.
		return session.isProxyEnabled();
	}

	/**
	 * Connection properties
	 */
	public String getCharset() {
		return session.getCharset();
	}

	public String getSystemType() {
		return session.getSystemType();
	}

	public void setKeyFile(String value) {
		try {
			session.setKeyFile(value);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public String getTimeout() {
		return session.getTimeout();
	}

	public void setRemoteHost(String value) {
		try {
			session.setRemoteHost(value);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	/**
	 * Session properties
	 */
	public boolean isKeepAlive() {
		return session.isKeepAlive();
	}

	public void setBinaryMode(boolean value) {
		try {
			session.setBinaryMode(value);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public boolean isSecureMode() {
		return session.isSecureMode();
	}

	public void setKeepAlive(boolean value) {
		try {
			session.setKeepAlive(value);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public String getLocale() {
		return session.getLocale();
	}

	public void setLocale(String value) {
		try {
			session.setLocale(value);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public String getPrefix() {
		return session.getPrefix();
	}

	public void setPrefix(String value) {
		try {
			session.setPrefix(value);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public String getSuffix() {
		return session.getSuffix();
	}

	public void setSuffix(String value) {
		try {
			session.setSuffix(value);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public String getEncoding() {
		return session.getEncoding();
	}

	public void setEncoding(String value) {
		try {
			session.setEncoding(value);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public int getBufferSize() {
		return session.getBufferSize();
	}

	public void setBufferSize(int value) {
		try {
			session.setBufferSize(value);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public String getRootDir() {
		return session.getRootDir();
	}

	public void setRootDir(String value) {
		try {
			session.setRootDir(value); 
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	/**
	 * Advanced connection session
	 */
	public int getRetryCount() {
		return session.getRetryCount();
	}

	public void setRetryCount(int value) {
		try {
			session.setRetryCount(value);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	/*
	 * Transfer mode, as a number or as its name.
	 */
	public int getMode() {
		return session.getMode();
	}

	public String getModeName() {
		try {
			// Maps 0 DEFAULT, 1 ASCII, 2 BINARY; other codes throw, wrapped as in
			// getProxyTypeName.
			int value = getMode();
			switch (value) {
			case 0:
				return "DEFAULT";
			case 1:
				return "ASCII";
			case 2:
				return "BINARY";
			}
			throw new SessionException("The Enum value '" + value + "' is invalid.");
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	/**
	 * Mode codes pass to the session unchecked, as with setProxyType.
	 */
	public void setMode(int value) {
		try {
			session.setMode(value);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public void setModeName(String value) {
		try {
			if (value == null) {
				throw new SessionException("The Enum string value can't be null.");
			}
			// Inverse of getModeName, ignoring case: "binary" sets mode 2.
			if (value.equalsIgnoreCase("DEFAULT")) {
				setMode(0);
			} else if (value.equalsIgnoreCase("ASCII")) {
				setMode(1);
			} else if (value.equalsIgnoreCase("BINARY")) {
				setMode(2);
			} else {
				throw new SessionException("The Enum string value '" + value
						+ "' is invalid.");
			}
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	/**
	 * The server name.
	 */

	public String getServerName() {
		return session.getServerName();
	}

	public void setServerName(String value) {
		try {
			session.setServerName(value);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}

	}

	public void connect() {
		try {
			session.connect();
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}

	} // end connect

	public void disconnect() {
		try {
			session.disconnect();
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	} // end disconnect

	public String resolveName(String path) {
		try {
			return session.resolveName(path);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	} // end resolveName

	public void deleteEntry(String filePath) {
		try {
			session.deleteEntry(filePath);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	} // end deleteEntry

	public void clearBuffers() {
		try {
			session.clearBuffers();
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public void login() {
		try {
			session.login();
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public void logout() {
		try {
			session.logout();
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public void sendKeepAlive() {
		try {
			session.sendKeepAlive();
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public void reset() {
		try {
			session.reset();
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public void abort(){
		try{
			session.abort();
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public void refresh() {
		try {
			session.refresh();
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public void changeDirectory(String path) {
		try {
			session.changeDirectory(path);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public void makeDirectory(String path) {
		try {
			session.makeDirectory(path);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public void removeDirectory(String path) {
		try {
			session.removeDirectory(path);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}

	}

	public void setOutputStream(OutputStream dstStream) {
		try {
			session.setOutputStream(dstStream);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public void setInputStream(InputStream srcStream) {
		try {
			session.setInputStream(srcStream);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	/**
	 * Passive state is kept by the session; isPassive reads it back.
	 */
	public void enterPassiveMode() {
		try {
			session.enterPassiveMode();
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public void leavePassiveMode() {
		try {
			session.leavePassiveMode();
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}

	}

	public void closeSession() {
		try {
			// The only wrapper that checks for a null session before calling it.
			if (session != null) {
				session.close();
			}
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	/**
	 * SessionCallback methods, forwarded to the listener if one is set.
	 */

	public void notifyReply(String protocol, int code,
			String reply) {

		// Each notify method forwards to the listener method of the same role, though names
		// differ: notifyProgress calls onTransfer, notifyCode onCode, notifyStatus onStatus,
		// notifyData onData.
		if (listener != null) {
			listener.onReply(protocol, code, reply);
		}

	}

	public void notifyProgress(String localfile,
			String remotefile, boolean download, long filesize,
			String message) {

		if (listener != null)
			listener.onTransfer(localfile, remotefile, download, filesize, message);

	}

	public void notifyCode(int code) {
		if (listener != null) {
			listener.onCode(code);
		}

	}

	public void notifyStatus(int pct, String message) {
		if (listener != null)
			listener.onStatus(pct, message);

	}

	public void notifyLine(int len, String line) {
		if (listener != null)
			listener.onLine(len, line);
	}

	public void notifyEnd(int count) {
		if (listener != null) {
			listener.onEnd(count);
		}

	}

	public void notifyData(int bytes, long totalBytes, int elapsedSeconds, byte[] data) {
		if (listener != null) {
			// The data array is handed on as received, with no copy made here.
			listener.onData(bytes, totalBytes, elapsedSeconds, data);
		}

	}

} // end class ProxySettings
