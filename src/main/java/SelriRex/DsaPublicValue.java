package SelriRex;

/**
 * A DSA key value as an INTEGER.
 */
class DsaPublicValue extends Asn1BigInteger {
}
