package SelriRex;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Passes a stream on after writing its headers and bytes to the logger's file for this layer.
 */
class LoggedInputStream extends ByteArrayInputStream
{
    LoggedInputStream(InputStream in, StreamLogger logger, String suffix, String headers)
    {
        // The whole stream is read into memory first, so it is logged before anything is passed
        // on.
        super(CmsStreams.readAll(in));
        try (FileOutputStream out = new FileOutputStream(logger.prefix + suffix)) {
            // The headers go out as ISO-8859-1, one byte per char, with the body after them
            // unchanged.
            out.write(headers.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
            out.write(buf, 0, count);
        } catch (java.io.IOException e) {
            throw new SmimeException(192, "Cannot write the log: " + CoreException.describe(e));
        }
    }
}
