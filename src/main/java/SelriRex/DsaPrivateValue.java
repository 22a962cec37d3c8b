package SelriRex;

/**
 * A DSA key value as an INTEGER.
 */
class DsaPrivateValue extends Asn1BigInteger {
}
