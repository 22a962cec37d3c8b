package SelriRex;

/**
 * A certificate of a store, with the local key id and friendly name of its bag.
 */
class CertEntry {
    /**
     * The names default to empty strings, not null; certificate stays null until it is set.
     */
    String localKeyId = "";
    String friendlyName = "";
    X509Cert certificate = null;
}
