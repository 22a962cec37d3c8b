package SelriRex;

import java.math.BigInteger;

/**
 * The rc2ParameterVersion of RC2-CBC parameters: 0xA0, 0x78 or 0x3A for 40, 64 or 128 bits.
 */
class Rc2Parameters
{
	int keySizeCode = 0x3A;

	public void encode (Asn1Buffer buffer)
	{
		// toByteArray gives minimal two's-complement bytes, so 0xA0 encodes as 00 A0 and 0x3A as
		// 3A.
		buffer.writeElement(BigInteger.valueOf(keySizeCode).toByteArray(), 0x02);
	}

	public void decode (Asn1Buffer buffer)
	{
		// The leading 00 keeps 0xA0 positive, so it decodes back to 160.
		keySizeCode = new BigInteger(buffer.readElement(0x02)).intValue();
	}
}
