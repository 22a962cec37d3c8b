// Stand-in for the host engine that loads the ad-report operations: an attribute of a template tag.
package SelriRex;

public class TagAttribute {
    private final String name;
    private final String value;

    public TagAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
