package SelriRex;

/**
 * A list of longs.
 */
class LongList extends java.util.ArrayList<Long> {
}
