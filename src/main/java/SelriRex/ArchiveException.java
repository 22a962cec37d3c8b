package SelriRex;

/**
 * Invalid archive entry data.
 */
public class ArchiveException extends CoreException {
    /**
     * The code is handed to CoreException together with the message.
     */
    public ArchiveException(int code, String message) {
        super(code, message);
    }
}
