package SelriRex;

/**
 * Whether a record's key was found on the destination.
 */
enum LookupResult {
	/**
	 * NOT_FOUND comes first, so its ordinal is 0.
	 */
	NOT_FOUND,
	FOUND
}
