package SelriRex;

/**
 * A key. In a PKCS#12 store: a private key, still encrypted, with the local key id and friendly
 * name of its bag. Of a database table: the key column, its type (PRIMARY or FOREIGN), the
 * referenced table.column of a foreign key, and its position in the key.
 */
class KeyEntry {
    /**
     * Text fields start as "", so a getter gives null only if null was stored; keyInfo starts
     * null.
     */
    String localKeyId = "";
    String friendlyName = "";
    ShroudedKeyBag keyInfo = null;
    String name = "";
    String type = "";
    String target = "";
    String order = "";

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getTarget() {
        return target;
    }

    public String getOrder() {
        return order;
    }
}
