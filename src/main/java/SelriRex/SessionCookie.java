/*
 * Holds one HTTP cookie's name, value and attributes, and can parse a cookie header string into
 * one. In a parsed cookie, the first name/value pair supplies the name and value, and later pairs
 * supply expires, domain, path and the secure flag. Equality matches another cookie by name,
 * domain and path, or a plain string by name alone.
 */
package SelriRex;

import java.util.Vector;

public class SessionCookie extends ListItem {

	public static SessionCookie parse(String cookie) {
		Vector pairs = CookieAttribute.parseAll(cookie);
		// An input that yields no pairs returns null. A parsed cookie always gets httponly false,
		// whatever the header holds.
		if (pairs.size() > 0) {
			CookieAttribute first = (CookieAttribute) pairs.elementAt(0);
			String name = first.getName();
			String value = first.getValue();
			String expires = CookieAttribute.findValue(pairs, "expires");
			String domain = CookieAttribute.findValue(pairs, "domain");
			String path = CookieAttribute.findValue(pairs, "path");
			boolean secure = CookieAttribute.contains(pairs, "secure");
			return new SessionCookie(name, value, expires, domain, path, secure, false);
		}
		return null;
	}

	public SessionCookie() {
		// Empty strings rather than nulls keep equals and hashCode from dereferencing unset
		// fields. Cookies built this way are marked httponly.
		this("", "", "", "", "", false, true);
	}

	public SessionCookie(String name, String value) {
		this(name, value, "", "", "", false, true);
	}

	public SessionCookie(String name, String value, String expires, String domain, String path, boolean secure, boolean httponly) {
		this.name = name;
		this.value = value;
		this.expires = expires;
		this.domain = domain;
		this.path = path;
		this.secure = secure;
		this.httponly = httponly;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getExpires() {
		return expires;
	}

	public String getDomain() {
		return domain;
	}

	public String getPath() {
		return path;
	}

	public boolean isSecure() {
		return secure;
	}

	public void setName(String n) {
		this.name = n;
	}

	public void setValue(String v) {
		this.value = v;
	}

	public boolean isHttpOnly() {
		return this.httponly;
	}

	/**
	 * A cookie "sid" with domain "a" and path "/" equals another "sid"/"a"/"/" cookie with a
	 * different value, and also equals the string "sid".
	 */
	public boolean equals(Object o) {
		if (o instanceof String) {
			return name.equals(o);
		} else if (o instanceof SessionCookie) {
			SessionCookie c = (SessionCookie) o;
			return name.equals(c.name) && domain.equals(c.domain) && path.equals(c.path);
		}
		return super.equals(o);
	}

	/**
	 * The name's hash, so a cookie hashes like an equal cookie and like its name.
	 */
	public int hashCode() {
		return name.hashCode();
	}

	public String toString() {
		return name + "=" + value;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	private String name;
	private String value;
	private String expires;
	private String domain;
	private String path;
	private boolean secure;
	private boolean httponly;
}
