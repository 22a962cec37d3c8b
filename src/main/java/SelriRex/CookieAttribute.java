package SelriRex;

import java.util.Vector;

/**
 * One name=value item of a Set-Cookie header.
 */
public class CookieAttribute extends NameValuePair {
	CookieAttribute(String name, String value) {
		super(name, value);
	}

	/** The ';'-separated items, trimmed; a bare item has an empty value. */
	public static Vector parseAll(String header) {
		Vector items = new Vector();
		for (String item : StringUtils.split(header, true, ';')) {
			int eq = item.indexOf('=');
			// Only the first '=' splits; a bare item such as "Secure" becomes name "Secure" with
			// value "".
			items.add(eq < 0 ? new CookieAttribute(item, "") : new CookieAttribute(item.substring(0, eq).trim(), item.substring(eq + 1).trim()));
		}
		return items;
	}

	/** The value of the attribute with that name (case ignored), "" when absent. */
	public static String findValue(Vector items, String name) {
		// The first match wins; "" can mean absent or empty, so use contains to tell them apart.
		// Every item must be a CookieAttribute.
		for (Object item : items) {
			if (((CookieAttribute) item).nameEquals(name)) {
				return ((CookieAttribute) item).getValue();
			}
		}
		return "";
	}

	public static boolean contains(Vector items, String name) {
		for (Object item : items) {
			if (((CookieAttribute) item).nameEquals(name)) {
				return true;
			}
		}
		return false;
	}
}
