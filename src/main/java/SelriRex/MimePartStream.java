package SelriRex;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;

/**
 * A MIME part: its headers, then its body.
 */
class MimePartStream extends SequenceInputStream
{
    /** The hash the part's signer uses (see CmsStreams.HASHES). */
    final int hashId;

    MimePartStream(InputStream body, String headers, int hashId)
    {
        // The headers go out as ISO-8859-1, one byte per char; the body follows with nothing added
        // between.
        super(new ByteArrayInputStream(headers.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1)), body);
        this.hashId = hashId;
    }
}
