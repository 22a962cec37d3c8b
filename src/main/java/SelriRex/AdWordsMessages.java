/*
 * Maps the English text of AdWords error messages to the text actually shown, and offers static
 * helpers that format messages and build ReplicationExceptions through MessageFormatter with the
 * shared INSTANCE. The message constants double as lookup keys: the constructor fills a table from
 * each constant to its display text. translate swaps a message for its table entry only under the
 * default event type. Messages with no entry, and every other event type, pass through unchanged.
 */
package SelriRex;

import java.util.Hashtable;

// Assist with translation of error codes
public class AdWordsMessages implements MessageTranslator {
	/**
	 * Shared translator passed by format and newFormattedException; the protected constructor
	 * limits new instances to this package and subclasses.
	 */
	public static AdWordsMessages INSTANCE = new AdWordsMessages();

	// AdWords messages used
	public static final String MSG_OAUTH_TOKEN_MISSING = "An OAuth Access Token must be set to retrieve data from Google AdWords.";
	public static final String MSG_EMPTY_RESPONSE = "The response from Google AdWords is null or empty.";
	public static final String MSG_COLUMNS_MISMATCH = "Selected columns do not match returned columns.";
	public static final String MSG_MONEY_PARSE_ERROR = "Error parsing money value {0}";
	public static final String MSG_DOUBLE_PARSE_ERROR = "Error parsing double value {0}";
	public static final String MSG_CLIENT_CREDENTIALS_MISSING = "Both the OAuth Client Id and Client Secret must be specified.";
	public static final String MSG_DATE_SINGLE_VALUE = "StartDate and EndDate accept a single value.";
	public static final String MSG_REPORT_TYPE_MISSING = "Report Type not specified.";
	public static final String MSG_START_DATE_INVALID = "The StartDate {0} could not be parsed.";
	public static final String MSG_END_DATE_INVALID = "The EndDate {0} could not be parsed.";
	public static final String MSG_DATE_RANGE_INCOMPLETE = "Both StartDate and EndDate must be set to use a date range.";
	public static final String MSG_UNRECOGNIZED_COLUMN = "Unrecognized column {0}.";
	public static final String MSG_NO_COLUMNS = "No columns selected.";
	public static final String MSG_OR_UNSUPPORTED = "The OR operator is not supported by the Google AdWords API.";
	public static final String MSG_ENDS_WITH_LIKE_UNSUPPORTED = "Ends-with filtering for LIKE is not supported by the Google AdWords API.";
	public static final String MSG_ENDS_WITH_NOT_LIKE_UNSUPPORTED = "Ends-with filtering for NOT LIKE is not supported by the Google AdWords API.";
	public static final String MSG_STARTS_WITH_NOT_LIKE_UNSUPPORTED = "Starts-with filtering for NOT LIKE is not supported by the Google AdWords API.";
	public static final String MSG_UNRECOGNIZED_OPERATOR = "Unrecognized operator in WHERE clause: {0}";
	public static final String MSG_OPERATOR_COLUMN_MISMATCH = "Operator {0} cannot be used with column {1} in the WHERE clause.";
	public static final String MSG_UNKNOWN_OPERATION = "Unknown operation {0}";
	public static final String MSG_SCHEMA_VERSION_INVALID = "The Schema connection property must be set to a valid Google AdWords API version.";
	
	/**
	 * Keyed by exact constant text; Hashtable rejects null keys and values, so every entry is a
	 * non-null string.
	 */
	private Hashtable<String, String> messageOverrides = null;
	
	protected AdWordsMessages() {	
		// Entries mapping a constant to itself keep the default wording, and the others replace
		// it. MSG_REPORT_TYPE_MISSING, MSG_START_DATE_INVALID, MSG_END_DATE_INVALID and
		// MSG_DATE_RANGE_INCOMPLETE get no entry, so translate returns them as they are.
		messageOverrides = new Hashtable<String, String>();
		
		// Populate the overrides with messages
		messageOverrides.put(MSG_OAUTH_TOKEN_MISSING, "An OAuth Access Token must be set to retrieve data from Google AdWords.");
		messageOverrides.put(MSG_EMPTY_RESPONSE, "There was a problem getting the response from Google AdWords.  Response is null or empty.");
		messageOverrides.put(MSG_COLUMNS_MISMATCH, MSG_COLUMNS_MISMATCH);
		messageOverrides.put(MSG_MONEY_PARSE_ERROR, MSG_MONEY_PARSE_ERROR);
		messageOverrides.put(MSG_DOUBLE_PARSE_ERROR, MSG_DOUBLE_PARSE_ERROR);
		messageOverrides.put(MSG_CLIENT_CREDENTIALS_MISSING, "Both the OAuth Client Id and Client Secret must be sepcified.");
		messageOverrides.put(MSG_DATE_SINGLE_VALUE, MSG_DATE_SINGLE_VALUE);
		messageOverrides.put(MSG_UNRECOGNIZED_COLUMN, MSG_UNRECOGNIZED_COLUMN);
		messageOverrides.put(MSG_NO_COLUMNS, MSG_NO_COLUMNS);
		messageOverrides.put(MSG_OR_UNSUPPORTED, MSG_OR_UNSUPPORTED);
		messageOverrides.put(MSG_ENDS_WITH_LIKE_UNSUPPORTED, "Ends-with filtering is not supported by the Google AdWords API for LIKE.");
		messageOverrides.put(MSG_ENDS_WITH_NOT_LIKE_UNSUPPORTED, "Ends-with filtering is not supported by the Google AdWords API for NOT LIKE.");
		messageOverrides.put(MSG_STARTS_WITH_NOT_LIKE_UNSUPPORTED, "Starts-with filtering is not supported by the Google AdWords API for NOT LIKE.");
		messageOverrides.put(MSG_UNRECOGNIZED_OPERATOR, MSG_UNRECOGNIZED_OPERATOR);
		messageOverrides.put(MSG_OPERATOR_COLUMN_MISMATCH, "Operator not supported in WHERE clause: {0} for column {1}.");
		messageOverrides.put(MSG_UNKNOWN_OPERATION, "Unrecognized operation {0}");
		messageOverrides.put(MSG_SCHEMA_VERSION_INVALID, MSG_SCHEMA_VERSION_INVALID);
	}
	
	// Method used by message translation system
	public String translate(String eventType, String message) {
		// Starts from the input so that any miss returns the message unchanged.
		String result = message;
		
		// Other event types skip the lookup, and a null eventType throws NullPointerException
		// here.
		if (eventType.equals(MessageFormatter.DEFAULT_TYPE))
		{
			// Only the raw pattern matches a key: "Unknown operation {0}" becomes "Unrecognized
			// operation {0}", but text whose {0} is already filled finds nothing. A null message
			// makes Hashtable.get throw.
			String translation = messageOverrides.get(message);
			
			if (translation != null) {
				result = translation;
			}
		}
		
		return result;
	}
	
	// Add some helper methods to make messaging easier
	public static String format(String msg, Object ... arguments) {
		return MessageFormatter.format(INSTANCE, msg, arguments);
	}
	
	public static ReplicationException newFormattedException(String source, String message, Object...tokens) {
		// Builds and returns the exception without throwing it; callers must throw it themselves.
		return MessageFormatter.createException(INSTANCE, source, message, tokens);
	}
}
