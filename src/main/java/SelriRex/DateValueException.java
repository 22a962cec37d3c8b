package SelriRex;

/**
 * Text that cannot be read as a date.
 */
public class DateValueException extends ReplicationException {

    public DateValueException(String message) {
        // Every instance passes "DateTime" as the first argument.
        super("DateTime", message);
    }
}
