package SelriRex;

/**
 * Checked error of the replication and data layer; source names where it happened.
 */
public class ReplicationException extends Exception {

    public final String source;

    public ReplicationException(String source, String message) {
        super(message);
        // Stored as given; nothing here checks it for null or empty.
        this.source = source;
    }
}
