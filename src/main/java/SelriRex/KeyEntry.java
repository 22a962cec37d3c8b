package SelriRex;

/**
 * A private key of a store, still encrypted, with the local key id and friendly name of its bag.
 */
class KeyEntry {
    String localKeyId = "";
    String friendlyName = "";
    ShroudedKeyBag keyInfo = null;
}
