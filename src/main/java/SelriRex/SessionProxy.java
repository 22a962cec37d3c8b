/*
 * Holds the proxy settings of a file session; every setter declares SessionException. Only setType
 * checks its input, accepting 0 to 3, while host, port, user and password are stored as given.
 */
package SelriRex;

/**
 * Proxy of a FileSession: type 0 none, 1 HTTP tunnel, 2 SOCKS4, 3 SOCKS5.
 */
public class SessionProxy {
	private int type = 0;
	private String host = "";
	private int port = 0;
	private String user = "";
	private String password = "";

	public int getType() {
		return type;
	}

	public void setType(int type) throws SessionException {
		// An out-of-range value is refused and the previous type is kept, so setType(4) throws and
		// the type stays 0.
		if (type < 0 || type > 3) {
			throw new SessionException("The Enum value '" + type + "' is invalid.");
		}
		this.type = type;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) throws SessionException {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) throws SessionException {
		this.port = port;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) throws SessionException {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) throws SessionException {
		this.password = password;
	}
}
