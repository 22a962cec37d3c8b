package SelriRex;

/**
 * How names are written into SQL text; DEFAULT puts them in brackets.
 */
public enum NameFormat {
    /**
     * The only format.
     */
    DEFAULT
}
