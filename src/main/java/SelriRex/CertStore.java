/*
 * Base for certificate stores; subclasses implement opening, lookup by subject text, key
 * retrieval, listing and creation. The shared fields hold what open received and a Vector of
 * CertEntry items. The protected helpers turn the JDK certificate inside an X509Cert into the text
 * and bytes those methods report: subject and issuer through DistinguishedName, the serial in hex,
 * and PEM.
 */
package SelriRex;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Vector;

/**
 * A store of certificates and keys: the password, the data or path it was opened with, and its
 * certificates, with helpers that describe them.
 */
public abstract class CertStore {
    protected String password = "";
    /**
     * An empty array rather than null, so code that reads it before open needs no null check.
     */
    protected byte[] storeData = ByteUtil.EMPTY;
    protected int storeMode = 0;
    /** CertEntry items. */
    protected Vector certificates = new Vector();

    public abstract void open(int mode, byte[] data, String password);

    public abstract String getCertificate(String subjectPart, byte[] thumbprint);

    public abstract void removeCertificate(String subjectPart);

    public abstract String getPrivateKeyPem(String subjectPart, String certThumbprint);

    public abstract boolean hasPrivateKey(String subjectPart);

    public abstract String getFriendlyName(String subjectPart);

    public abstract int getPrivateKeyType();

    public abstract PrivateKey getPrivateKey(String subjectPart, String certThumbprint);

    public abstract void listCertificates(CertificateSink sink) throws Exception;

    public abstract PublicKey getPublicKey(String subjectPart, byte[] certThumbprint);

    public abstract void createCertificate(String subject, int serialNumber, int numDaysValid, KeyCertificate caKey,
        CertificateHolder caCert, Vector extensions, String caSubjectPart, int keySize, String digestType);

    /** The subject as "CN=..., O=...", in encoding order. */
    protected String getSubject(X509Cert cert) {
        DistinguishedName name = new DistinguishedName();
        // Works from the principal's DER bytes, which DistinguishedName decodes itself.
        name.parse(cert.certificate.getSubjectX500Principal().getEncoded());
        return name.toText();
    }

    protected String getIssuer(X509Cert cert) {
        DistinguishedName name = new DistinguishedName();
        name.parse(cert.certificate.getIssuerX500Principal().getEncoded());
        return name.toText();
    }

    /** The serial number in hex. */
    protected String getSerialNumber(X509Cert cert) {
        // BigInteger hex is lowercase without leading zeros: a serial of 255 gives "ff", and 4096
        // gives "1000".
        return cert.certificate.getSerialNumber().toString(16);
    }

    protected byte[] getCertificateBytes(X509Cert cert) {
        try {
            return cert.certificate.getEncoded();
        } catch (Exception e) {
            // An encoding failure becomes the unchecked CoreException with code 280, so callers
            // such as formatCertificate declare no exceptions.
            throw new CoreException(280, CoreException.describe(e));
        }
    }

    /** The certificate as PEM text. */
    protected String formatCertificate(X509Cert cert) {
        return ByteUtil.toText(ByteUtil.pemEncode(getCertificateBytes(cert), "CERTIFICATE"));
    }

    protected PublicKey extractPublicKey(X509Cert cert) {
        return cert.certificate.getPublicKey();
    }
}
