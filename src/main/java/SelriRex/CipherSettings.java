package SelriRex;

/**
 * Cipher parameters that are encoded as one ASN.1 element with the tag typeTag.
 */
abstract class CipherSettings
{
	protected int typeTag = 0x30;

	public abstract void encode (EncodingBuffer buffer) throws PasswordException;

	public abstract void decode (EncodingBuffer buffer) throws PasswordException;

	/** Reads the element's header; the buffer then holds its content. */
	protected void decodeHeader (EncodingBuffer buffer) throws PasswordException
	{
		buffer.readHeader(typeTag);
	}
}
