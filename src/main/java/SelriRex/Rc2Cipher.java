package SelriRex;

/**
 * Class that encapsulates the RC2 key size setting.
 */
class Rc2Cipher extends Asn1Object
{
	
   
	/**
	 * Error code for an unsupported key size
	 */
	public static final int ERROR_CODE = 223;
	Rc2Parameters parameters; // RC2 specific key information
	CipherState engineState;
	
	/**
	 * Default constructor. Initializes the parameters member.
	 */
	public Rc2Cipher () 
	{
		parameters = new Rc2Parameters ();
		engineState = new CipherState ();

		// 0x30 is the DER SEQUENCE tag; encode wraps the fields in it.
		tag = 0x30;
	}

	/** 
	 * Sets the key size based on an integer argument.
	 * 
	 * @param bits  The key size
	 * 40: 0xA0  <br>
	 * 64: 0x78  <br>
	 * 128 : 0x3A  <br>
	 * Any other value throws a PasswordException
	 */
	public void setKeySize(int bits) throws PasswordException
	{
		// getKeySize must stay the exact inverse of this mapping.
		switch (bits) {                           // Verify valid lengths
			case 40:                                  // 40-bit RC2
				parameters.keySizeCode = 0xA0;
				break;
			case 64:                                  // 64-bit RC2
				parameters.keySizeCode = 0x78;
				break;
			case 128:                                 // 128-bit RC2
				parameters.keySizeCode = 0x3A;
				break;
			default:
				throw new PasswordException (ERROR_CODE, "Unsupported key size for RC2.");
		}
	}
	/** 
	 * Gets the key size currently associated with these settings.
	 * 
	 * @return The key size
	 * 0xA0: return 40  <br>
	 * 0x78: return 64  <br>
	 * 0x3A: 128  <br>
	 * Any other value throws a PasswordException
	 */
	public int getKeySize() throws PasswordException
	{
		switch (parameters.keySizeCode) {         // Verify valid lengths
			case 0xA0:                                // 40-bit RC2
				return 40;
			case 0x78:                                // 64-bit RC2
				return 64;
			case 0x3A:                                // 128-bit RC2
				return 128;
			default:
				throw new PasswordException (ERROR_CODE, "Unsupported key size for RC2.");
		}
	}

	/**
	 * Encrypts data with RC2 in CBC mode and PKCS#5 padding, with the given effective key bits.
	 */
	public static byte[] encrypt (byte[] data, byte[] key, byte[] iv, int effectiveBits) throws Exception
	{
		// Throws if the installed JCE providers offer no RC2 implementation.
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RC2/CBC/PKCS5Padding");
		// The effective key bits are set independently of the key length. The iv must hold at
		// least 8 bytes, and only the first 8 are used.
		cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "RC2"),
			new javax.crypto.spec.RC2ParameterSpec(effectiveBits, iv));
		// PKCS#5 padding always adds 1 to 8 bytes: 13 bytes of input encrypt to 16, and 16 bytes
		// encrypt to 24.
		return cipher.doFinal(data);
	}

	/**
	 * Method that encodes this object into the given buffer.
	 * 
         * 
         * @param buffer The buffer where the encoded data is placed.
         * 
         * @throws PasswordException Any error that prevents proper encoding of 
         * this object.
	 */
	@Override
	public void encode (Asn1Buffer buffer) throws PasswordException
	{
		// The fields are encoded into a scratch buffer first, so the SEQUENCE length is known when
		// temp is wrapped.
		Asn1Buffer temp = new Asn1Buffer ();

		// Collect the encoded bytes of the object's fields.
		parameters.encode (temp);
		engineState.encode (temp);
		temp.wrap (tag);

		// Copy the collected bytes into the output buffer.
		buffer.append (temp.getData(), temp.getOffset(), temp.getLength(), temp.getFlags());
	}

	/**
	 * Method that decodes data from the given buffer into the instance variables
	 * of this object.
	 * 
	 * @param buffer The buffer containing the information that should
	 * be decoded into this object.
	 * 
         * @throws PasswordException Any error that prevents proper decoding of 
         *         this object.
	 * 
	 */
	@Override
	public void decode (Asn1Buffer buffer) throws PasswordException
	{
		// Open a nested buffer over the incoming data and decode the
		// object's fields from it.
		Asn1Buffer temporary = buffer.enterSequence();
		readTag (temporary);
		// Field order must match encode: parameters first, then engineState.
		parameters.decode (temporary);
		engineState.decode (temporary);
		temporary.exitSequence();
	}
}
