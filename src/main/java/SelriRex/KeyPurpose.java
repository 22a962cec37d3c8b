package SelriRex;

/**
 * A KeyPurposeId of the extended key usage extension: an OID such as 1.3.6.1.5.5.7.3.1.
 */
class KeyPurpose extends ObjectId {
}
