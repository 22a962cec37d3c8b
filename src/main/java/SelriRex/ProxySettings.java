package SelriRex;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wrapper for the FileSession class.
 */
public class ProxySettings implements SessionCallback {

	public static final int PROXY_NONE = 0;
	public static final int PROXY_TUNNEL = 1;
	public static final int PROXY_SOCKS4 = 2;

	private FileSession settings = null;
	private SessionListener listener = null;

	public ProxySettings() {
		this(null);
	}

	public ProxySettings(SessionListener listener) {
		this.listener = listener;
		try {
			settings = new FileSession(this, this);
			// The initializing flag stays raised while the defaults are applied and is lowered
			// afterwards.
			settings.initializing = true;
			settings.setAutoConnect(false);
			settings.setHost("");
			settings.setKeyFile("");
			settings.setBinaryMode(false);
			settings.setKeepAlive(true);
			settings.setLocale("");
			settings.setPrefix("");
			settings.setSuffix("");
			settings.setEncoding("");
			settings.setTimeout(60);
			settings.setMode(0);
			settings.setServerName("");
		} catch (SessionException it) {
			// ignored while applying the defaults
		}
		settings.initializing = false;

	}

	//
	// set the listener that receives the callbacks
	//
	public void setListener(SessionListener listener) {
		this.listener = listener;
	}

	// :::::::::::::::::::::::::::: METHODS.
	public String getHost() {
		return settings.getHost();
	} // end getHost

	public void setHost(String value) {
		try {
			settings.setHost(value);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}// end set Host

	public void setUsername(String value) {
		try {
			settings.setUsername(value);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public boolean isConnected() {
		return settings.isConnected();
	}

	public void setSecure(boolean value){
		try{
			settings.setSecure(value);
		}catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}

	}

	public int getEntryCount() {
		// The entry accessors below index into the same entry list, so valid indexes run from 0 to
		// getEntryCount() - 1.
		return settings.getEntries().size();
	} // end get Entry Count

	/*
	 * Get Entry Values
	 */

	public String getEntryName(int index) {
		// An index outside that range throws ArrayIndexOutOfBoundsException from Vector.elementAt.
		return ((DirectoryEntry)settings.getEntries().elementAt(index)).getName();
	}

	public String getEntryValue(int index) {
		return ((DirectoryEntry)settings.getEntries().elementAt(index)).getValue();
	}

	public long getEntrySize(int index) {
		return ((DirectoryEntry)settings.getEntries().elementAt(index)).getSize();
	}

	public String getEntryType(int index) {
		return ((DirectoryEntry)settings.getEntries().elementAt(index)).getType();
	}

	public boolean isEntryDirectory(int index) {
		return ((DirectoryEntry)settings.getEntries().elementAt(index)).isDirectory();
	}

	/*
	 * End Entry Values
	 */

	public boolean isPassive() {
		return settings.isPassive();
	} // end is Passive

	public long getTimeoutMillis() {
		return settings.getTimeoutMillis();
	} // end get Timeout Millis

	public String getWorkingDirectory() {
		return settings.getWorkingDirectory();
	} // end get Working Dir

	public void setFileFilter(){
		try{
			settings.setFileFilter(new EntryFilter());
		}catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	/**
	 * Proxy Settings
	 */

	public int getProxyType() {
		return settings.getProxy().getType();
	}

	public String getProxyTypeName() {
		try {
			int value = getProxyType();
			switch (value) {
			case PROXY_NONE:
				return "NONE";
			case PROXY_TUNNEL:
				return "TUNNEL";
			case PROXY_SOCKS4:
				return "SOCKS4";
			// Type 3 is SOCKS5 and has no named constant. Any other value throws
			// UncheckedSessionException.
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
			settings.getProxy().setType(value);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	/**
	 * Case-insensitive: "socks5" is accepted. Null or any other name throws
	 * UncheckedSessionException.
	 */
	public void setProxyTypeName(String value) {
		try {
			if (value == null) {
				throw new SessionException("The Enum string value can't be null.");
			}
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
		return settings.getProxy().getHost();
	}

	public void setProxyHost(String value) {
		try {
			settings.getProxy().setHost(value);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public String getProxyUser() {
		return settings.getProxy().getUser();
	}

	public void setProxyUser(String value) {
		try {
			settings.getProxy().setUser(value);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public int getProxyPort() {
		return settings.getProxy().getPort();
	}

	public void setProxyPort(int value) {
		try {
			settings.getProxy().setPort(value);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public String getProxyPassword() {
		return settings.getProxy().getPassword();
	}

	public void setProxyPassword(String value) {
		try {
			settings.getProxy().setPassword(value);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public boolean isProxyEnabled() {
		return settings.isProxyEnabled();
	}

	/**
	 * Connection properties
	 */
	public String getCharset() {
		return settings.getCharset();
	}

	public String getSystemType() {
		return settings.getSystemType();
	}

	public void setKeyFile(String value) {
		try {
			settings.setKeyFile(value);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public String getTimeout() {
		return settings.getTimeout();
	}

	public void setRemoteHost(String value) {
		try {
			settings.setRemoteHost(value);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	/**
	 * Session properties
	 */
	public boolean isKeepAlive() {
		return settings.isKeepAlive();
	}

	public void setBinaryMode(boolean value) {
		try {
			settings.setBinaryMode(value);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public boolean isSecureMode() {
		return settings.isSecureMode();
	}

	public void setKeepAlive(boolean value) {
		try {
			settings.setKeepAlive(value);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public String getLocale() {
		return settings.getLocale();
	}

	public void setLocale(String value) {
		try {
			settings.setLocale(value);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public String getPrefix() {
		return settings.getPrefix();
	}

	public void setPrefix(String value) {
		try {
			settings.setPrefix(value);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public String getSuffix() {
		return settings.getSuffix();
	}

	public void setSuffix(String value) {
		try {
			settings.setSuffix(value);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public String getEncoding() {
		return settings.getEncoding();
	}

	public void setEncoding(String value) {
		try {
			settings.setEncoding(value);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public int getBufferSize() {
		return settings.getBufferSize();
	}

	public void setBufferSize(int value) {
		try {
			settings.setBufferSize(value);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public String getRootDir() {
		return settings.getRootDir();
	}

	public void setRootDir(String value) {
		try {
			settings.setRootDir(value); 
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	/**
	 * Advanced connection settings
	 */
	public int getRetryCount() {
		return settings.getRetryCount();
	}

	public void setRetryCount(int value) {
		try {
			settings.setRetryCount(value);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	/*
	 * Transfer mode, as a number or as its name.
	 */
	public int getMode() {
		return settings.getMode();
	}

	/**
	 * 0, 1 and 2 map to DEFAULT, ASCII and BINARY. Any other mode throws
	 * UncheckedSessionException.
	 */
	public String getModeName() {
		try {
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

	public void setMode(int value) {
		try {
			settings.setMode(value);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	/**
	 * Names match without regard to case and are the reverse of getModeName.
	 */
	public void setModeName(String value) {
		try {
			if (value == null) {
				throw new SessionException("The Enum string value can't be null.");
			}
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
		return settings.getServerName();
	}

	public void setServerName(String value) {
		try {
			settings.setServerName(value);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}

	}

	public void connect() {
		try {
			settings.connect();
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}

	} // end connect

	public void disconnect() {
		try {
			settings.disconnect();
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	} // end disconnect

	public String resolveName(String path) {
		try {
			return settings.resolveName(path);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	} // end resolveName

	public void deleteEntry(String filePath) {
		try {
			settings.deleteEntry(filePath);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	} // end deleteEntry

	public void clearBuffers() {
		try {
			settings.clearBuffers();
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public void login() {
		try {
			settings.login();
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public void logout() {
		try {
			settings.logout();
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public void sendKeepAlive() {
		try {
			settings.sendKeepAlive();
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public void reset() {
		try {
			settings.reset();
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public void abort(){
		try{
			settings.abort();
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public void refresh() {
		try {
			settings.refresh();
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public void changeDirectory(String path) {
		try {
			settings.changeDirectory(path);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public void makeDirectory(String path) {
		try {
			settings.makeDirectory(path);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public void removeDirectory(String path) {
		try {
			settings.removeDirectory(path);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}

	}

	public void setOutputStream(OutputStream dstStream) {
		try {
			settings.setOutputStream(dstStream);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public void setInputStream(InputStream srcStream) {
		try {
			settings.setInputStream(srcStream);
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public void enterPassiveMode() {
		try {
			settings.enterPassiveMode();
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	public void leavePassiveMode() {
		try {
			settings.leavePassiveMode();
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}

	}

	public void closeSession() {
		try {
			// The null check makes closing safe to call even when the constructor failed to create
			// a session.
			if (settings != null) {
				settings.close();
			}
		} catch (SessionException ex) {
			throw new UncheckedSessionException(ex);
		}
	}

	/**
	 * SessionCallback methods, forwarded to the listener if one is set.
	 */

	public void notifyReply(java.lang.String param1, int param2,
			java.lang.String param3) {

		if (listener != null) {
			listener.onReply(param1, param2, param3);
		}

	}

	public void notifyProgress(java.lang.String localfile,
			java.lang.String remotefile, boolean download, long filesize,
			java.lang.String message) {

		// Every callback is dropped silently while no listener is set.
		if (listener != null)
			listener.onTransfer(localfile, remotefile, download, filesize, message);

	}

	public void notifyCode(int param1) {
		if (listener != null) {
			listener.onCode(param1);
		}

	}

	public void notifyStatus(int param1, java.lang.String param2) {
		if (listener != null)
			listener.onStatus(param1, param2);

	}

	public void notifyLine(int param1, java.lang.String param2) {
		if (listener != null)
			listener.onLine(param1, param2);
	}

	public void notifyEnd(int param1) {
		if (listener != null) {
			listener.onEnd(param1);
		}

	}

	public void notifyData(int param1, long param2, int param3, byte[] param4) {
		if (listener != null) {
			listener.onData(param1, param2, param3, param4);
		}

	}

} // end class ProxySettings
