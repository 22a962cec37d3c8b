package SelriRex;

/**
 * The external data blocks of a 7z header.
 */
class ExternalData extends java.util.ArrayList<byte[]> {
}
