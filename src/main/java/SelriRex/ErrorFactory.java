package SelriRex;

/**
 * Makes the engine's errors; the message takes {0}, {1}... from the arguments.
 */
public class ErrorFactory {
    public static ReplicationException create(String code, String message, Object... arguments) {
        // Arguments fill the message by position, so {0} takes the first one.
        return MessageFormatter.createException(null, code, message, arguments);
    }
}
