package SelriRex;

/**
 * A ProviderException passed on where no checked exception is declared.
 */
public class RuntimeProviderException extends RuntimeException {
    public RuntimeProviderException(ProviderException cause) {
        // Keeps the message and the original exception as the cause.
        super(cause.getMessage(), cause);
    }
}
