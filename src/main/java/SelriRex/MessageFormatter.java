/*
 * Translates the template under the "default" event type when there is a translator, then fills in
 * the arguments. createException wraps the result with its source.
 */
package SelriRex;

/**
 * Formats messages: the template is translated first, then {0}, {1}... take the arguments.
 */
public class MessageFormatter {
	public static final String DEFAULT_TYPE = "default";

	public static String format(MessageTranslator translator, String message, Object... arguments) {
		String text = translator == null ? message : translator.translate(DEFAULT_TYPE, message);
		for (int i = 0; i < arguments.length; i++) {
			// "Table {0}" with "T1" gives "Table T1", and a null argument becomes "null".
			text = text.replace("{" + i + "}", String.valueOf(arguments[i]));
		}
		return text;
	}

	public static ReplicationException createException(MessageTranslator translator, String source, String message, Object... arguments) {
		return new ReplicationException(source, format(translator, message, arguments));
	}
}
