package SelriRex;

/**
 * The key state of traditional PKWARE (ZipCrypto) encryption, seeded from a password.
 */
class CipherKeys {
    /**
     * These fixed start values are part of the ZipCrypto scheme; the password bytes are mixed into
     * them.
     */
    private int key0 = 0x12345678;
    private int key1 = 0x23456789;
    private int key2 = 0x34567890;

    CipherKeys(byte[] password) {
        for (byte b : password) {
            updateKeys(b);
        }
    }

    /** The next key stream byte; the state is unchanged. */
    int nextKeyByte() {
        // Only the low 16 bits of key2 affect the key byte.
        int t = (key2 | 2) & 0xFFFF;
        return ((t * (t ^ 1)) >>> 8) & 0xFF;
    }

    void updateKeys(byte plain) {
        key0 = crc32(key0, plain);
        // int arithmetic wraps modulo 2^32, which the scheme relies on.
        key1 = (key1 + (key0 & 0xFF)) * 134775813 + 1;
        key2 = crc32(key2, (byte) (key1 >>> 24));
    }

    private static int crc32(int crc, byte b) {
        // The byte is sign-extended, but the mask keeps only its low 8 bits.
        int c = (crc ^ b) & 0xFF;
        for (int k = 0; k < 8; k++) {
            c = (c & 1) != 0 ? (c >>> 1) ^ 0xEDB88320 : c >>> 1;
        }
        return c ^ (crc >>> 8);
    }
}
