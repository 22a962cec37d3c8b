package SelriRex;

/**
 * An OCTET STRING holding a DER certificate.
 */
class CertificateValue extends OctetString {
}
