package SelriRex;

/**
 * Turns a message of an event type into the text to show.
 */
public interface MessageTranslator {
	/**
	 * MessageFormatter passes the type "default".
	 */
	String translate(String eventType, String message);
}
