package SelriRex;

/**
 * Filter of directory listings: keeps the entries whose names start with the session's prefix
 * and end with its suffix.
 */
public class EntryFilter {
	public boolean accept(String name, String prefix, String suffix) {
		// An empty prefix and an empty suffix accept every name.
		return name.startsWith(prefix) && name.endsWith(suffix);
	}
}
