package SelriRex;

/**
 * Texts of the server option errors.
 */
class Messages
{
	/**
	 * Fixed texts, used as they stand.
	 */
	public static final String INVALID_OPTION_TYPE = "Invalid option type.";
	public static final String UNKNOWN_OPTION = "Unknown option.";
}
