package SelriRex;

/**
 * A named setting of the engine, passed to the database when the engine opens (user, password...).
 */
class ItemEntry {
    private String name;
    private String value;

    /**
     * The name and value are kept as given; null is accepted.
     */
    ItemEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    /**
     * ProcessingException aside, ProviderException is declared but this body does not throw it.
     */
    public void setName(String name) throws ProviderException {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) throws ProviderException {
        this.value = value;
    }
}
