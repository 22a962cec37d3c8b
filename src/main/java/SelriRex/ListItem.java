package SelriRex;

/**
 * Empty base of list items; they can be cloned.
 */
public class ListItem implements Cloneable
{
}
