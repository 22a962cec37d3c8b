package SelriRex;

import java.text.MessageFormat;

/**
 * Makes the engine's errors; the message takes {0}, {1}... from the arguments.
 */
public class ErrorFactory {
    public static ReplicationException create(String code, String message, Object... arguments) {
        return new ReplicationException(code, arguments.length == 0 ? message : MessageFormat.format(message, arguments));
    }
}
