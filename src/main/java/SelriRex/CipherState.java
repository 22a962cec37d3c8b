package SelriRex;

/**
 * The initialization vector of cipher parameters, an OCTET STRING.
 */
class CipherState
{
	/**
	 * Eight zero bytes until decode replaces them with whatever length was read.
	 */
	byte[] iv = new byte[8];

	public void encode (Asn1Buffer buffer)
	{
		// 0x04 is the OCTET STRING tag.
		buffer.writeElement(iv, 0x04);
	}

	public void decode (Asn1Buffer buffer)
	{
		iv = buffer.readElement(0x04);
	}
}
