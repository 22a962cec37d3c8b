package SelriRex;

/**
 * A list of booleans.
 */
class BitVector extends java.util.ArrayList<Boolean> {
}
