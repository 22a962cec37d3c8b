package SelriRex;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Base64;

/**
 * The base64 text of a stream, in 76-column lines ending in CRLF.
 */
class Base64InputStream extends ByteArrayInputStream
{
    Base64InputStream(InputStream in)
    {
        // The whole input is read and encoded at construction.
        super(Base64.getMimeEncoder().encode(CmsStreams.readAll(in)));
    }
}
