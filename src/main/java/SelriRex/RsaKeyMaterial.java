package SelriRex;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * Extends the KeyMaterial class to hold the RSA parameters and build
 * the matching keys from them.
 *
 */
abstract class RsaKeyMaterial extends KeyMaterial
{

        /**
         * The modulus value
         */
	protected BigInteger modulus;

        /**
         * The public exponent
         */
	protected BigInteger publicExponent;
        /**
         * The private exponent
         */
	protected BigInteger privateExponent;

        /**
         * The prime p
         */
        protected BigInteger primeP;
        /**
         * The prime q
         */
	protected BigInteger primeQ;

	/**
	 * Exponent of the prime p
         */
	protected BigInteger primeExponentP;
	
        /**
         * Exponent of the prime q
         */
	protected BigInteger primeExponentQ;
	
        /**
         * CRT coefficient
         */
	protected BigInteger crtCoefficient;
	
        /**
         * Default constructor
         */
	protected RsaKeyMaterial () 
	{
		// Every value starts null, meaning absent; createKeys decides which keys to build from
		// these null checks.
		modulus = null;
		publicExponent = null;
		privateExponent = null;
		primeP = null;
		primeQ = null;
		primeExponentP = null;
		primeExponentQ = null;
		crtCoefficient = null;

		keyType = 1;
	}
	
        /**
         * 
         * Once the data values have been initialized this method validates 
	 * and creates an appropriate RSA key pair.
         * 
         * @param provider A valid JCA provider name
         * @throws KeyDataException 
         */
	protected void createKeys(String provider) throws KeyDataException
	{
		// If there is an insufficient collection of necessary values
		// return an error.
		if (modulus == null)
			throw new KeyDataException (280, "RSA key data contained no modulus.");
		// Either exponent is enough: the public one yields publicKey, the private one privateKey.
		if (publicExponent == null && privateExponent == null) {
			String text = "RSA key data contained no public or private values.";
			throw new KeyDataException (280, text);
		} 
	
		// Create keys using the KeyFactory and the RSA algorithm
		try {
			KeyFactory factory = getKeyFactory ("RSA", provider);
	
			// If the public exponent has shown up we should create the
			// matching public key.
			if (publicExponent != null) {
				RSAPublicKeySpec pub;
				pub = new RSAPublicKeySpec (modulus, publicExponent);
				publicKey = factory.generatePublic (pub);
			}
	
			// If the private exponent has shown up we should create the
			// matching private key.
			if (privateExponent != null) {
				// If the crt parameters have come through we can use
				// the CRT method for private key recreation; otherwise
				// a plain modulus/exponent key spec is used.
				if (publicExponent != null && primeP != null && primeQ != null)
				{
					// The CRT path needs e, p and q. Each missing dP, dQ or qInv is derived and
					// written back into its field.
					RSAPrivateCrtKeySpec crt;
	
					// If any of the values was not provided then compute
					// it now from the values that are present.
					if (primeExponentP == null)
						primeExponentP = privateExponent.mod (primeP.subtract (BigInteger.ONE));
					if (primeExponentQ == null)
						primeExponentQ = privateExponent.mod (primeQ.subtract(BigInteger.ONE));
					if (crtCoefficient == null)
						crtCoefficient = primeQ.modInverse(primeP);
	
					crt = new RSAPrivateCrtKeySpec (
						modulus,
						publicExponent,
						privateExponent,
						primeP,
						primeQ,
						primeExponentP,
						primeExponentQ,
						crtCoefficient
					);
					privateKey = factory.generatePrivate (crt);
				} else {
					// Without e, p and q, the spec holds only n and d.
					RSAPrivateKeySpec priv;
					priv = new RSAPrivateKeySpec (modulus, privateExponent);
					privateKey = factory.generatePrivate (priv);
				}
			}
		} catch (Exception e) {
			// An exception means that the values we had were not acceptable
			// to the creation method and thus the key is not valid.
			throw new KeyDataException (280, "Could not validate RSA key data.");
		}
	}

	/**
	 *
	 * @return The bit length of the modulus
	 */
	@Override
	public int getBitLength() 
	{
		// Returns 0 when no modulus is set; otherwise the exact bit count, for example 2048.
		return (modulus != null ? modulus.bitLength() : 0);
	}

}
