package SelriRex;

/**
 * The PKCS#12 store, open to any caller.
 */
public class StoreBase extends Pkcs12KeyStore {
}
