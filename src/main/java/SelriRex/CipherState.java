package SelriRex;

/**
 * The initialization vector of cipher parameters, an OCTET STRING.
 */
class CipherState
{
	byte[] iv = new byte[8];

	public void encode (EncodingBuffer buffer)
	{
		buffer.writeElement(0x04, iv);
	}

	public void decode (EncodingBuffer buffer) throws PasswordException
	{
		iv = buffer.readElement(0x04);
	}
}
