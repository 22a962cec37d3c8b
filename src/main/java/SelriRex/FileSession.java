/*
 * Runs an FTP or FTPS session on commons-net's FTPClient. Setters store options, connect builds a
 * client shaped by the proxy type and the secure flag and opens the control connection with
 * retries, and login authenticates and then applies the transfer mode and root directory. Each
 * remote action starts with ensureConnected, which fails or, with autoConnect, runs connect and
 * login first. check turns a false result into a SessionException carrying the server's reply. The
 * session listens to its own client, so replies reach the callback, and refresh fills the shared
 * entries vector from a filtered listing.
 */
package SelriRex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Vector;

import org.apache.commons.net.DefaultSocketFactory;
import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPHTTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

/**
 * A remote file session over FTP (FTPS when secure), on commons-net. The server's replies and
 * listing lines go to the SessionCallback given as the first constructor argument.
 */
public class FileSession implements ProtocolCommandListener {

	/** While set, setters only store their values. */
	public boolean initializing = false;

	/**
	 * Null when the constructor argument is not a SessionCallback; every notification checks for
	 * that.
	 */
	private final SessionCallback callback;
	private final Object parent;
	/**
	 * Null until connect and again after close; isConnected treats null as not connected.
	 */
	private FTPClient client = null;
	/**
	 * connect reads its type to pick the client class and how sockets are routed.
	 */
	private final SessionProxy proxy = new SessionProxy();
	/**
	 * Filled by refresh; getEntries hands out this same vector, so callers see later refills.
	 */
	private final Vector entries = new Vector();

	private boolean autoConnect = false;
	private String host = "";
	private String keyFile = "";
	private String locale = "";
	private String prefix = "";
	private String suffix = "";
	private String encoding = "";
	private String serverName = "";
	private String username = "";
	private String remoteHost = "";
	private String rootDir = "";
	/**
	 * Sent to the client after each connect, and at once when changed on a live session.
	 */
	private boolean keepAlive = false;
	private boolean secure = false;
	/**
	 * Set by enterPassiveMode; connect enters passive mode while it is true.
	 */
	private boolean passive = false;
	/** Seconds. */
	private int timeout = 60;
	/** 0 DEFAULT, 1 ASCII, 2 BINARY. */
	private int mode = 0;
	/**
	 * 0 leaves the client's own buffer size in place.
	 */
	private int bufferSize = 0;
	/**
	 * Extra connection attempts after the first; 0 means a single try.
	 */
	private int retryCount = 0;
	/**
	 * Null keeps every listed entry.
	 */
	private EntryFilter fileFilter = null;
	private OutputStream outputStream = null;
	private InputStream inputStream = null;

	public FileSession(Object callback, Object parent) {
		// Any other object leaves the session without callbacks instead of failing.
		this.callback = callback instanceof SessionCallback ? (SessionCallback) callback : null;
		this.parent = parent;
	}

	// :::::::::::::::::::::::::::: PROPERTIES.

	public void setAutoConnect(boolean value) throws SessionException {
		autoConnect = value;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String value) throws SessionException {
		host = value;
	}

	public void setKeyFile(String value) throws SessionException {
		keyFile = value;
	}

	public void setUsername(String value) throws SessionException {
		username = value;
	}

	public void setRemoteHost(String value) throws SessionException {
		remoteHost = value;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String value) throws SessionException {
		serverName = value;
	}

	public boolean isSecureMode() {
		return secure;
	}

	public void setSecure(boolean value) throws SessionException {
		secure = value;
	}

	public boolean isKeepAlive() {
		return keepAlive;
	}

	public void setKeepAlive(boolean value) throws SessionException {
		keepAlive = value;
		// When offline or initializing, only the field changes; connect applies it later.
		if (isConnected() && !initializing) {
			try {
				client.setKeepAlive(value);
			} catch (IOException e) {
				throw new SessionException(e.getMessage());
			}
		}
	}

	public void setBinaryMode(boolean value) throws SessionException {
		// false maps to 0, which applyMode sends as ASCII.
		setMode(value ? 2 : 0);
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int value) throws SessionException {
		// Only 0, 1 and 2 are accepted; a bad value leaves the mode unchanged.
		if (value < 0 || value > 2) {
			throw new SessionException("The Enum value '" + value + "' is invalid.");
		}
		mode = value;
		if (isConnected() && !initializing) {
			applyMode();
		}
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String value) throws SessionException {
		locale = value;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String value) throws SessionException {
		prefix = value;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String value) throws SessionException {
		suffix = value;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String value) throws SessionException {
		encoding = value;
	}

	/** The control connection's encoding: the one set, or FTP's default. */
	public String getCharset() {
		return encoding.length() > 0 ? encoding : FTP.DEFAULT_CONTROL_ENCODING;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public void setBufferSize(int value) throws SessionException {
		bufferSize = value;
	}

	public String getRootDir() {
		return rootDir;
	}

	public void setRootDir(String value) throws SessionException {
		rootDir = value;
	}

	public String getTimeout() {
		return String.valueOf(timeout);
	}

	public long getTimeoutMillis() {
		// Multiplies as a long; the default 60 seconds gives 60000 ms.
		return timeout * 1000L;
	}

	public void setTimeout(int seconds) throws SessionException {
		timeout = seconds;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int value) throws SessionException {
		retryCount = value;
	}

	public void setFileFilter(EntryFilter filter) throws SessionException {
		fileFilter = filter;
	}

	public void setOutputStream(OutputStream stream) throws SessionException {
		outputStream = stream;
	}

	public void setInputStream(InputStream stream) throws SessionException {
		inputStream = stream;
	}

	public SessionProxy getProxy() {
		return proxy;
	}

	public boolean isProxyEnabled() {
		return proxy.getType() != ProxySettings.PROXY_NONE;
	}

	public boolean isPassive() {
		return passive;
	}

	public Vector getEntries() {
		return entries;
	}

	public boolean isConnected() {
		// A kept client whose socket has closed also counts as disconnected.
		return client != null && client.isConnected();
	}

	public String getWorkingDirectory() {
		try {
			// Reads as an empty string when offline or when the query fails.
			return isConnected() ? client.printWorkingDirectory() : "";
		} catch (IOException e) {
			return "";
		}
	}

	public String getSystemType() {
		try {
			return isConnected() ? client.getSystemType() : "";
		} catch (IOException e) {
			return "";
		}
	}

	// :::::::::::::::::::::::::::: ACTIONS.

	/** Opens the control connection, through the proxy if one is set, trying retryCount more times. */
	public void connect() throws SessionException {
		// Already connected: no new client is built, so options set since then are not applied
		// here.
		if (isConnected()) {
			return;
		}
		// The TUNNEL proxy uses FTPHTTPClient, which reaches the server through the HTTP proxy.
		// Secure mode is refused before any client is built.
		if (proxy.getType() == ProxySettings.PROXY_TUNNEL) {
			if (secure) {
				// commons-net has no FTPS through an HTTP proxy
				throw new SessionException("Secure mode is not supported through the TUNNEL proxy.");
			}
			// An empty proxy user is passed as null.
			client = new FTPHTTPClient(proxy.getHost(), proxy.getPort(),
					proxy.getUser().length() > 0 ? proxy.getUser() : null, proxy.getPassword());
		} else {
			// FTPSClient(false) is explicit FTPS: commons-net upgrades the plain control
			// connection after connecting.
			client = secure ? new FTPSClient(false) : new FTPClient();
			if (proxy.getType() == ProxySettings.PROXY_SOCKS4) {
				// Every socket this factory creates is a fresh Socks4Socket bound to the session's
				// proxy.
				client.setSocketFactory(new DefaultSocketFactory() {
					@Override
					public Socket createSocket() {
						return new Socks4Socket(proxy);
					}
				});
			} else if (proxy.getType() == 3) {
				// Type 3 routes the client's sockets through a java.net SOCKS proxy at the proxy's
				// host and port.
				client.setProxy(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(proxy.getHost(), proxy.getPort())));
			}
		}
		// Registering the session is how server replies reach protocolReplyReceived and the
		// callback.
		client.addProtocolCommandListener(this);
		// Both timeouts use the same value, converted to milliseconds.
		client.setConnectTimeout((int) getTimeoutMillis());
		client.setDefaultTimeout((int) getTimeoutMillis());
		if (encoding.length() > 0) {
			client.setControlEncoding(encoding);
		}
		if (bufferSize > 0) {
			client.setBufferSize(bufferSize);
		}
		// attempt counts from 0, so retryCount 2 allows up to three connects; only the last
		// failure is reported.
		for (int attempt = 0;; attempt++) {
			try {
				client.connect(host);
				break;
			} catch (IOException e) {
				if (attempt >= retryCount) {
					throw new SessionException("Cannot connect to " + host + ": " + e.getMessage());
				}
			}
		}
		// A greeting that is not 2xx fails the connect; the reply text is read before close drops
		// the client.
		if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
			String reply = client.getReplyString().trim();
			close();
			throw new SessionException(reply);
		}
		try {
			client.setKeepAlive(keepAlive);
			// Secure sessions send PROT P so that data connections are encrypted as well.
			if (secure) {
				((FTPSClient) client).execPROT("P");
			}
		} catch (IOException e) {
			throw new SessionException(e.getMessage());
		}
		// data connections through an HTTP CONNECT proxy can only be passive
		if (passive || proxy.getType() == ProxySettings.PROXY_TUNNEL) {
			client.enterLocalPassiveMode();
		}
	}

	/** Logs in as the user (no password is sent), then goes to the root directory if one is set. */
	public void login() throws SessionException {
		ensureConnected();
		try {
			// A refused login throws with the server's reply text.
			check(client.login(username, ""));
		} catch (IOException e) {
			throw new SessionException(e.getMessage());
		}
		// Each login re-sends the stored mode, so a mode set before connecting takes effect here;
		// rootDir then becomes the working directory.
		applyMode();
		if (rootDir.length() > 0) {
			changeDirectory(rootDir);
		}
	}

	public void logout() throws SessionException {
		ensureConnected();
		try {
			check(client.logout());
		} catch (IOException e) {
			throw new SessionException(e.getMessage());
		}
	}

	public void disconnect() throws SessionException {
		// Without a client there is nothing to close.
		if (client == null) {
			return;
		}
		try {
			client.disconnect();
		} catch (IOException e) {
			throw new SessionException(e.getMessage());
		}
	}

	public void close() throws SessionException {
		try {
			// finally clears the client even when disconnect throws, so the next connect always
			// builds a new one.
			disconnect();
		} finally {
			client = null;
		}
	}

	/** Drops the listing and the transfer streams. */
	public void clearBuffers() throws SessionException {
		// Empties the vector in place, so references obtained from getEntries also see it empty.
		entries.removeAllElements();
		inputStream = null;
		outputStream = null;
	}

	/** Closes the connection and drops what the session holds. */
	public void reset() throws SessionException {
		// Buffers are cleared first, so they are dropped even when close throws.
		clearBuffers();
		close();
	}

	public void abort() throws SessionException {
		ensureConnected();
		try {
			check(client.abort());
		} catch (IOException e) {
			throw new SessionException(e.getMessage());
		}
	}

	public void sendKeepAlive() throws SessionException {
		ensureConnected();
		try {
			// NOOP keeps the control connection busy; a refusal throws with the reply.
			check(client.sendNoOp());
		} catch (IOException e) {
			throw new SessionException(e.getMessage());
		}
	}

	public void enterPassiveMode() throws SessionException {
		// Offline the flag alone is enough, because connect enters passive mode from it.
		passive = true;
		if (isConnected()) {
			client.enterLocalPassiveMode();
		}
	}

	public void leavePassiveMode() throws SessionException {
		passive = false;
		// Under the TUNNEL proxy the client stays passive, matching what connect forces there.
		if (isConnected() && proxy.getType() != ProxySettings.PROXY_TUNNEL) {
			client.enterLocalActiveMode();
		}
	}

	/** Lists the working directory into the entries; each line and the end go to the callback. */
	public void refresh() throws SessionException {
		ensureConnected();
		// The old listing is dropped first, so a failed listFiles leaves entries empty.
		entries.removeAllElements();
		FTPFile[] files;
		try {
			files = client.listFiles();
		} catch (IOException e) {
			throw new SessionException(e.getMessage());
		}
		for (FTPFile f : files) {
			// commons-net gives null for lines it cannot parse; those, and names the filter
			// rejects for the session's prefix and suffix, are skipped.
			if (f == null || (fileFilter != null && !fileFilter.accept(f.getName(), prefix, suffix))) {
				continue;
			}
			// A directory wins over a link, and anything else counts as FILE.
			String type = f.isDirectory() ? "DIRECTORY" : f.isSymbolicLink() ? "LINK" : "FILE";
			entries.addElement(new DirectoryEntry(f.getName(), f.getRawListing(), f.getSize(), type, f.isDirectory()));
			if (callback != null) {
				// Each kept entry is reported with its raw listing line and that line's length.
				callback.notifyLine(f.getRawListing().length(), f.getRawListing());
			}
		}
		if (callback != null) {
			// The end notice carries the number of entries kept.
			callback.notifyEnd(entries.size());
		}
	}

	public void changeDirectory(String path) throws SessionException {
		ensureConnected();
		try {
			check(client.changeWorkingDirectory(path));
		} catch (IOException e) {
			throw new SessionException(e.getMessage());
		}
	}

	public void makeDirectory(String path) throws SessionException {
		ensureConnected();
		try {
			check(client.makeDirectory(path));
		} catch (IOException e) {
			throw new SessionException(e.getMessage());
		}
	}

	public void removeDirectory(String path) throws SessionException {
		ensureConnected();
		try {
			check(client.removeDirectory(path));
		} catch (IOException e) {
			throw new SessionException(e.getMessage());
		}
	}

	public void deleteEntry(String path) throws SessionException {
		ensureConnected();
		try {
			check(client.deleteFile(path));
		} catch (IOException e) {
			throw new SessionException(e.getMessage());
		}
	}

	/** The absolute remote path of path, taken from the working directory. */
	public String resolveName(String path) throws SessionException {
		ensureConnected();
		// Resolves against the working directory and normalizes . and ..; e.g. working directory
		// /a/b and path ../c give /a/c. Backslashes from a Windows path are turned back into
		// slashes.
		return Paths.get(getWorkingDirectory()).resolve(path).normalize().toString().replace('\\', '/');
	}

	// :::::::::::::::::::::::::::: HELPERS.

	private void ensureConnected() throws SessionException {
		if (isConnected()) {
			return;
		}
		// Without autoConnect, any remote action before connect fails here.
		if (!autoConnect) {
			throw new SessionException("Not connected.");
		}
		// Auto-connect runs the full connect and login before the action continues.
		connect();
		login();
	}

	private void check(boolean ok) throws SessionException {
		if (!ok) {
			// The exception text is the server's last reply, trimmed.
			throw new SessionException(client.getReplyString().trim());
		}
	}

	private void applyMode() throws SessionException {
		try {
			// Mode 2 sends TYPE I; 0 and 1 both send TYPE A.
			check(client.setFileType(mode == 2 ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE));
		} catch (IOException e) {
			throw new SessionException(e.getMessage());
		}
	}

	public void protocolCommandSent(ProtocolCommandEvent event) {
	}

	public void protocolReplyReceived(ProtocolCommandEvent event) {
		if (callback != null) {
			// Each reply is reported twice: once with protocol, code and trimmed text, then with
			// the code alone.
			callback.notifyReply("FTP", event.getReplyCode(), event.getMessage().trim());
			callback.notifyCode(event.getReplyCode());
		}
	}

	/** A socket that connects through a SOCKS4 proxy: CONNECT to the target's IPv4 address, the proxy user as user id. */
	private static class Socks4Socket extends Socket {
		private final SessionProxy proxy;

		Socks4Socket(SessionProxy proxy) {
			this.proxy = proxy;
		}

		@Override
		public void connect(SocketAddress endpoint, int timeout) throws IOException {
			// The endpoint must be an InetSocketAddress, or the cast fails.
			InetSocketAddress target = (InetSocketAddress) endpoint;
			// The socket first connects to the proxy itself, within the caller's timeout.
			super.connect(new InetSocketAddress(proxy.getHost(), proxy.getPort()), timeout);
			ByteArrayOutputStream request = new ByteArrayOutputStream();
			// SOCKS4 CONNECT request: version 4 and command 1, the port high byte then low byte
			// (21 gives 0, 21), the four IPv4 bytes, then the user id ending in a zero byte.
			request.write(4);
			request.write(1);
			request.write(target.getPort() >> 8);
			request.write(target.getPort());
			// The target host is resolved locally, since SOCKS4 carries an address, not a name.
			request.writeBytes(InetAddress.getByName(target.getHostString()).getAddress());
			request.writeBytes(proxy.getUser().getBytes(StandardCharsets.ISO_8859_1));
			request.write(0);
			getOutputStream().write(request.toByteArray());
			// The reply is eight bytes, and byte 1 equal to 90 means granted. A short reply or any
			// other value closes the socket and fails with the code.
			byte[] reply = getInputStream().readNBytes(8);
			if (reply.length < 8 || reply[1] != 90) {
				close();
				throw new IOException("The SOCKS4 proxy refused the connection" + (reply.length > 1 ? " (" + (reply[1] & 0xFF) + ")." : "."));
			}
		}
	}
}
