package SelriRex;

/**
 * Where the S/MIME layers are logged: files named by a path prefix and a suffix per layer.
 */
class StreamLogger
{
    final String prefix;

    StreamLogger(String prefix)
    {
        this.prefix = prefix;
    }

    /**
     * Both a null prefix and an empty prefix turn logging off.
     */
    public boolean isEnabled()
    {
        return prefix != null && prefix.length() > 0;
    }
}
