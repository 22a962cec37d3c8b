package SelriRex;

/**
 * Empty base of list items.
 */
public class ListItem
{
}
