/*
 * Digests the input with the algorithm at CmsStreams.HASHES[algorithm] and returns hex text or the
 * raw bytes. The setters check ids at once, and getHash reports an algorithm that is not available
 * as a CodecException with code 194.
 */
package SelriRex;

/**
 * Hashes an input: algorithm ids as CmsStreams.HASHES; encoding 1 gives hex text, 2 the raw digest.
 */
class Hasher
{
    private byte[] input = ByteUtil.EMPTY;
    private int algorithm = 1;
    private int encoding = 2;

    Hasher(Object control, Object owner)
    {
    }

    public void setInput(byte[] data)
    {
        input = data;
    }

    public void setAlgorithm(int id)
    {
        // Index 0 is refused, so valid ids run from 1 to HASHES.length - 1.
        if (id < 1 || id >= CmsStreams.HASHES.length)
            throw new CodecException(194, "Unrecognized hash algorithm.");
        algorithm = id;
    }

    public void setEncoding(int id)
    {
        if (id != 1 && id != 2)
            throw new CodecException(195, "Unrecognized encoding.");
        encoding = id;
    }

    public byte[] getHash()
    {
        try {
            byte[] hash = HashAlgorithm.getInstance(CmsStreams.HASHES[algorithm]).digest(input);
            return encoding == 1 ? ByteUtil.formatBytes(8, hash, 0, hash.length) : hash;
        } catch (HashException e) {
            throw new CodecException(194, e.getMessage());
        }
    }
}
