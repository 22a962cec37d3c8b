package SelriRex;

/**
 * The packed streams of a 7z archive.
 */
class PackStreamList extends java.util.ArrayList<PackStream> {
}
