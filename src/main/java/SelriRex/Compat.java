/*
 * Thin static wrappers that hand each call straight to Hashtable or System.arraycopy.
 */
package SelriRex;

import java.util.Hashtable;

/**
 * Static Hashtable and array helpers.
 */
class Compat {
	public static void put(Hashtable table, Object key, Object value) {
		table.put(key, value);
	}

	public static Object get(Hashtable table, Object key) {
		return table.get(key);
	}

	public static KeyIterator keys(Hashtable table) {
		return new KeyIterator(table.keySet().iterator());
	}

	/**
	 * Keeps System.arraycopy's rules: out-of-range positions throw, and overlapping ranges in one
	 * array copy correctly.
	 */
	public static void arraycopy(byte[] src, int srcPos, byte[] dest, int destPos, int length) {
		System.arraycopy(src, srcPos, dest, destPos, length);
	}
}
