package SelriRex;

/**
 * Byte values by key, such as the keys derived for each password.
 */
class ByteStore extends java.util.HashMap<String, byte[]> {
}
