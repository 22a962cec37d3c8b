package SelriRex;

/**
 * A list of ints.
 */
class IntList extends java.util.ArrayList<Integer> {
}
