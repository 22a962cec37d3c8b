package SelriRex;

/**
 * Receives the certificates of a store, one at a time.
 */
public interface CertificateSink {
    void add(byte[] pem, String subject, String issuer, String serialNumber, boolean hasPrivateKey) throws Exception;
}
