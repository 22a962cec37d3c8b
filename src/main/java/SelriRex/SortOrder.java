package SelriRex;

// Enum-type class for Order by sort order
public enum SortOrder {
	Asc,
	Desc;

	/**
	 * Returns a copy, so a caller that changes the array does not alter the enum's own values.
	 */
	public static final SortOrder[] values2() {
		return values().clone();
	}

	/**
	 * Case-sensitive: "Asc" parses, but "asc" or "ASC" throws IllegalArgumentException, and null
	 * throws NullPointerException.
	 */
	public static SortOrder parse(String value) {
		return Enum.valueOf(SortOrder.class, value);
	}
}
