package SelriRex;

/**
 * An OCTET STRING: PKCS#7 data.
 */
class DataContent extends OctetString {
}
