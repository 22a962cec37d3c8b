package SelriRex;

/**
 * A named value of a statement, such as a parameter.
 */
public class SelectItem {
    public String name;
    /**
     * Any object; nothing here restricts its type or forbids null.
     */
    public Object value;

    SelectItem(String name, Object value) {
        this.name = name;
        this.value = value;
    }
}
