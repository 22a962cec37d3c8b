package SelriRex;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that decrypts its source with a key stream
 * derived from a password.
 */
class DecryptingInputStream extends InputStream {
    
    /**
     * Encrypted input; each byte read advances the key state in step with the plaintext.
     */
    InputStream source;
    
    /**
     * Key state seeded from the key value; it changes after every decrypted byte, so bytes must be
     * decrypted strictly in stream order.
     */
    CipherKeys keys;

    long checkHigh;
    
    long checkLow;

    /**
     * Consumes the 12-byte header from the source before returning, so the first read() yields
     * data that follows the header.
     */
    public DecryptingInputStream(InputStream source, byte[] keyValue, long checkHigh, long checkLow) throws IOException {
        this.source = source;
        this.keys = new CipherKeys(keyValue);
        this.checkHigh = checkHigh;
        this.checkLow = checkLow;

        // We can read the high and low token at the start of the file to see if the password is correct
        //
        verifyPassword();
    }

    /**
     * Decrypts the 12 header bytes. Only the last one is checked, against the top byte of
     * checkHigh or the second-lowest byte of checkLow; either match is accepted. All 12 still feed
     * the key state.
     */
    private void verifyPassword() throws IOException {
        for (int i = 0; i < 12; i++) {
            int c = source.read();

            if (i == 11) {
                // Only the last header byte is compared; the earlier eleven only advance the keys.
                byte verificationByte = (byte) (c ^ keys.nextKeyByte());
                byte high = (byte) (checkHigh >> 24);
                byte low = (byte) (checkLow >> 8);

                if (verificationByte != high && verificationByte != low) {
                    throw new PasswordException(105, "The password supplied is incorrect.");
                }
            }

            // Update the keys
            //
            keys.updateKeys((byte) (c ^ keys.nextKeyByte()));
        }
    }
    
    @Override
    public int read() throws IOException {
        // End of stream returns -1 at once, leaving the key state untouched.
        int c = source.read();

        if (c == -1)
            return -1;

        // Decypher the byte and update the next keys
        //
        c = (c & 0xff);
        c ^= keys.nextKeyByte();
        // The keys advance with the decrypted byte, not the byte read from the source.
        keys.updateKeys((byte) c);

        return c & 0xff;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // At end of stream readSize is -1, so the loop runs zero times and -1 is passed back
        // unchanged.
        int readSize = source.read(buffer, offset, length);

        for (int j = 0; j < readSize; j++) {
            // Decrypts in place within buffer[offset, offset + readSize); bytes beyond readSize
            // are left as they were.
            buffer[offset + j] = (byte) (buffer[offset + j] & 0xff ^ keys.nextKeyByte());
            keys.updateKeys(buffer[offset + j]);
        }

        return readSize;
    }
}
