package SelriRex;

import java.security.cert.X509Certificate;

/**
 * A parsed X.509 certificate.
 */
class X509Cert {
    /**
     * Null until a parse succeeds. A failed parse leaves the previous value.
     */
    X509Certificate certificate;

    /** Reads DER; bad data raises a CoreException (280). */
    public void parse(byte[] der) {
        certificate = KeyCertUtil.parseCertificate(der);
    }
}
