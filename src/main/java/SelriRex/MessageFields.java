/*
 * Key names for a message's type, message text and timestamp fields. They are static but not
 * final, so they can be reassigned.
 */
package SelriRex;

class MessageFields {
	public static String TYPE_KEY = "type";
	public static String MESSAGE_KEY = "message";
	public static String TIMESTAMP_KEY = "timestamp";
}
