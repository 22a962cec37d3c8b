/*
 * Public store type that adds nothing to StoreBase; all behavior is inherited.
 */
package SelriRex;

public class Pkcs12Store extends StoreBase {
}
