package SelriRex;

/**
 * An error while a function or a reply is processed.
 */
public class ProcessingException extends ReplicationException {
    public ProcessingException(String message) {
        // Every instance carries "Processing" as the first ReplicationException argument.
        super("Processing", message);
    }
}
