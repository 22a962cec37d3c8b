package SelriRex;

/**
 * The version of a certificate: 2 for v3.
 */
class CertificateVersion extends Asn1Integer {
}
