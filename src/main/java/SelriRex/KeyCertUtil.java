package SelriRex;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

class KeyCertUtil {
	
	/**
	 * KEY_USAGE_BITS and KEY_USAGE_NAMES are parallel: index i pairs a bit with its name, so both
	 * arrays need the same order and length.
	 */
	public static final int[] KEY_USAGE_BITS = {
		0x80,
		0x40,
		0x20,
		0x10,
		0x08,
		0x04,
		0x02,
		0x01
	};
	
	public static final String[] KEY_USAGE_NAMES = {
		"Digital Signatures",
		"Key Authentication",
		"Key Encryption",
		"Data Encryption",
		"Key Agreement",
		"Certificate Signing",
		"Key Signing",
		"Encryption Only"
	};
	
	/**
	 * Groups: 2 is the dash run, which the \2 backreferences force to repeat on both lines. 3 is
	 * the label, which must match again in the END line. 6 is the optional algorithm word (for
	 * example "RSA"), 7 is PRIVATE or PUBLIC, 8 is the header block, and 9 is the base64 body,
	 * with every body line ending in a line break.
	 */
	public static RegexPattern PEM_PATTERN = new RegexPattern(
		"((-{4,5})[ \\t]?BEGIN ((((?:(.+) )?(PRIVATE|PUBLIC)) KEY)|CERTIFICATE)[ \\t]?\\2)(?:[\\r\\n|\\r|\\n]*)((?:.*:(?:[ \\t](?:[^\\\\\\r\\n]*(?:\\\\(?:\\r\\n|\\r|\\n)?)?)*)?(?:\\r\\n|\\r|\\n))*)(?:[\\r\\n|\\r|\\n]*)((?:[a-zA-Z0-9+/]+={0,2}(?:[\\r\\n|\\r|\\n]+))+)(\\2[ \\t]?END \\3[ \\t]?\\2)(?:[\\r\\n|\\r|\\n]*)",
		6);
	
	/**
	 * Group 1 is the header name and group 2 its value, including lines continued with a trailing
	 * backslash. A header must end with a line break.
	 */
	public static RegexPattern HEADER_PATTERN = new RegexPattern(
		"([^: \\t\\r\\n]+)[ \\t]*:((?:[^\\\\\\r\\n]*(?:[ \\t]*\\\\(?:\\r\\n|\\r|\\n))*)+)(?:\\r\\n|\\r|\\n)",
		6);
	
	/**
	 * Group 1 is the key type, group 2 the base64 key blob, and group 3 the optional trailing
	 * comment.
	 */
	public static RegexPattern SSH_KEY_PATTERN = new RegexPattern(
		"ssh-(rsa|dsa|dss) ([a-zA-Z0-9+/]+={0,2})(?: (.*))?",
		6);
	
	/**
	 * The fields must appear in this fixed order. Groups: 1 file version, 2 key type, 3
	 * encryption, 4 comment, 5 and 6 public line count and base64, 7 and 8 private line count and
	 * base64, 9 hex MAC.
	 */
	public static RegexPattern PUTTY_KEY_PATTERN = new RegexPattern(
		"PuTTY-User-Key-File-(1|2):[ \\t]*ssh-(rsa|dss)[ \\t]*(?:[\\r\\n|\\r|\\n]*)Encryption:[ \\t]*(aes256-cbc|none)[ \\t]*(?:[\\r\\n|\\r|\\n]*)Comment:[ \\t]*(.*)[ \\t]*(?:[\\r\\n|\\r|\\n]*)Public-Lines:[ \\t]*(\\d+)[ \\t]*(?:[\\r\\n|\\r|\\n]*)([a-zA-Z0-9+/\\s]+={0,2})[ \\t]*(?:[\\r\\n|\\r|\\n]*)Private-Lines:[ \\t]*(\\d+)[ \\t]*(?:[\\r\\n|\\r|\\n]*)([a-zA-Z0-9+/\\s]+={0,2})[ \\t]*(?:[\\r\\n|\\r|\\n]*)Private-MAC:[ \\t]*([a-zA-Z0-9]+)[ \\t]*(?:[\\r\\n|\\r|\\n]*)",
		6);
	
	/**
	 * OID to name mappings.
	 */
	protected static Hashtable OID_NAMES = new Hashtable();
	
	public static int counter = 0;
	
	static {
		// canonicalOid searches these values in reverse, so each short name must map to one OID
		// only.
		Compat.put(OID_NAMES, "1.2.840.113549.1.9.1", "E");
		Compat.put(OID_NAMES, "2.5.4.3", "CN");
		Compat.put(OID_NAMES, "2.5.4.6", "C");
		Compat.put(OID_NAMES, "2.5.4.7", "L");
		Compat.put(OID_NAMES, "2.5.4.8", "S");
		Compat.put(OID_NAMES, "2.5.4.9", "STREET");
		Compat.put(OID_NAMES, "2.5.4.10", "O");
		Compat.put(OID_NAMES, "2.5.4.11", "OU");
		Compat.put(OID_NAMES, "2.5.4.12", "T");
		Compat.put(OID_NAMES, "2.5.4.17", "PostalCode");
	}
	
	/**
	 * Gets a name for an OID.
	 * 
	 * @param sOID the OID to get a human readable name for.
	 * 
	 * @return the human readable name of the specified OID.
	 */
	public static String oidName(String sOID) {
		return (String)Compat.get(OID_NAMES, sOID);
	}
	
	/**
	 * Takes an X.500 distinguished name and parses it into its individual
	 * components. Short names such as "CN" are mapped back to their OIDs.
	 *    
	 * @param sDN the X.500 distinguished name.
	 * 
	 * @return the parsed distinguished name.
	 */
	public static DistinguishedName parseSubject(String sDN) {
		
		// parse subject
		DistinguishedName eRoot = new DistinguishedName();
		StringBuffer sbName = new StringBuffer();
		StringBuffer sbValue = new StringBuffer();
		boolean bName = true;
		boolean bQuoted = false;
		boolean bAdd = false;
		for (int i = 0; i < sDN.length(); i++) {
			char cChar = sDN.charAt(i);
			if (bName) {
				// still parsing element name
				if (cChar == '=') {
					// Only the first '=' ends the name. Later '=' characters are kept in the
					// value.
					bName = false;
				}
				else
				if (cChar != ' ') {
					// Spaces are dropped from names only. Values keep theirs, including a leading
					// space after '='.
					sbName.append(cChar);
				}
			}
			else {
				// still parsing element value
				if (bQuoted) {
					// collect value until closing quote
					if (cChar == '"') {
						bQuoted = false;
					}
					else {
						sbValue.append(cChar);
					}
				}
				else {
					if (cChar == '"') {
						// Quote marks are not kept. A comma inside quotes is value text, and a
						// quote left open runs to the end of the string.
						bQuoted = true;
					}
					else
					if (cChar == ',') {
						bName = true;
						bAdd = true;
					}
					else {
						sbValue.append(cChar);
					}
				}
				
				// check if last
				if (i == sDN.length() - 1) {
					// The last pair is only flushed while reading a value, so a trailing name with
					// no '=' is dropped.
					bAdd = true;
				}
				
				// check if new element should be added
				if (bAdd) {
					AttributeTypeValue eSubject =
						new AttributeTypeValue();
					String sKey = sbName.toString();
					// Short names match case-sensitively, so "cn" stays "cn". Unknown names,
					// including OIDs written out, are kept as given.
					sKey = canonicalOid(sKey);
					eSubject.type.value = sKey;
					eSubject.value.tag = stringTypeFor(sKey);
					eSubject.value.bytes = ByteUtil.stringToBytes(sbValue.toString());
					RdnSet eData = new RdnSet();
					eData.add(eSubject);
					eRoot.add(eData);
					bAdd = false;
					sbName = new StringBuffer();
					sbValue = new StringBuffer();
				}
			}
		}
		return eRoot;
	}
	
	/**
	 * Maps a short name (such as "CN") back to its OID.
	 * 
	 * @param oid the name to translate.
	 * 
	 * @return the OID for the name, or the name itself if it is not known.
	 */
	private static String canonicalOid(String oid) {
		// Reverse lookup over OID_NAMES. It returns the input itself when no short name matches.
		KeyIterator it = Compat.keys(OID_NAMES);
		while (it.hasNext()) {
			String key = (String)it.next();
			String val = (String)Compat.get(OID_NAMES, key);
			if (oid.equals(val)) {
				return key;
			}
		}
		return oid;
	}
	
	/**
	 * Finds the ASN.1 string type for an attribute OID.
	 * 
	 * @param s the OID.
	 * 
	 * @return the string type tag.
	 */
	private static int stringTypeFor(String s) {
		// 19 = PrintableString
		// 22 = IA5String (ASCII)
		int keyType = 19;
		// Email, domainComponent, mail and unstructuredName values get IA5String (22). Every other
		// attribute gets PrintableString (19).
		if (!s.equals("1.2.840.113549.1.9.1") &&
			!s.equals("0.9.2342.19200300.100.1.25") &&
			!s.equals("0.9.2342.19200300.100.1.3") &&
			!s.equals("1.2.840.113549.1.9.2")) {
			keyType = 19;
		}
		else {
			keyType = 22;
		}
		return keyType;
	}
	
	/**
	 * Formats a Date into UTC format. Depending on the year, the date will be
	 * formatted in the 2-digit or 4-digt date format.
	 * 
	 * @param d the date to format.
	 * 
	 * @return a String representing the date in UTC format.
	 */
	public static String formatUtcTime(Date d) {
		// get short version
		DateFormat fmt1 = new SimpleDateFormat("yyMMddHHmmss");
		// A new formatter per call avoids sharing SimpleDateFormat across threads. GMT makes the
		// trailing Z correct.
		fmt1.setTimeZone(TimeZone.getTimeZone("GMT"));
		String utcTime = fmt1.format(d) + "Z";
		// get long version
		DateFormat fmt2 = new SimpleDateFormat("yyyyMMddHHmmss");
		fmt2.setTimeZone(TimeZone.getTimeZone("GMT"));
		String utcTime2050 = fmt2.format(d) + "Z";
		// Both strings start with a 4-digit year, so a string comparison orders them by year.
		// Before 2050 the result is yyMMddHHmmssZ (13 characters); from 2050 on it is
		// yyyyMMddHHmmssZ (15 characters).
		if (utcTime2050.substring(0, 4).compareTo("2050") < 0) {
			// return short version before 2050
			return utcTime;
		}
		return utcTime2050;
	}
	
	/**
	 * Gets an RSA key based on an existing key.
	 * 
	 * @param eKey the existing key.
	 * 
	 * @return an RSA key.
	 */
	public static Object rsaKeyOf(KeyCertificate eKey) {
		// The casts throw if the key is not RSA. The public half is dropped when there is no
		// certificate data, and the private half when hasPrivateKey is false.
		RSAPrivateKey privKey =
			(RSAPrivateKey)eKey.getPrivateKey();
		RSAPublicKey pubKey =
			(RSAPublicKey)eKey.getPublicKey();
		// check for associated certificate
		if (eKey.getCertificateData().length() <= 0) {
			pubKey = null;
		}
		// check if key is private
		if (!eKey.hasPrivateKey()) {
			privKey = null;
		}
		// Null when both halves were dropped.
		return toRsaKeyStruct(privKey, pubKey);
	}
	
	/**
	 * Converts a public/private RSA key pair to the internal key structure.
	 * 
	 * @param privKey the private key.
	 * @param pubKey the public key.
	 * 
	 * @return a RsaKeyData object with the RSA key pair, or null if both keys are null.
	 */
	public static Object toRsaKeyStruct(RSAPrivateKey privKey, RSAPublicKey pubKey) {
		if (privKey == null && pubKey == null) {
			return null;
		}
		RsaKeyData eKey =
			new RsaKeyData();
		if (pubKey != null) {
			// set public key
			eKey.modulus = bigIntegerBytes(pubKey.getModulus());
			eKey.exponent = bigIntegerBytes(pubKey.getPublicExponent());
		}
		if (privKey != null) {
			// A private key's modulus replaces the public one. The public exponent and CRT values
			// come only from an RSAPrivateCrtKey or the public key, so a plain private key alone
			// leaves them null.
			eKey.modulus = bigIntegerBytes(privKey.getModulus());
			eKey.privateExponent = bigIntegerBytes(privKey.getPrivateExponent());
			if (privKey instanceof RSAPrivateCrtKey) {
				// get exponent & CRT values out of private key
				RSAPrivateCrtKey crtKey =
					(RSAPrivateCrtKey)privKey;
				eKey.exponent = bigIntegerBytes(crtKey.getPublicExponent());
				eKey.p = bigIntegerBytes(crtKey.getPrimeP());
				eKey.q = bigIntegerBytes(crtKey.getPrimeQ());
				eKey.dp = bigIntegerBytes(crtKey.getPrimeExponentP());
				eKey.dq = bigIntegerBytes(crtKey.getPrimeExponentQ());
				eKey.inverseQ = bigIntegerBytes(crtKey.getCrtCoefficient());
			}
		}
		return eKey;
	}
	
	/**
	 * Gets a DSA key based on an existing key.
	 * 
	 * @param eKey the existing key.
	 * 
	 * @return a DSA key.
	 */
	public static Object dsaKeyOf(KeyCertificate eKey) {
		DSAPrivateKey privKey =
			(DSAPrivateKey)eKey.getPrivateKey();
		DSAPublicKey pubKey =
			(DSAPublicKey)eKey.getPublicKey();
		// check for associated certificate
		if (eKey.getCertificateData().length() <= 0) {
			pubKey = null;
		}
		// check if key is private
		if (!eKey.hasPrivateKey()) {
			privKey = null;
		}
		return toDsaKeyStruct(privKey, pubKey);
	}
	
	/**
	 * Converts a public/private DSA key pair to the internal key structure.
	 * 
	 * @param privKey the private key.
	 * @param pubKey the public key.
	 * 
	 * @return a DsaKeyData object with the DSA key pair, or null if both keys are null.
	 */
	public static Object toDsaKeyStruct(DSAPrivateKey privKey, DSAPublicKey pubKey) {
		if (privKey == null && pubKey == null) {
			return null;
		}
		
		// private key
		DsaKeyData eKey =
			new DsaKeyData();
		
		// key parameters
		DSAParams eParams = null;
		
		// public parameters
		if (pubKey != null) {
			eKey.y = bigIntegerBytes(pubKey.getY());
			eParams = pubKey.getParams();
		}
		
		// private parameters
		if (privKey != null) {
			eKey.x = bigIntegerBytes(privKey.getX());
			// When both keys are present, the private key's parameters are the ones used.
			eParams = privKey.getParams();
		}
		
		// add key parameters (if available)
		if (eParams != null) {
			eKey.p = bigIntegerBytes(eParams.getP());
			eKey.g = bigIntegerBytes(eParams.getG());
			eKey.q = bigIntegerBytes(eParams.getQ());
		}
		
		return eKey;
	}
	
	/**
	 * Normalizes the pieces of a DSA key to the standard bit sizes.
	 * 
	 * @param eKey the key to normalize.
	 */
	public static void normalizeDsaKey(DsaKeyData eKey) {
		// round the bit size of p down to a multiple of 64
		int iBits = (eKey.p.length * 8) + 8;
		// p's length plus one byte, rounded down to a multiple of 64 bits. A 1024-bit p gives 129
		// bytes from toByteArray: 1032 + 8 = 1040, minus 16, leaves 1024 bits. The same p without
		// the sign byte (128 bytes) also gives 1024. p must not be null.
		int iRem = iBits % 64;
		iBits -= iRem;
		
		// normalize key parts
		eKey.y = leftPad(iBits / 8, eKey.y);
		eKey.g = leftPad(iBits / 8, eKey.g);
		eKey.p = leftPad(iBits / 8, eKey.p);
		
		// normalize q
		int iNewQBits = 160;
		// The q size is picked from p's size: under 2048 bits gives 160, under 3072 gives 224,
		// otherwise 256.
		if (iBits < 2048) {
			iNewQBits = 160;
		}
		else
		if (iBits < 3072) {
			iNewQBits = 224;
		}
		else {
			iNewQBits = 256;
		}
		// leftPad cuts the extra leading byte, so a 21-byte q from toByteArray becomes 20 bytes. x
		// is padded to the same length as q.
		eKey.q = leftPad(iNewQBits / 8, eKey.q);
		eKey.x = leftPad(iNewQBits / 8, eKey.x);
	}
	
	/**
	 * Normalizes the pieces of an RSA key to the standard bit sizes.
	 * 
	 * @param eKey the key to normalize.
	 */
	public static void normalizeRsaKey(RsaKeyData eKey) {
		// A key with no modulus is left completely unchanged.
		if (eKey.modulus == null) {
			return;
		}
		// round the modulus length to the nearest multiple of 8 bytes
		int iBytes = eKey.modulus.length;
		// The modulus length is rounded to the nearest multiple of 8 bytes: a remainder of 4 or
		// more rounds up. 257 bytes (2048 bits plus sign byte) gives 256, 255 gives 256, and 252
		// gives 256.
		iBytes -= iBytes % 8;
		int iBitAdd = 0;
		if (eKey.modulus.length % 8 >= 4) {
			iBitAdd = 8;
		}
		iBytes += iBitAdd;
		int iBits = iBytes * 8;
		// replace values
		eKey.modulus = leftPad(iBits / 8, eKey.modulus);
		eKey.privateExponent = leftPad(iBits / 8, eKey.privateExponent);
		// The CRT values are sized at half the modulus. exponent is left as is.
		eKey.p = leftPad(iBits / 16, eKey.p);
		eKey.q = leftPad(iBits / 16, eKey.q);
		eKey.dq = leftPad(iBits / 16, eKey.dq);
		eKey.inverseQ = leftPad(iBits / 16, eKey.inverseQ);
		eKey.dp = leftPad(iBits / 16, eKey.dp);
	}
	
	/**
	 * Pads a byte array with zeros on the left, or cuts bytes off the left
	 * if it is longer than the requested size.
	 * 
	 * @param iTotalSize the size to pad the byte array to.
	 * @param aBuffer the byte array to pad.
	 * 
	 * @return the newly padded byte array.
	 */
	public static byte[] leftPad(int iTotalSize, byte[] aBuffer) {
		// Null passes through, so optional key parts can be normalized without checks.
		if (aBuffer == null) {
			return null;
		}
		// leftPad(4, {1,2}) gives {0,0,1,2}. leftPad(2, {0,1,2}) gives {1,2}, keeping the
		// rightmost bytes.
		int iAddZeros = iTotalSize - aBuffer.length;
		if (iAddZeros != 0) {
			byte[] aNewBuffer = new byte[aBuffer.length + iAddZeros];
			if (iAddZeros > 0) {
				System.arraycopy(aBuffer, 0, aNewBuffer, iAddZeros, aBuffer.length);
			}
			else {
				System.arraycopy(aBuffer, -iAddZeros, aNewBuffer, 0, aNewBuffer.length);
			}
			return aNewBuffer;
		}
		// When the length already matches, the same array is returned, not a copy.
		return aBuffer;
	}
	
	/**
	 * Converts a private/public key to an XML-formatted String.
	 * 
	 * @param eKey the private/public key.
	 * @param bIncludePrivate true to include the private and public key data,
	 * false to only include the public key data.
	 * 
	 * @return the XML-formatted String.
	 */
	public static String keyToXml(
		KeyCertificate eKey,
		boolean bIncludePrivate) {
		// A null key, a dropped key, or an algorithm other than RSA (1) or DSA (2) all give "".
		if (eKey == null) {
			return "";
		}
		else
		// 1 = RSA
		if (eKey.getKeyAlgorithm() == 1) {
			Object oKeyStruct = rsaKeyOf(eKey);
			if (oKeyStruct == null) {
				return "";
			}
			return rsaToXml((RsaKeyData)oKeyStruct, bIncludePrivate);
		}
		else
		// 2 = DSA
		if (eKey.getKeyAlgorithm() == 2) {
			Object oKeyStruct = dsaKeyOf(eKey);
			if (oKeyStruct == null) {
				return "";
			}
			return dsaToXml((DsaKeyData)oKeyStruct, bIncludePrivate);
		}
		return "";
	}
	
	/**
	 * Converts a private/public RSA key pair to an XML-formatted String.
	 * 
	 * @param eKey the RSA key pair to convert.
	 * @param bIncludePrivate true to include the private and public key data,
	 * false to only include the public key data.
	 * 
	 * @return the XML-formatted String.
	 */
	public static String rsaToXml(RsaKeyData eKey, boolean bIncludePrivate) {
		// normalizeRsaKey changes eKey in place, so the caller's struct is padded after this call.
		StringBuffer sbRsaKey = new StringBuffer();
		
		// normalize key
		normalizeRsaKey(eKey);
		
		sbRsaKey.append("<RSAKeyValue>");
		
		// append public key info
		appendXmlElement(sbRsaKey, "Modulus", eKey.modulus);
		appendXmlElement(sbRsaKey, "Exponent", eKey.exponent);
		
		// append private key info
		if (bIncludePrivate) {
			appendXmlElement(sbRsaKey, "P", eKey.p);
			appendXmlElement(sbRsaKey, "Q", eKey.q);
			appendXmlElement(sbRsaKey, "DP", eKey.dp);
			appendXmlElement(sbRsaKey, "DQ", eKey.dq);
			appendXmlElement(sbRsaKey, "InverseQ", eKey.inverseQ);
			appendXmlElement(sbRsaKey, "D", eKey.privateExponent);
		}
		
		sbRsaKey.append("</RSAKeyValue>");
		
		return sbRsaKey.toString();
	}
	
	/**
	 * Converts a private/public DSA key pair to an XML-formatted String.
	 * 
	 * @param eKey the DSA key pair to convert.
	 * @param bIncludePrivate true to include the private and public key data,
	 * false to only include the public key data.
	 * 
	 * @return the XML-formatted String.
	 */
	public static String dsaToXml(DsaKeyData eKey, boolean bIncludePrivate) {
		// normalize key
		normalizeDsaKey(eKey);
		
		// build DSA string
		StringBuffer sbDsaKey = new StringBuffer();
		// normalizeDsaKey changes eKey in place and needs p to be present.
		sbDsaKey.append("<DSAKeyValue>");
		appendXmlElement(sbDsaKey, "P", eKey.p);
		appendXmlElement(sbDsaKey, "Q", eKey.q);
		appendXmlElement(sbDsaKey, "G", eKey.g);
		appendXmlElement(sbDsaKey, "Y", eKey.y);
		// toDsaKeyStruct never sets j, so J is left out for keys built there.
		appendXmlElement(sbDsaKey, "J", eKey.j);
		if (bIncludePrivate) {
			appendXmlElement(sbDsaKey, "X", eKey.x);
		}
		sbDsaKey.append("</DSAKeyValue>");
		return sbDsaKey.toString();
	}
	
	/**
	 * Helper method that appends an XML tag with byte array data to a
	 * StringBuffer.
	 * 
	 * @param sb the StringBuffer to appends to.
	 * @param sXmlTag the XML tag to append.
	 * @param aData the byte array data.
	 */
	private static void appendXmlElement(StringBuffer sb, String sXmlTag, byte[] aData) {
		// Null or empty parts are left out entirely, not written as empty tags.
		if (aData != null && aData.length > 0) {
			sb.append("<" + sXmlTag + ">");
			sb.append(ByteUtil.bytesToString(
				ByteUtil.base64Encode(aData, false)));
			sb.append("</" + sXmlTag + ">");
		}
	}
	
	/**
	 * Converts a big integer to a byte array.
	 * 
	 * @param eInteger the integer to convert.
	 * 
	 * @return the byte array data.
	 */
	private static byte[] bigIntegerBytes(BigInteger eInteger) {
		if (eInteger == null) {
			return null;
		}
		// toByteArray is two's-complement big-endian and may carry a leading 0x00 sign byte. That
		// is why the normalize methods trim or pad to fixed sizes.
		return eInteger.toByteArray();
	}
	
	/**
	 * Opens a Java KeyStore object.
	 * 
	 * @param iKeyStoreType the key store type.
	 * @param sKeyStoreProvider the key store provider, or null for the default.
	 * 
	 * @return a KeyStore object.
	 */
	public static KeyStore openKeyStore(int iKeyStoreType, String sKeyStoreProvider) {
		
		// key store type
		String sKsType = "jks";
		// Types 2 and 3 select pkcs12. Every other value, including 4 and 5, selects jks.
		switch (iKeyStoreType) {
			case 2:
			case 3:
				sKsType = "pkcs12";
				break;
			case 4:
			case 5:
				sKsType = "jks";
				break;
		}
		
		try {
			KeyStore eKeyStore;
			
			if (sKeyStoreProvider != null && sKeyStoreProvider.length() > 0) {
				eKeyStore = KeyStore.getInstance(sKsType, sKeyStoreProvider);
			}
			else {
				eKeyStore = KeyStore.getInstance(sKsType);	
			}
			
			// The store is returned unloaded, so the caller must load it before reading entries.
			return eKeyStore;
		}
		catch (Exception e) {
			throw new KeyCertException(
				271,
				"Cannot open certificate store: " + CoreException.describe(e));
		}
	}
	
	/**
	 * Reads a file into a byte array.
	 * 
	 * @param sFilePath the file path of the file to read.
	 * 
	 * @return a byte array containing the file's contents.
	 */
	public static byte[] readFileBytes(String sFilePath) {
		File fX509 = null;
		FileInputStream fisX509 = null;
		try {
			fisX509 = new FileInputStream(sFilePath);
		}
		catch (IOException e) {
			throw new KeyCertException(
				303,
				"Could not open file (" + sFilePath + ").");
		}
		byte[] aBuffer = null;
		fX509 = new File(sFilePath);
		aBuffer = new byte[(int)fX509.length()];
		int iOffset = 0;
		int iBytesRead = 0;
		try {
			do {
				// read may return fewer bytes than asked, so the loop keeps going until the buffer
				// is full or the stream ends.
				iBytesRead = fisX509.read(aBuffer, iOffset, aBuffer.length - iOffset);
				if (iBytesRead <= 0) {
					break;
				}
				iOffset += iBytesRead;
			} while (iOffset < aBuffer.length);
		} catch (IOException e) {
			throw new KeyCertException(
				305,
				"Could not read file contents (" + sFilePath + ").");
		}
		finally {
			try {
				fisX509.close();
			} catch (IOException e) {
			}
		}
		// check for unexpected EOF
		if (iOffset < aBuffer.length) {
			// Reached when the file shrank after its length was read. Bytes added after that point
			// are never read. An empty file returns a zero-length array.
			throw new KeyCertException(
				305,
				"Could not read file contents: reached unexpected EOF (" +
				sFilePath + ").");
		}
		return aBuffer;
	}
	
	/**
	 * Takes a byte array and computes its hash with the given algorithm.
	 * 
	 * @param alg the digest algorithm to use (i.e. "SHA1").
	 * @param aBytes the bytes to hash.
	 * 
	 * @return a String representation of the hash.
	 */
	public static String computeDigestHex(String alg, byte[] aBytes) {
		// Null or empty input gives "" without hashing.
		if (aBytes == null || aBytes.length == 0) {
			return "";
		}
		byte[] aHash = ByteUtil.EMPTY;
		try {
			HashAlgorithm eDigest = HashAlgorithm.getInstance(alg);
			aHash = eDigest.digest(aBytes);
		}
		catch (Exception e) {
			// An unknown algorithm or a digest failure formats an empty hash instead of throwing.
			aHash = ByteUtil.EMPTY;
		}
		return ByteUtil.toText(
			ByteUtil.formatBytes(8, aHash, 0, aHash.length));
	}
	
	/**
	 * Transform certificate/key data in PEM format to DER format. If the data
	 * is not in PEM format, then this method returns the original data.
	 *  
	 * @param aDerBytes the data.
	 * 
	 * @return data in the correct format.
	 */
	protected static byte[] stripPemArmor(byte[] aDerBytes) {
		String sPemString = ByteUtil.bytesToString(aDerBytes);
		
		// check if this is PEM
		RegexMatcher eMatch =
			KeyCertUtil.PEM_PATTERN.matcher(sPemString);
		// Data without a PEM block is returned as the same array. Only the first block is used,
		// and its headers (group 8) are ignored, so an encrypted body comes back still encrypted.
		if (!eMatch.find()) {
			return aDerBytes;
		}
		
		// strip the pem armor
		String sBase64Data =
			eMatch.group(9);
		aDerBytes = ByteUtil.base64Decode(sBase64Data);
		
		return normalizeBytes(aDerBytes);
	}
	
	/**
	 * Performs some quick checks on a byte array and normalizes it if necessary.
	 * 
	 * @param aDerBytes the byte array to normalize.
	 * 
	 * @return the normalized byte array.
	 */
	public static byte[] normalizeBytes(byte[] aDerBytes) {
		// check if the data is not DER
		if (!ByteUtil.isDer(aDerBytes)) {
			// convert data that is not DER
			aDerBytes = ByteUtil.convert(1, aDerBytes);
		}
		return aDerBytes;
	}
	
	/**
	 * Decrypts encrypted PEM data.
	 * 
	 * @param aInputBuffer the encrypted DER bytes.
	 * @param sPassword the password to decrypt with.
	 * @param sCipherInfo the cipher algorithm and mode being used.
	 * @param aIV the initialization vector to use.
	 * @param bOverrideIv true to decrypt with a zeroed 8-byte IV instead of aIV.
	 * 
	 * @return the decrypted bytes.
	 */
	public static byte[] decryptKeyData(
		byte[] aInputBuffer,
		String sPassword,
		String sCipherInfo,
		byte[] aIV,
		boolean bOverrideIv) {
		// The short form passes no hash type, so the deriver keeps its default. It also passes 0
		// iterations and no IV override salt.
		return decryptKeyData(
			aInputBuffer, sPassword, sCipherInfo, aIV, bOverrideIv,
			null, 0, null);
	}
	
	/**
	 * Decrypts encrypted PEM data.
	 * 
	 * @param aInputBuffer the encrypted DER bytes.
	 * @param sPassword the password to decrypt with.
	 * @param sCipherInfo the cipher algorithm and mode being used.
	 * @param aIV the initialization vector to use.
	 * @param bOverrideIv true to decrypt with a zeroed 8-byte IV instead of aIV.
	 * @param sKeyHashType the hash used to derive the key, or null for the default.
	 * @param iKeyHashIterations the number of key derivation iterations.
	 * @param aKeyHashSalt the IV to use instead, if not empty.
	 * 
	 * @return the decrypted bytes.
	 */
	public static byte[] decryptKeyData(
		byte[] aInputBuffer,
		String sPassword,
		String sCipherInfo,
		byte[] aIV,
		boolean bOverrideIv,
		String sKeyHashType,
		int iKeyHashIterations,
		byte[] aKeyHashSalt) {
		
		// get whether or not we're using 3DES or AES
		if (sCipherInfo != null && !sCipherInfo.equalsIgnoreCase("none")) {
			
			int iKeyBytes = 0;
			String sAlgorithm = "";
			
			// The DES-EDE3 names match case-sensitively, while AES-128-CBC matches in any case.
			// Any other name throws.
			if (sCipherInfo.equals("DES-EDE3-CBC")
					|| sCipherInfo.equals("3des-cbc")) {
				sAlgorithm = "3des";
				iKeyBytes = 24;
			}
			else
			if (sCipherInfo.equals("DES-EDE3-CFB")) {
				sAlgorithm = "3des";
				iKeyBytes = 24;
			}
			else
			if (sCipherInfo.equalsIgnoreCase("AES-128-CBC")) {
				sAlgorithm = "aes";
				iKeyBytes = 128 / 8;
			}
			else {
				throw new KeyCertException(
					271,
					"Cannot open certificate store: unknown algorithm identifer " +
					"\"" + sCipherInfo + "\".");
			}
			
			byte[] aKey = new byte[iKeyBytes];
			byte[] aIv = null;
			
			if (bOverrideIv) {
				aIv = new byte[8];
			}
			
			SymmetricCipher eCipher = null;
			try {
				eCipher = CryptoUtil.getCipher(sAlgorithm);
			}
			catch (Exception e) {
				throw new KeyCertException(
					271,
					CoreException.describe(e));
			}
			
			// Mode 4 is used only for names ending in "CFB", which among the accepted names means
			// DES-EDE3-CFB. All others use mode 1.
			CryptoUtil.setMode(eCipher, sCipherInfo.endsWith("CFB") ? 4 : 1);
			CryptoUtil.setDirection(eCipher, 1);
			
			// decrypt
			try {
				PemKeyDeriver eKeyFactory = new PemKeyDeriver();
				if (sKeyHashType != null) {
					eKeyFactory.setHashAlgorithm(sKeyHashType);
				}
				eKeyFactory.setPassword(sPassword);
				// only the first 8 IV bytes are used as salt
				if (aIV != null && aIV.length > 8) {
					// Only the first 8 IV bytes serve as the key-derivation salt. For example, a
					// 16-byte AES IV contributes bytes 0 to 7.
					eKeyFactory.setSalt(ByteUtil.subArray(aIV, 0, 8));
				}
				else {
					eKeyFactory.setSalt(aIV);
				}
				eKeyFactory.deriveKey(iKeyHashIterations, aKey, null, bOverrideIv);
				// Order matters. The salt was already taken from the original aIV, and only
				// afterwards is the decrypt IV replaced. bOverrideIv sets it to 8 zero bytes, and
				// a non-empty aKeyHashSalt then wins over both.
				if (bOverrideIv) {
					aIV = aIv;
				}
				// check if we need to override iv specifically
				if (aKeyHashSalt != null && aKeyHashSalt.length > 0) {
					aIV = aKeyHashSalt;
				}
				aInputBuffer = eCipher.init(aKey, aIV).process(
					aInputBuffer, 0, aInputBuffer.length);
			}
			catch (Exception e) {
				throw new KeyCertException(
					271,
					"Cannot open certificate store: could not decrypt data (" +
					CoreException.describe(e) + ").");
			}
		}
		
		// A null cipher name, or "none" in any case, returns the input unchanged.
		return aInputBuffer;
	}
	
	/**
	 * Decrypts encrypted PuTTY key data.
	 * 
	 * @param aInputBuffer the encrypted bytes.
	 * @param sPassword the password to decrypt with.
	 * @param sAlgorithm the algorithm being used.
	 * 
	 * @return the decrypted bytes.
	 */
	public static byte[] decryptAes256Key(
		byte[] aInputBuffer,
		String sPassword,
		String sAlgorithm) {
		
		if (sAlgorithm != null && !sAlgorithm.equalsIgnoreCase("none")) {
			
			// Lowercasing makes the cipher name case-insensitive here.
			sAlgorithm = sAlgorithm.toLowerCase();
			
			int iKeyBytes = 0;
			String sCipher = "";
			
			// only aes256-cbc is supported
			if (sAlgorithm.equals("aes256-cbc")) {
				sCipher = "aes";
				iKeyBytes = 256 / 8;
			}
			else {
				throw new KeyCertException(
					271,
					"Cannot open certificate store: unknown algorithm identifer " +
					"\"" + sAlgorithm + "\".");
			}
			
			SymmetricCipher eCipher = null;
			try {
				eCipher = CryptoUtil.getCipher(sCipher);
			}
			catch (Exception e) {
				throw new KeyCertException(
					271,
					CoreException.describe(e));
			}
			
			CryptoUtil.setMode(eCipher, 1);
			
			// decrypt
			try {
				byte[] aPassword = ByteUtil.passwordBytes(sPassword);
				byte[] aKey = new byte[iKeyBytes];
				// The IV is 16 zero bytes, because the key file carries no IV.
				byte[] aIv = new byte[16];
				
				// generate key from two SHA-1 rounds over counter and password
				Sha1Hash eHash = new Sha1Hash();
				// This is the PuTTY aes256-cbc key derivation. The key is SHA-1 over a 4-byte
				// big-endian counter 0 and the password, giving 20 bytes. Then counter 1 and the
				// password are hashed again and the first 12 bytes are kept, making 20 + 12 = 32
				// bytes. The digest must be reset between the two rounds.
				eHash.updateCounter(new byte[] { 0x00, 0x00, 0x00, 0x00 }, 0, 4, aKey, 0);
				eHash.update(aPassword, 0, aPassword.length);
				byte[] aDigest = CryptoUtil.finishDigest(eHash);
				Compat.arraycopy(aDigest, 0, aKey, 0, 20);
				eHash.reset();
				eHash.updateCounter(new byte[] { 0x00, 0x00, 0x00, 0x01 }, 0, 4, aKey, 20);
				eHash.update(aPassword, 0, aPassword.length);
				aDigest = CryptoUtil.finishDigest(eHash);
				Compat.arraycopy(aDigest, 0, aKey, 20, 12);
				
				// decrypt
				aInputBuffer = eCipher.init(aKey, aIv).process(
					aInputBuffer, 0, aInputBuffer.length);
			}
			catch (Exception e) {
				throw new KeyCertException(
					271,
					"Cannot open certificate store: could not decrypt data (" +
					CoreException.describe(e) + ").");
			}
		}
		
		return aInputBuffer;
	}
	
	/**
	 * Gets an RSA private key in PrivateKeyInfo format.
	 * 
	 * @param eKey the RSA private key.
	 * 
	 * @return the RSA private key in PrivateKeyInfo format.
	 */
	private static Pkcs8PrivateKey rsaKeyInfo(RsaKeyData eKey) {
		// build RSAPrivateKey
		RsaPrivateKeySequence eRsaPrivateKey =
			new RsaPrivateKeySequence();
		eRsaPrivateKey.version.value = 0;
		// ensurePositive reads in[0], so every RSA part here must be non-null and non-empty.
		eRsaPrivateKey.modulus.bytes = ensurePositive(eKey.modulus);
		eRsaPrivateKey.publicExponent.bytes = ensurePositive(eKey.exponent);
		eRsaPrivateKey.privateExponent.bytes = ensurePositive(eKey.privateExponent);
		eRsaPrivateKey.prime1.bytes = ensurePositive(eKey.p);
		eRsaPrivateKey.prime2.bytes = ensurePositive(eKey.q);
		eRsaPrivateKey.exponent1.bytes = ensurePositive(eKey.dp);
		eRsaPrivateKey.exponent2.bytes = ensurePositive(eKey.dq);
		eRsaPrivateKey.coefficient.bytes = ensurePositive(eKey.inverseQ);
		// Without otherPrimeInfos this is a two-prime key.
		eRsaPrivateKey.otherPrimeInfos.present = false;
		// build PrivateKeyInfo
		Pkcs8PrivateKey ePrivateKeyInfo = new Pkcs8PrivateKey();
		ePrivateKeyInfo.version.value = 0;
		ePrivateKeyInfo.algorithm.algorithm.value = "1.2.840.113549.1.1.1";
		ePrivateKeyInfo.privateKey.bytes = eRsaPrivateKey.encode();
		ePrivateKeyInfo.attributes.present = true;
		return ePrivateKeyInfo;
	}
	
	/**
	 * Gets a DSA private key in PrivateKeyInfo format.
	 * 
	 * @param eKey the DSA private key.
	 * 
	 * @return the DSA private key in PrivateKeyInfo format.
	 */
	private static Pkcs8PrivateKey dsaKeyInfo(DsaKeyData eKey) {
		// build DSA parameters
		DsaParamSequence eDsaParams =
			new DsaParamSequence();
		eDsaParams.g.bytes = ensurePositive(eKey.g);
		eDsaParams.p.bytes = ensurePositive(eKey.p);
		eDsaParams.q.bytes = ensurePositive(eKey.q);
		// build private key value
		DsaPrivateValue eDsaPrivateKey =
			new DsaPrivateValue();
		eDsaPrivateKey.bytes = ensurePositive(eKey.x);
		// build private key info
		Pkcs8PrivateKey ePrivateKeyInfo = new Pkcs8PrivateKey();
		ePrivateKeyInfo.version.value = 0;
		ePrivateKeyInfo.algorithm.algorithm.value = "1.2.840.10040.4.1";
		// The DSA domain parameters go in the AlgorithmIdentifier, and the private key octets hold
		// only x.
		ePrivateKeyInfo.algorithm.parameters = eDsaParams;
		ePrivateKeyInfo.privateKey.bytes = eDsaPrivateKey.encode();
		ePrivateKeyInfo.attributes.present = true;
		return ePrivateKeyInfo;
	}
	
	/**
	 * Builds a PKCS#12 bag with a newly generated key pair and certificate.
	 * 
	 * @param sSubject the certificate subject.
	 * @param iSerialNumber the certificate serial number.
	 * @param sPassword the password to encrypt with.
	 * @param iExpireDays the number of days the certificate is valid.
	 * @param eKey the CA key used to sign the certificate, or null to self-sign.
	 * @param eCert the certificate whose key algorithm is used when eKey is not DSA.
	 * @param vExtensions the certificate extensions.
	 * @param iKeySize the bit-size of the generated key.
	 * @param sCertDigestType the digest type (ex: SHA1).
	 * 
	 * @return the PKCS#12 bag contents.
	 * 
	 * @throws Exception
	 */
	public static byte[] buildPkcs12(
		String sSubject,
		int iSerialNumber,
		String sPassword,
		int iExpireDays,
		KeyCertificate eKey,
		CertificateHolder eCert,
		Vector vExtensions,
		int iKeySize,
		String sCertDigestType)
			throws Exception {
		
		// key generation algorithm
		String sKeyGenAlgorithm = "1.2.840.113549.1.1.1";
		
		// check for DSA
		if (eKey != null && eKey.getKeyAlgorithmName().equals("DSA")) {
			// set DSA key gen algorithm
			sKeyGenAlgorithm = "1.2.840.10040.4.1";
		}
		else
		if (eCert != null && eCert.getKeyAlgorithmName().equals("DSA")) {
			// set DSA key gen algorithm
			sKeyGenAlgorithm = "1.2.840.10040.4.1";
		}
		
		// generated key pair
		Object oKey = null;
		
		// generate containing key pair
		Pkcs8PrivateKey ePrivateKey = null;
		// A DSA key is generated if the CA key is DSA, or else if eCert is DSA. Every other case
		// produces RSA. The generated key both fills the PKCS#8 key bag and becomes the subject
		// key of the certificate built below.
		if (sKeyGenAlgorithm.equals("1.2.840.113549.1.1.1")) {
			// RSA
			RsaSigner eKeyGen =
				new RsaSigner();
			eKeyGen.setKeySize(iKeySize);
			RsaKeyData eNewKey =
				eKeyGen.generateKey(true);
			ePrivateKey = rsaKeyInfo(eNewKey);
			oKey = eNewKey;
		}
		else
		if (sKeyGenAlgorithm.equals("1.2.840.10040.4.1")) {
			// DSA
			DsaSigner eKeyGen =
				new DsaSigner();
			eKeyGen.setKeySize(iKeySize);
			DsaKeyData eNewKey =
				eKeyGen.generateKey(true);
			ePrivateKey = dsaKeyInfo(eNewKey);
			oKey = eNewKey;
		}
		
		// encrypt the container key
		Pkcs12PbeParams eContainerKeyParams =
			new Pkcs12PbeParams();
		// The key bag is encrypted with PBE SHA-1 3-key triple DES (12.1.3). It uses a fresh
		// random 8-byte salt and 2000 iterations, and both are recorded in the bag's parameters so
		// a reader can derive the same key.
		byte[] aContainerSalt = CryptoUtil.newBytes(8);
		CryptoUtil.fillRandom(aContainerSalt);
		eContainerKeyParams.salt.bytes = aContainerSalt;
		eContainerKeyParams.iterations.value = 2000;
		ShroudedKeyBag eContainerKey =
			new ShroudedKeyBag();
		eContainerKey.algorithm.algorithm.value = "1.2.840.113549.1.12.1.3";
		eContainerKey.algorithm.parameters = eContainerKeyParams;
		eContainerKey.encryptedData.bytes = pkcs12Cipher(
			ePrivateKey.encode(),
			"1.2.840.113549.1.12.1.3",
			eContainerKeyParams.salt.bytes,
			eContainerKeyParams.iterations.value,
			sPassword);
		
		// generate the local key ID attribute
		BagAttribute eLocalKeyIdAttribute =
			new BagAttribute();
		eLocalKeyIdAttribute.type.value = "1.2.840.113549.1.9.21";
		OctetStringValue eLocalKeyIdValue =
			new OctetStringValue();
		// This attribute object is attached to the key bag and, through addCertBag, to the main
		// certificate bag. The shared localKeyId value is what pairs the key with its certificate.
		// Every file built here carries the same value.
		eLocalKeyIdValue.bytes = ByteUtil.intToBytes(16777216);
		eLocalKeyIdAttribute.values.add(eLocalKeyIdValue);
		
		// generate the friendly name attribute from random digits
		BagAttribute eFriendlyNameAttribute =
			new BagAttribute();
		eFriendlyNameAttribute.type.value = "1.2.840.113549.1.9.20";
		String sFriendlyName = "";
		Random rnd = new Random();
		// The friendly name is 18 characters, each produced by nextInt(9).
		for (int i = 0; i < 12 + 6; i++) {
			sFriendlyName += rnd.nextInt(9);
		}
		StringValue eFriendlyNameValue =
			new StringValue();
		// 30 = BMPString
		eFriendlyNameValue.setTag(30);
		// BMPString content is UTF-16 big-endian with no byte order mark, so the tag and the
		// charset must match.
		eFriendlyNameValue.bytes = ByteUtil.getBytes(sFriendlyName, "UTF-16BE");
		eFriendlyNameAttribute.values.add(eFriendlyNameValue);
		
		// generate SafeBag
		Pkcs12SafeBag eKeySafeBag =
			new Pkcs12SafeBag();
		eKeySafeBag.bagId.value = "1.2.840.113549.1.12.10.1.2";
		eKeySafeBag.bagValue.value = eContainerKey;
		eKeySafeBag.attributes.add(eLocalKeyIdAttribute);
		eKeySafeBag.attributes.add(eFriendlyNameAttribute);
		
		// create SafeContents and append
		SafeBagList eKeySafeContents = new SafeBagList();
		eKeySafeContents.add(eKeySafeBag);
		
		// encapsulate the content in a data object
		DataContent eKeySafeContentsData =
			new DataContent();
		eKeySafeContentsData.bytes = eKeySafeContents.encode();
		
		// encapsulate the key in a ContentInfo(Data)
		Pkcs7ContentInfo eKeyInfo =
			new Pkcs7ContentInfo();
		eKeyInfo.contentType.value = "1.2.840.113549.1.7.1";
		eKeyInfo.content.value = eKeySafeContentsData;
		
		// ----------
		// Process Certificate
		
		// generate the certificate
		SignedCertificate eTbsCert = buildCertificateInfo(
			oKey, sSubject, iSerialNumber,
			iExpireDays, eKey, vExtensions,
			sCertDigestType);
		
		// encode the certificate
		CertificateValue eCertContent =
			new CertificateValue();
		eCertContent.bytes = eTbsCert.encode();
		
		// generate the certificate SafeBag
		SafeBagList eCertSafeContents = new SafeBagList();
		
		// add main certificate
		addCertBag(eCertSafeContents, eLocalKeyIdAttribute, eCertContent);
		
		// check for certificate chain
		if (eKey != null) {
			// Chain certificates follow the main certificate without a localKeyId, so only the
			// first certificate bag pairs with the key.
			KeyCertificate[] aChainKeys = eKey.getChain();
			for (int i = 0; i < aChainKeys.length; i++) {
				CertificateValue eCertInChain =
					new CertificateValue();
				eCertInChain.bytes = aChainKeys[i].getEncoded();
				addCertBag(eCertSafeContents, null, eCertInChain);
			}
		}
		
		// encrypt the certificate bag
		CryptoUtil.fillRandom(aContainerSalt);
		eContainerKeyParams.salt.bytes = aContainerSalt;
		EncryptedDataContent eContentInfo2 =
			new EncryptedDataContent();
		eContentInfo2.version.value = 0; // Version = 0
		eContentInfo2.encryptedContentInfo.contentType.value = "1.2.840.113549.1.7.1"; // encapsulated content type
		// The certificate bag uses PBE SHA-1 40-bit RC2-CBC (12.1.6). The iteration count comes
		// from the same params object as the key bag.
		eContentInfo2.encryptedContentInfo.contentEncryptionAlgorithm.algorithm.value = "1.2.840.113549.1.12.1.6"; // algorithm
		eContentInfo2.encryptedContentInfo.contentEncryptionAlgorithm.parameters = eContainerKeyParams;
		eContentInfo2.encryptedContentInfo.encryptedContent.bytes = pkcs12Cipher(
			eCertSafeContents.encode(), // data
			"1.2.840.113549.1.12.1.6", // algorithm
			eContainerKeyParams.salt.bytes, // salt
			eContainerKeyParams.iterations.value, // iterations
			sPassword);
		
		// encapsulate the certificates in a ContentInfo(Encrypted Data)
		Pkcs7ContentInfo eCertInfo =
			new Pkcs7ContentInfo();
		eCertInfo.contentType.value = "1.2.840.113549.1.7.6";
		eCertInfo.content.value = eContentInfo2;
		
		// generate pfx
		ContentInfoList ePfxContent =
			new ContentInfoList();
		ePfxContent.add(eKeyInfo);
		ePfxContent.add(eCertInfo);
		
		// generate the integrity check
		Pkcs12MacData eMacData =
			new Pkcs12MacData();
		eMacData.mac.digestAlgorithm.algorithm.value = "1.3.14.3.2.26";
		eMacData.mac.digestAlgorithm.parameters.setPresent(false);
		// create salt
		byte[] aSaltArray = new byte[20];
		CryptoUtil.fillRandom(aSaltArray);
		eMacData.macSalt.bytes = aSaltArray;
		// The MAC covers ePfxContent.encode(), and the same list is encoded again for authSafe
		// below. The two encodings must give identical bytes, so the list must not change between
		// them.
		eMacData.mac.digest.bytes = pkcs12Mac(
			ePfxContent.encode(), aSaltArray, sPassword);
		// The MAC iteration count is left out, which PKCS#12 reads as 1. That matches the single
		// iteration pkcs12Mac uses to derive the MAC key, so the two must change together.
		eMacData.iterations.setPresent(false);
		
		// close the package and return
		Pfx ePackage =
			new Pfx();
		// The PFX version must be 3. authSafe is a plain Data ContentInfo (7.1) wrapping the
		// encoded list of one Data part (the key) and one EncryptedData part (the certificates).
		ePackage.version.value = 3; // Version = 3
		ePackage.authSafe.contentType.value = "1.2.840.113549.1.7.1"; // encapsulated content type
		ePackage.authSafe.content.value = new OctetStringValue(
			ePfxContent.encode());
		ePackage.macData = eMacData;
		
		return ePackage.encode();
	}
	
	/**
	 * Builds a signed certificate based on a key (public or private).
	 * 
	 * @param oKey the key to build the certificate with.
	 * @param sSubjectStr the subject name.
	 * @param iSerialNumber the certificate serial number.
	 * @param iRsaKeyExpireDays the number of days the certificate is valid.
	 * @param eCa the CA key used to sign the certificate, or null to self-sign.
	 * @param vExtensions the extensions to put into the certificate.
	 * @param sCertDigestType the digest type (ex: SHA1).
	 * 
	 * @return a certificate based on a key (public or private).
	 * 
	 * @throws CryptoOperationException
	 */
	public static SignedCertificate buildCertificateInfo(
		Object oKey,
		String sSubjectStr,
		int iSerialNumber,
		int iRsaKeyExpireDays,
		KeyCertificate eCa,
		Vector vExtensions,
		String sCertDigestType) 
			throws CryptoOperationException {
		
		// key algorithm
		String sKeyAlgorithm = "1.2.840.113549.1.1.1";
		
		// get digest algorithm
		String sDigestAlgorithm =
			signatureOidFor(sCertDigestType);
		
		// check for dsa
		if (oKey instanceof DsaKeyData) {
			// For a DSA subject key, the signature OID is forced to dsa-with-SHA1 whatever
			// sCertDigestType says. The OID is always chosen from the subject key's type, before
			// any CA key is looked at.
			sKeyAlgorithm = "1.2.840.10040.4.1";
			sDigestAlgorithm = "1.2.840.10040.4.3";
		}
		
		CertificateVersion eVersion =
			new CertificateVersion();
		// X.509 versions count from 0, so the value 2 marks a v3 certificate. v3 is needed for the
		// extensions block below.
		eVersion.value = 2;
		SignedCertificate eTbsCert =
			new SignedCertificate();
		eTbsCert.tbsCertificate.version.value = eVersion;
		// The int is read as unsigned, so a negative iSerialNumber still gives a positive serial,
		// and toByteArray adds a 0x00 when the top bit is set.
		eTbsCert.tbsCertificate.serialNumber.bytes = new BigInteger(1, ByteUtil.intToBytes(iSerialNumber)).toByteArray();
		// check for CA
		if (eCa == null) {
			// self-sign
			eTbsCert.tbsCertificate.issuer.value =
				parseSubject(sSubjectStr);
		}
		else {
			// get CA subject
			eTbsCert.tbsCertificate.issuer.value =
				parseSubject(eCa.getSubject());
		}
		eTbsCert.tbsCertificate.validity.notBefore.value = formatUtcTime(
			new Date());
		Calendar cal = Calendar.getInstance();
		// Days are added in the default time zone's calendar, and formatUtcTime then renders the
		// result in GMT.
		cal.add(Calendar.DATE, iRsaKeyExpireDays);
		eTbsCert.tbsCertificate.validity.notAfter.value = formatUtcTime(
			cal.getTime());
		eTbsCert.tbsCertificate.subject.value =
			parseSubject(sSubjectStr);
		byte[] aEncodedKey = null;
		if (sKeyAlgorithm.equals("1.2.840.113549.1.1.1")) {
			// build with RSA
			RsaKeyData ePrivateKey = (RsaKeyData)oKey;
			
			// create key info
			RsaPublicKeySequence ePublicKey =
				new RsaPublicKeySequence();
			ePublicKey.publicExponent.bytes = ePrivateKey.exponent;
			ePublicKey.modulus.bytes = ePrivateKey.modulus;
			aEncodedKey = ePublicKey.encode();
			// 0.0 to length = the unused bits, 1.0 to length = keydata
			byte[] aSubjectPublicKey0 = new byte[aEncodedKey.length + 1];
			// The leading 0x00 is the BIT STRING unused-bits count, so the key data starts at
			// offset 1.
			System.arraycopy(aEncodedKey, 0, aSubjectPublicKey0, 1, aEncodedKey.length);
			eTbsCert.tbsCertificate.subjectPublicKeyInfo.algorithm.algorithm.value = "1.2.840.113549.1.1.1";
			eTbsCert.tbsCertificate.subjectPublicKeyInfo.publicKey.bytes = aSubjectPublicKey0;
			eTbsCert.tbsCertificate.subjectPublicKeyInfo.keyValue = ePublicKey;
			eTbsCert.tbsCertificate.signature.algorithm.value = sDigestAlgorithm;
		}
		else
		if (sKeyAlgorithm.equals("1.2.840.10040.4.1")) {
			// build with DSA
			DsaKeyData ePrivateKey = (DsaKeyData)oKey;
			
			// create DSA parameters
			DsaParamSequence eDsaSignatureParams =
				new DsaParamSequence();
			eDsaSignatureParams.g.bytes = ensurePositive(ePrivateKey.g);
			eDsaSignatureParams.p.bytes = ensurePositive(ePrivateKey.p);
			eDsaSignatureParams.q.bytes = ensurePositive(ePrivateKey.q);
			// create DSA public key
			DsaPublicValue eDsaPublicKey =
				new DsaPublicValue();
			eDsaPublicKey.bytes = ensurePositive(ePrivateKey.y);
			aEncodedKey = eDsaPublicKey.encode();
			// encode the DSA public key and set the digest algorithm
			// 0.0 to length = the unused bits, 1.0 to length = keydata
			byte[] aSubjectPublicKey0 = new byte[aEncodedKey.length + 1];
			System.arraycopy(aEncodedKey, 0, aSubjectPublicKey0, 1, aEncodedKey.length);
			eTbsCert.tbsCertificate.subjectPublicKeyInfo.algorithm.algorithm.value = "1.2.840.10040.4.1";
			eTbsCert.tbsCertificate.subjectPublicKeyInfo.publicKey.bytes = aSubjectPublicKey0;
			eTbsCert.tbsCertificate.subjectPublicKeyInfo.keyValue = eDsaPublicKey;
			eTbsCert.tbsCertificate.subjectPublicKeyInfo.algorithm.parameters = eDsaSignatureParams;
			eTbsCert.tbsCertificate.signature.algorithm.value = sDigestAlgorithm;
		}
		
		// set extensions
		if (vExtensions != null && vExtensions.size() > 0) {
			eTbsCert.tbsCertificate.extensions.present = true;
			ExtensionList eExtensions = new ExtensionList();
			for (int i = 0; i < vExtensions.size(); i++) {
				CertExtension eExtension = (CertExtension)vExtensions.get(i);
				String sOid = eExtension.getOid();
				ExtensionValue eExtObj = new ExtensionValue();
				eExtObj.extnId.value = sOid;
				eExtObj.extnValue.bytes = eExtension.getValue();
				if (eExtension.isCritical()) {
					eExtObj.critical.present = true;
					// DER encodes BOOLEAN TRUE only as 0xFF.
					eExtObj.critical.bytes = new byte[] { (byte)0xFF };
				}
				else {
					// FALSE is the DEFAULT for critical, and DER requires a default value to be
					// left out.
					eExtObj.critical.present = false;
				}
				eExtensions.add(eExtObj);
			}
			eTbsCert.tbsCertificate.extensions.bytes = eExtensions.encode();
		}
		
		// stays the encoded public key if no signing branch applies
		byte[] aSignature = aEncodedKey;
		if (eCa != null) {
			// 1 = RSA
			if (eCa.getKeyAlgorithm() == 1) {
				// The OID recorded here is the one chosen from the subject key, and digestForOid
				// must recognise it for the RSA sign call to succeed.
				eTbsCert.signatureAlgorithm.algorithm.value = sDigestAlgorithm;
				// sign with CA key
				RsaKeyData ePrivateKey = (RsaKeyData)rsaKeyOf(eCa);
				RsaSigner eRsa = new RsaSigner();
				eRsa.setKey(ePrivateKey);
				aSignature = eRsa.sign(eTbsCert.tbsCertificate.encode(),
					digestForOid(sDigestAlgorithm));
			}
			else
			// 2 = DSA
			if (eCa.getKeyAlgorithm() == 2) {
				eTbsCert.signatureAlgorithm.algorithm.value = sDigestAlgorithm;
				// sign with CA key
				DsaKeyData ePrivateKey = (DsaKeyData)dsaKeyOf(eCa);
				DsaSigner eDsa = new DsaSigner();
				eDsa.setKey(ePrivateKey);
				byte[] aDerSignature = eDsa.sign(eTbsCert.tbsCertificate.encode());
				// build signature components
				DsaSignatureValue eDsaParams = new DsaSignatureValue();
				// The signer's output is read as r followed by s, 20 bytes each, which holds only
				// for a 160-bit q. Each half is read as unsigned, so toByteArray adds a 0x00 when
				// the top bit is set and the DER INTEGER stays positive.
				eDsaParams.r.bytes = new BigInteger(1, ByteUtil.subArray(aDerSignature, 0, 20)).toByteArray();
				eDsaParams.s.bytes = new BigInteger(1, ByteUtil.subArray(aDerSignature, 20, 20)).toByteArray();
				aSignature = eDsaParams.encode();
			}
		}
		else {
			// self-sign
			if (sKeyAlgorithm.equals("1.2.840.113549.1.1.1")) {
				// use RSA
				RsaKeyData ePrivateKey = (RsaKeyData)oKey;
				eTbsCert.signatureAlgorithm.algorithm.value = sDigestAlgorithm;
				RsaSigner eRsa = new RsaSigner();
				eRsa.setKey(ePrivateKey);
				aSignature = eRsa.sign(eTbsCert.tbsCertificate.encode(),
					digestForOid(sDigestAlgorithm));
			}
			else
			if (sKeyAlgorithm.equals("1.2.840.10040.4.1")) {
				// use DSA
				eTbsCert.signatureAlgorithm.algorithm.value = sDigestAlgorithm;
				DsaKeyData ePrivateKey = (DsaKeyData)oKey;
				DsaSigner eDsa = new DsaSigner();
				eDsa.setKey(ePrivateKey);
				byte[] aDerSignature = eDsa.sign(eTbsCert.tbsCertificate.encode());
				// build signature components
				DsaSignatureValue eDsaParams = new DsaSignatureValue();
				eDsaParams.r.bytes = new BigInteger(1, ByteUtil.subArray(aDerSignature, 0, 20)).toByteArray();
				eDsaParams.s.bytes = new BigInteger(1, ByteUtil.subArray(aDerSignature, 20, 20)).toByteArray();
				aSignature = eDsaParams.encode();
			}
		}
		// 0.0 to length = the unused bits, 1.0 to length = signature
		byte[] aSignature0 = new byte[aSignature.length + 1];
		// A BIT STRING's first content byte is the count of unused bits. Zero is prepended because
		// the signature is whole bytes. verifyCertificateSignature skips this byte again.
		System.arraycopy(aSignature, 0, aSignature0, 1, aSignature.length);
		eTbsCert.signature.bytes = aSignature0;
		return eTbsCert;
	}
	
	/**
	 * Verifies that the signed certificate object was signed by the given
	 * key.
	 * 
	 * @param eSignedCert the signed certificate object.
	 * @param eCa the CA key to verify against.
	 * 
	 * @return true if the certificate is valid, false otherwise.
	 * 
	 * @throws CryptoOperationException
	 */
	public static boolean verifyCertificateSignature(
		SignedCertificate eSignedCert,
		KeyCertificate eCa) 
			throws CryptoOperationException {
		// 1 = RSA
		if (eCa.getKeyAlgorithm() == 1) {
			// verify with CA key
			RsaKeyData ePubKey = (RsaKeyData)rsaKeyOf(eCa);
			RsaSigner eRsa =
				new RsaSigner();
			eRsa.setKey(ePubKey);
			// The first signature byte is the BIT STRING unused-bits count and is not part of the
			// RSA signature.
			return eRsa.verify(
				eSignedCert.tbsCertificate.encode(),
				digestForOid(eSignedCert.signatureAlgorithm.algorithm.value),
				ByteUtil.subArray(eSignedCert.signature.bytes, 1, eSignedCert.signature.bytes.length - 1));
		}
		else
		// 2 = DSA
		if (eCa.getKeyAlgorithm() == 2) {
			// create CA key
			DsaKeyData ePrivateKey = (DsaKeyData)dsaKeyOf(eCa);
			DsaSigner eDsa =
				new DsaSigner();
			eDsa.setKey(ePrivateKey);
			// decode signature
			DsaSignatureValue eDsaParams =
				new DsaSignatureValue();
			eDsaParams.decode(eSignedCert.signature.bytes, 1);
			// assemble signature from r and s as 20 bytes each
			byte[] aDerSignature = new byte[40];
			// leftPad strips the sign byte, or zero-fills a short value, so r and s each fill
			// exactly 20 bytes of the 40-byte r||s form the DSA signer verifies.
			System.arraycopy(leftPad(20, eDsaParams.r.bytes), 0, aDerSignature, 0, 20);
			System.arraycopy(leftPad(20, eDsaParams.s.bytes), 0, aDerSignature, 20, 20);
			return eDsa.verify(
				eSignedCert.tbsCertificate.encode(),
				aDerSignature);
		}
		// A CA key that is neither RSA nor DSA never verifies.
		return false;
	}
	
	/**
	 * Gets a digest instance for a signature algorithm OID (such as MD2
	 * and SHA-1).
	 * 
	 * @param sOid the OID of the signature algorithm.
	 * 
	 * @return the digest instance for the algorithm.
	 * 
	 * @throws CryptoOperationException
	 */
	private static HashAlgorithm digestForOid(String sOid) 
		throws CryptoOperationException {
		HashAlgorithm eDigest = null;
		// Both sha1WithRSA and the OIW sha1RSASign OID map to SHA-1. Any other OID, including
		// dsa-with-SHA1, throws.
		if (sOid.equals("1.2.840.113549.1.1.2")) {
			eDigest = new Md2Hash();
		}
		else
		if (sOid.equals("1.2.840.113549.1.1.4")) {
			eDigest = new Md5Hash();
		}
		else
		if (sOid.equals("1.2.840.113549.1.1.5") ||
			sOid.equals("1.3.14.3.2.29")) {
			eDigest = new Sha1Hash();
		}
		else
		if (sOid.equals("1.2.840.113549.1.1.11")) {
			eDigest = new Sha256Hash();
		}
		else
		if (sOid.equals("1.2.840.113549.1.1.12")) {
			eDigest = new Sha384Hash();
		}
		else
		if (sOid.equals("1.2.840.113549.1.1.13")) {
			eDigest = new Sha512Hash();
		}
		else
		if (sOid.equals("1.2.840.113549.1.1.14")) {
			eDigest = new Sha224Hash();
		}
		else {
			throw new CryptoOperationException("Unsupported hash.");
		}
		return eDigest;
	}
	
	/**
	 * Translates a signature algorithm into an OID.  Defaults to SHA1 if not
	 * specified.
	 * 
	 * @param alg the signature algorithm type.
	 * 
	 * @return the signature OID String.
	 */
	public static String signatureOidFor(String alg) {
		String sigAlg = "1.2.840.113549.1.1.5";
		// Null or empty selects sha1WithRSAEncryption.
		if (alg == null || alg.length() <= 0) {
			return sigAlg;
		}
		String up = alg.toUpperCase();
		// Matching is by substring on the uppercased name, and the first match in this order wins.
		if (up.indexOf("MD2") >= 0) {
			sigAlg = "1.2.840.113549.1.1.2";
		}
		else
		if (up.indexOf("MD5") >= 0) {
			sigAlg = "1.2.840.113549.1.1.4";
		}
		else
		if (up.indexOf("SHA1") >= 0 || up.indexOf("SHA-1") >= 0) {
			sigAlg = "1.2.840.113549.1.1.5";
		}
		else
		if (up.indexOf("SHA256") >= 0 || up.indexOf("SHA-256") >= 0) {
			sigAlg = "1.2.840.113549.1.1.11";
		}
		else
		if (up.indexOf("SHA384") >= 0 || up.indexOf("SHA-384") >= 0) {
			sigAlg = "1.2.840.113549.1.1.12";
		}
		else
		if (up.indexOf("SHA512") >= 0 || up.indexOf("SHA-512") >= 0) {
			sigAlg = "1.2.840.113549.1.1.13";
		}
		else
		if (up.indexOf("SHA224") >= 0 || up.indexOf("SHA-224") >= 0) {
			sigAlg = "1.2.840.113549.1.1.14";
		}
		else {
			// An unrecognised name is returned unchanged, so a caller can pass an OID directly.
			sigAlg = alg;
		}
		return sigAlg;
	}
	
	/**
	 * Encrypts data with a PKCS#12 password-based algorithm.
	 */
	private static byte[] pkcs12Cipher(
		byte[] in,
		String algorithm,
		byte[] psalt,
		int iterationCount,
		String password) {
		
		// The key length is in bits, per PBE OID: 12.1.1 RC4 128, 12.1.2 RC4 40, 12.1.3 3-key
		// triple DES 192, 12.1.4 2-key triple DES 128, 12.1.5 RC2 128, 12.1.6 RC2 40.
		int keylen = 40;

		if (algorithm.equals("1.2.840.113549.1.12.1.1")) {
			keylen = 128;
		}
		else if (algorithm.equals("1.2.840.113549.1.12.1.2")) {
			keylen = 40;
		}
		else if (algorithm.equals("1.2.840.113549.1.12.1.3")) {
			keylen = 192;
		}
		else if (algorithm.equals("1.2.840.113549.1.12.1.4")) {
			keylen = 128;
		}
		else if (algorithm.equals("1.2.840.113549.1.12.1.5")) {
			keylen = 128;
		}
		else if (algorithm.equals("1.2.840.113549.1.12.1.6")) {
			keylen = 40;
		}

		Pkcs12KeyDeriver pgen = new Pkcs12KeyDeriver();
		pgen.setSalt(psalt);
		pgen.setHashAlgorithm("SHA1");
		pgen.setPassword(password);
		try {
			// An 8-byte IV is always derived, even for RC4, which does not use it.
			byte[] dk = pgen.deriveKey(iterationCount, keylen / 8);
			byte[] iv = pgen.deriveIv(iterationCount, 8);

			if (algorithm.equals("1.2.840.113549.1.12.1.1")
					|| algorithm.equals("1.2.840.113549.1.12.1.2")) {
				// use RC4
				return Rc4Cipher.encrypt(in, dk);
			}
			else if (algorithm.equals("1.2.840.113549.1.12.1.3")
					|| algorithm.equals("1.2.840.113549.1.12.1.4")) {
				// use triple DES
				return TripleDesCipher.encrypt(in, dk, iv);
			}
			else if (algorithm.equals("1.2.840.113549.1.12.1.5")
					|| algorithm.equals("1.2.840.113549.1.12.1.6")) {
				// use RC2
				return Rc2Cipher.encrypt(in, dk, iv, keylen); 
			}

			// An unknown OID derives a 40-bit key but returns an empty array.
			return ByteUtil.EMPTY;
		}
		catch(Exception ex) {
			// Every failure here is reported as a wrong password.
			throw new KeyCertException(271,
				"Cannot open certificate store: The specified password is not correct.");
		}
	}
	
	private static byte[] ensurePositive(byte[] in) {
		// A 0x00 is prepended when the top bit is set, so DER reads the value as positive: {0x80}
		// becomes {0x00,0x80}, while {0x7F} is unchanged. Input must be non-null and non-empty.
		if ((in[0] & 0xFF) >= 0x80) {
			// ensure high-order byte starts with zero
			byte[] aNewData = new byte[in.length + 1];
			System.arraycopy(in, 0, aNewData, 1, in.length);
			return aNewData;
		}
		return in;
	}
	
	private static void addCertBag(SafeBagList certBagSet,
		BagAttribute eKeyIdAttribute,
		CertificateValue eCertContent) {
		// add certificate bag
		CertBag cb = new CertBag();
		cb.certId.value = "1.2.840.113549.1.9.22.1";
		cb.certValue.value = eCertContent;

		// encapsulate the cert bag
		Pkcs12SafeBag scb = new Pkcs12SafeBag();
		scb.bagId.value = "1.2.840.113549.1.12.10.1.3";
		scb.bagValue.value = cb;
		// Only the main certificate carries the key's localKeyId.
		if (eKeyIdAttribute != null) {
			scb.attributes.add(eKeyIdAttribute);
		}

		certBagSet.add(scb);
	}
	
	/**
	 * Computes the PKCS#12 integrity MAC over the given data.
	 * 
	 * @param aBufferPkcs7 the data to authenticate.
	 * @param aSalt the MAC salt.
	 * @param sPassword the password the MAC key is derived from.
	 * 
	 * @return the MAC.
	 */
	private static byte[] pkcs12Mac(
		byte[] aBufferPkcs7,
		byte[] aSalt,
		String sPassword) {
		byte[] aKey = null;
		Pkcs12KeyDeriver ePbePrfGen =
			new Pkcs12KeyDeriver();
		ePbePrfGen.setSalt(aSalt);
		ePbePrfGen.setHashAlgorithm("SHA1");
		ePbePrfGen.setPassword(sPassword);
		try {
			// This derives a 20-byte SHA-1 MAC key with one iteration. The count must stay equal
			// to what buildPkcs12 records, which is an absent iterations field and so the default
			// of 1.
			aKey = ePbePrfGen.deriveMacKey(1, 20);
			MacGenerator eGen = new MacGenerator(aKey);
			byte[] aDst = eGen.compute(aBufferPkcs7);
			return aDst;
		}
		catch(Exception ex) {
			throw new KeyCertException(222,
				"The specified password is not correct.");
		}
	}
	
	/**
	 * Parses a certificate from DER data.
	 * 
	 * @param aCertificateDerData the DER data to parse.
	 * 
	 * @return the certificate.
	 */
	public static X509Certificate parseCertificate(
		byte[] aCertificateDerData) {
		// Null or empty data is rejected before reaching CertificateFactory.
		if (aCertificateDerData == null || aCertificateDerData.length == 0) {
			throw new KeyCertException(
				280,
				"The certificate could not be decoded: certificate data is empty.");
		}
		InputStream is = new ByteArrayInputStream(aCertificateDerData);
		try {
			CertificateFactory cf =
				CertificateFactory.getInstance("X.509");
			X509Certificate x509Cert =
				(X509Certificate)cf.generateCertificate(is);
			return x509Cert;
		}
		catch (Exception e) {
			throw new KeyCertException(
				280,
				"The certificate could not be decoded: " +
				CoreException.describe(e));
		}
		finally {
			try {
				if (is != null) {
					is.close();
				}
			}
			catch (IOException e) {
			}
		}
	}
	
	/**
	 * Gets a human-readable name for an OID.
	 * 
	 * @param oid the OID to get a human-readable name for.
	 * 
	 * @return a human-readable name for the OID.
	 */
	public static String oidToName(String oid) {
		// The first matching branch wins. An unknown OID is returned unchanged.
		if (oid.equals("1.2.840.113549")) {
			return "RSA";
		}
		else
		if (oid.equals("1.2.840.113549.1")) {
			return "PKCS";
		}
		else
		if (oid.equals("1.2.840.113549.2")) {
			return "RSA_HASH";
		}
		else
		if (oid.equals("1.2.840.113549.3")) {
			return "RSA_ENCRYPT";
		}
		else
		if (oid.equals("1.2.840.113549.1.1")) {
			return "PKCS_1";
		}
		else
		if (oid.equals("1.2.840.113549.1.2")) {
			return "PKCS_2";
		}
		else
		if (oid.equals("1.2.840.113549.1.3")) {
			return "PKCS_3";
		}
		else
		if (oid.equals("1.2.840.113549.1.4")) {
			return "PKCS_4";
		}
		else
		if (oid.equals("1.2.840.113549.1.5")) {
			return "PKCS_5";
		}
		else
		if (oid.equals("1.2.840.113549.1.6")) {
			return "PKCS_6";
		}
		else
		if (oid.equals("1.2.840.113549.1.7")) {
			return "PKCS_7";
		}
		else
		if (oid.equals("1.2.840.113549.1.8")) {
			return "PKCS_8";
		}
		else
		if (oid.equals("1.2.840.113549.1.9")) {
			return "PKCS_9";
		}
		else
		if (oid.equals("1.2.840.113549.1.10")) {
			return "PKCS_10";
		}
		else
		if (oid.equals("1.2.840.113549.1.12")) {
			return "PKCS_12";
		}
		else
		if (oid.equals("1.2.840.113549.1.1.2")) {
			return "RSA_MD2";
		}
		else
		if (oid.equals("1.2.840.113549.1.1.3")) {
			return "RSA_MD4";
		}
		else
		if (oid.equals("1.2.840.113549.1.1.4")) {
			return "RSA_MD5";
		}
		else
		if (oid.equals("1.2.840.113549.1.1.1")) {
			return "RSA_RSA";
		}
		else
		if (oid.equals("1.2.840.113549.1.1.2")) {
			return "RSA_MD2RSA";
		}
		else
		if (oid.equals("1.2.840.113549.1.1.3")) {
			return "RSA_MD4RSA";
		}
		else
		if (oid.equals("1.2.840.113549.1.1.4")) {
			return "RSA_MD5RSA";
		}
		else
		if (oid.equals("1.2.840.113549.1.1.5")) {
			return "RSA_SHA1RSA";
		}
		else
		if (oid.equals("1.2.840.113549.1.1.6")) {
			return "RSA_SETOAEP_RSA";
		}
		else
		if (oid.equals("1.2.840.113549.1.1.11")) {
			return "RSA_SHA256RSA";
		}
		else
		if (oid.equals("1.2.840.113549.1.1.12")) {
			return "RSA_SHA384RSA";
		}
		else
		if (oid.equals("1.2.840.113549.1.1.13")) {
			return "RSA_SHA512RSA";
		}
		else
		if (oid.equals("1.2.840.113549.1.1.14")) {
			return "RSA_SHA224RSA";
		}
		else
		if (oid.equals("1.2.840.113549.1.3.1")) {
			return "RSA_DH";
		}
		else
		if (oid.equals("1.2.840.113549.1.7.1")) {
			return "RSA_data";
		}
		else
		if (oid.equals("1.2.840.113549.1.7.2")) {
			return "RSA_signedData";
		}
		else
		if (oid.equals("1.2.840.113549.1.7.3")) {
			return "RSA_envelopedData";
		}
		else
		if (oid.equals("1.2.840.113549.1.7.4")) {
			return "RSA_signEnvData";
		}
		else
		if (oid.equals("1.2.840.113549.1.7.5")) {
			return "RSA_digestedData";
		}
		else
		if (oid.equals("1.2.840.113549.1.7.5")) {
			return "RSA_hashedData";
		}
		else
		if (oid.equals("1.2.840.113549.1.7.6")) {
			return "RSA_encryptedData";
		}
		else
		if (oid.equals("1.2.840.113549.1.9.1")) {
			return "RSA_emailAddr";
		}
		else
		if (oid.equals("1.2.840.113549.1.9.2")) {
			return "RSA_unstructName";
		}
		else
		if (oid.equals("1.2.840.113549.1.9.3")) {
			return "RSA_contentType";
		}
		else
		if (oid.equals("1.2.840.113549.1.9.4")) {
			return "RSA_messageDigest";
		}
		else
		if (oid.equals("1.2.840.113549.1.9.5")) {
			return "RSA_signingTime";
		}
		else
		if (oid.equals("1.2.840.113549.1.9.6")) {
			return "RSA_counterSign";
		}
		else
		if (oid.equals("1.2.840.113549.1.9.7")) {
			return "RSA_challengePwd";
		}
		else
		if (oid.equals("1.2.840.113549.1.9.8")) {
			return "RSA_unstructAddr";
		}
		else
		if (oid.equals("1.2.840.113549.1.9.9")) {
			return "RSA_extCertAttrs";
		}
		else
		if (oid.equals("1.2.840.113549.1.9.15")) {
			return "RSA_SMIMECapabilities";
		}
		else
		if (oid.equals("1.2.840.113549.1.9.15.1")) {
			return "RSA_preferSignedData";
		}
		else
		if (oid.equals("1.2.840.113549.3.2")) {
			return "RSA_RC2CBC";
		}
		else
		if (oid.equals("1.2.840.113549.3.4")) {
			return "RSA_RC4";
		}
		else
		if (oid.equals("1.2.840.113549.3.7")) {
			return "RSA_DES_EDE3_CBC";
		}
		else
		if (oid.equals("1.2.840.113549.3.9")) {
			return "RSA_RC5_CBCPad";
		}
		else
		if (oid.equals("1.2.840.10046")) {
			return "ANSI_x942";
		}
		else
		if (oid.equals("1.2.840.10046.2.1")) {
			return "ANSI_x942_DH";
		}
		else
		if (oid.equals("1.2.840.10040")) {
			return "X957";
		}
		else
		if (oid.equals("1.2.840.10040.4.1")) {
			return "X957_DSA";
		}
		else
		if (oid.equals("1.2.840.10040.4.3")) {
			return "DATA_STRUCTURE";
		}
		else
		if (oid.equals("2.5")) {
			return "DS";
		}
		else
		if (oid.equals("2.5.8")) {
			return "DSALG";
		}
		else
		if (oid.equals("2.5.8.1")) {
			return "DSALG_CRPT";
		}
		else
		if (oid.equals("2.5.8.2")) {
			return "DSALG_HASH";
		}
		else
		if (oid.equals("2.5.8.3")) {
			return "DSALG_SIGN";
		}
		else
		if (oid.equals("2.5.8.1.1")) {
			return "DSALG_RSA";
		}
		else
		if (oid.equals("1.3.14")) {
			return "OIW";
		}
		else
		if (oid.equals("1.3.14.3.2")) {
			return "OIWSEC";
		}
		else
		if (oid.equals("1.3.14.3.2.2")) {
			return "OIWSEC_md4RSA";
		}
		else
		if (oid.equals("1.3.14.3.2.3")) {
			return "OIWSEC_md5RSA";
		}
		else
		if (oid.equals("1.3.14.3.2.4")) {
			return "OIWSEC_md4RSA2";
		}
		else
		if (oid.equals("1.3.14.3.2.6")) {
			return "OIWSEC_desECB";
		}
		else
		if (oid.equals("1.3.14.3.2.7")) {
			return "OIWSEC_desCBC";
		}
		else
		if (oid.equals("1.3.14.3.2.8")) {
			return "OIWSEC_desOFB";
		}
		else
		if (oid.equals("1.3.14.3.2.9")) {
			return "OIWSEC_desCFB";
		}
		else
		if (oid.equals("1.3.14.3.2.10")) {
			return "OIWSEC_desMAC";
		}
		else
		if (oid.equals("1.3.14.3.2.11")) {
			return "OIWSEC_rsaSign";
		}
		else
		if (oid.equals("1.3.14.3.2.12")) {
			return "OIWSEC_dsa";
		}
		else
		if (oid.equals("1.3.14.3.2.13")) {
			return "OIWSEC_shaDSA";
		}
		else
		if (oid.equals("1.3.14.3.2.14")) {
			return "OIWSEC_mdc2RSA";
		}
		else
		if (oid.equals("1.3.14.3.2.15")) {
			return "OIWSEC_shaRSA";
		}
		else
		if (oid.equals("1.3.14.3.2.16")) {
			return "OIWSEC_dhCommMod";
		}
		else
		if (oid.equals("1.3.14.3.2.17")) {
			return "OIWSEC_desEDE";
		}
		else
		if (oid.equals("1.3.14.3.2.18")) {
			return "OIWSEC_sha";
		}
		else
		if (oid.equals("1.3.14.3.2.19")) {
			return "OIWSEC_mdc2";
		}
		else
		if (oid.equals("1.3.14.3.2.20")) {
			return "OIWSEC_dsaComm";
		}
		else
		if (oid.equals("1.3.14.3.2.21")) {
			return "OIWSEC_dsaCommSHA";
		}
		else
		if (oid.equals("1.3.14.3.2.22")) {
			return "OIWSEC_rsaXchg";
		}
		else
		if (oid.equals("1.3.14.3.2.23")) {
			return "OIWSEC_keyHashSeal";
		}
		else
		if (oid.equals("1.3.14.3.2.24")) {
			return "OIWSEC_md2RSASign";
		}
		else
		if (oid.equals("1.3.14.3.2.25")) {
			return "OIWSEC_md5RSASign";
		}
		else
		if (oid.equals("1.3.14.3.2.26")) {
			return "OIWSEC_sha1";
		}
		else
		if (oid.equals("1.3.14.3.2.27")) {
			return "OIWSEC_dsaSHA1";
		}
		else
		if (oid.equals("1.3.14.3.2.28")) {
			return "OIWSEC_dsaCommSHA1";
		}
		else
		if (oid.equals("1.3.14.3.2.29")) {
			return "OIWSEC_sha1RSASign";
		}
		else
		if (oid.equals("1.3.14.7.2")) {
			return "OIWDIR";
		}
		else
		if (oid.equals("1.3.14.7.2.1")) {
			return "OIWDIR_CRPT";
		}
		else
		if (oid.equals("1.3.14.7.2.2")) {
			return "OIWDIR_HASH";
		}
		else
		if (oid.equals("1.3.14.7.2.3")) {
			return "OIWDIR_SIGN";
		}
		else
		if (oid.equals("1.3.14.7.2.2.1")) {
			return "OIWDIR_md2";
		}
		else
		if (oid.equals("1.3.14.7.2.3.1")) {
			return "OIWDIR_md2RSA";
		}
		else
		if (oid.equals("2.16.840.1.101.2.1")) {
			return "INFOSEC";
		}
		else
		if (oid.equals("2.16.840.1.101.2.1.1.1")) {
			return "INFOSEC_sdnsSignature";
		}
		else
		if (oid.equals("2.16.840.1.101.2.1.1.2")) {
			return "INFOSEC_mosaicSignature";
		}
		else
		if (oid.equals("2.16.840.1.101.2.1.1.3")) {
			return "INFOSEC_sdnsConfidentiality";
		}
		else
		if (oid.equals("2.16.840.1.101.2.1.1.4")) {
			return "INFOSEC_mosaicConfidentiality";
		}
		else
		if (oid.equals("2.16.840.1.101.2.1.1.5")) {
			return "INFOSEC_sdnsIntegrity";
		}
		else
		if (oid.equals("2.16.840.1.101.2.1.1.6")) {
			return "INFOSEC_mosaicIntegrity";
		}
		else
		if (oid.equals("2.16.840.1.101.2.1.1.7")) {
			return "INFOSEC_sdnsTokenProtection";
		}
		else
		if (oid.equals("2.16.840.1.101.2.1.1.8")) {
			return "INFOSEC_mosaicTokenProtection";
		}
		else
		if (oid.equals("2.16.840.1.101.2.1.1.9")) {
			return "INFOSEC_sdnsKeyManagement";
		}
		else
		if (oid.equals("2.16.840.1.101.2.1.1.10")) {
			return "INFOSEC_mosaicKeyManagement";
		}
		else
		if (oid.equals("2.16.840.1.101.2.1.1.11")) {
			return "INFOSEC_sdnsKMandSig";
		}
		else
		if (oid.equals("2.16.840.1.101.2.1.1.12")) {
			return "INFOSEC_mosaicKMandSig";
		}
		else
		if (oid.equals("2.16.840.1.101.2.1.1.13")) {
			return "INFOSEC_SuiteASignature";
		}
		else
		if (oid.equals("2.16.840.1.101.2.1.1.14")) {
			return "INFOSEC_SuiteAConfidentiality";
		}
		else
		if (oid.equals("2.16.840.1.101.2.1.1.15")) {
			return "INFOSEC_SuiteAIntegrity";
		}
		else
		if (oid.equals("2.16.840.1.101.2.1.1.16")) {
			return "INFOSEC_SuiteATokenProtection";
		}
		else
		if (oid.equals("2.16.840.1.101.2.1.1.17")) {
			return "INFOSEC_SuiteAKeyManagement";
		}
		else
		if (oid.equals("2.16.840.1.101.2.1.1.18")) {
			return "INFOSEC_SuiteAKMandSig";
		}
		else
		if (oid.equals("2.16.840.1.101.2.1.1.19")) {
			return "INFOSEC_mosaicUpdatedSig";
		}
		else
		if (oid.equals("2.16.840.1.101.2.1.1.20")) {
			return "INFOSEC_mosaicKMandUpdSig";
		}
		else
		if (oid.equals("2.16.840.1.101.2.1.1.21")) {
			return "INFOSEC_mosaicUpdatedInteg";
		}
		return oid;
	}
	
	/**
	 * Converts a RSA key to a PEM format String.
	 * 
	 * @param eKey the key to convert.
	 * 
	 * @return the PEM format String.
	 */
	public static String rsaKeyToPem(RsaKeyData eKey) {
		
		DerWriter eder =
			new DerWriter();
		eder.startSequence();
		
		// The key counts as private if it has a private exponent, or both p and q.
		boolean bPrivate =
			(eKey.privateExponent != null && eKey.privateExponent.length > 0) ||
			(eKey.p != null && eKey.p.length > 0 &&
			eKey.q != null && eKey.q.length > 0);
		
		if (bPrivate) {
			// The version 0 INTEGER precedes only the private form. The public form is just
			// modulus and exponent.
			eder.writeInt(0);
		}
		// Missing parts are skipped, not written as placeholders, so later INTEGERs move up a
		// position.
		if (eKey.modulus != null && eKey.modulus.length > 0) {
			eder.writeInteger(eKey.modulus);
		}
		if (eKey.exponent != null && eKey.exponent.length > 0) {
			eder.writeInteger(eKey.exponent);
		}
		if (eKey.privateExponent != null && eKey.privateExponent.length > 0) {
			eder.writeInteger(eKey.privateExponent);
		}
		if (eKey.p != null && eKey.p.length > 0) {
			eder.writeInteger(eKey.p);
		}
		if (eKey.q != null && eKey.q.length > 0) {
			eder.writeInteger(eKey.q);
		}
		if (eKey.dp != null && eKey.dp.length > 0) {
			eder.writeInteger(eKey.dp);
		}
		if (eKey.dq != null && eKey.dq.length > 0) {
			eder.writeInteger(eKey.dq);
		}
		if (eKey.inverseQ != null && eKey.inverseQ.length > 0) {
			eder.writeInteger(eKey.inverseQ);
		}
		byte[] aKey = eder.toByteArray();
		
		String sPrivate =
			bPrivate ? "PRIVATE" : "PUBLIC";
		
		// The label becomes "RSA PRIVATE KEY" or "RSA PUBLIC KEY", which PEM_PATTERN reads back
		// with group 6 = "RSA".
		return ByteUtil.toText(
			ByteUtil.pemEncode(aKey, "RSA " + sPrivate + " KEY"));
	}
	
	/**
	 * Converts a DSA key to a PEM format String.
	 * 
	 * @param eKey the key to convert.
	 * 
	 * @return the PEM format String.
	 */
	public static String dsaKeyToPem(DsaKeyData eKey) {
		
		DerWriter eder =
			new DerWriter();
		eder.startSequence();
		
		// Only x decides private. A private key gets version 0 before p, q, g, y and x.
		boolean bPrivate =
			eKey.x != null && eKey.x.length > 0;
		
		if (bPrivate) {
			eder.writeInt(0);
		}
		if (eKey.p != null && eKey.p.length > 0) {
			eder.writeInteger(eKey.p);
		}
		if (eKey.q != null && eKey.q.length > 0) {
			eder.writeInteger(eKey.q);
		}
		if (eKey.g != null && eKey.g.length > 0) {
			eder.writeInteger(eKey.g);
		}
		if (eKey.y != null && eKey.y.length > 0) {
			eder.writeInteger(eKey.y);
		}
		if (eKey.x != null && eKey.x.length > 0) {
			eder.writeInteger(eKey.x);
		}
		byte[] aKey = eder.toByteArray();
		
		String sPrivate =
			bPrivate ? "PRIVATE" : "PUBLIC";
		
		return ByteUtil.toText(
			ByteUtil.pemEncode(aKey, "DSA " + sPrivate + " KEY"));
	}
	
	/**
	 * Parses a comma-separated list of "type:value" pairs into a list of
	 * subject alternative names.
	 * 
	 * @param sString the String to parse.
	 * 
	 * @return the parsed names.
	 */
	public static GeneralNameList parseSubjectAltNames(
		String sString) {
		GeneralNameList eNames =
			new GeneralNameList();
		
		String[] aNameValPairs = ByteUtil.split(sString, ",");
		
		for (int i = 0; i < aNameValPairs.length; i++) {
			String sNameValPair = aNameValPairs[i];
			// Only the first colon splits the pair, so values may contain colons. A missing colon
			// or an empty type throws.
			int iIndex = sNameValPair.indexOf(':');
			if (iIndex <= 0 || iIndex >= sNameValPair.length()) {
				throw new KeyCertException("Bad format in SubjectAltNames");
			}
			String sName = sNameValPair.substring(0, iIndex).toLowerCase();
			String sValue = sNameValPair.substring(iIndex + 1);
			// The id is the GeneralName choice number (1 email, 2 dns, 4 dirname, 6 uri, 7 ip, 8
			// rid), tagged context-specific as 0x80 | id.
			int iId = 0;
			GeneralNameValue eName = null;
			// Types match by prefix after lowercasing, so "email" and "emailAddress" both give id
			// 1.
			if (sName.startsWith("email")) {
				iId = 1;
				eName = new GeneralNameValue();
				eName.name = sValue;
			}
			else
			if (sName.startsWith("uri")) {
				iId = 6;
				eName = new GeneralNameValue();
				eName.name = sValue;
			}
			else
			if (sName.startsWith("dns")) {
				iId = 2;
				eName = new GeneralNameValue();
				eName.name = sValue;
			}
			else
			if (sName.startsWith("rid")) {
				iId = 8;
				eName = new GeneralNameValue();
				eName.name = sValue;
			}
			else
			if (sName.startsWith("ip")) {
				iId = 7;
				eName = new GeneralNameValue();
				eName.name = sValue;
			}
			else
			if (sName.startsWith("dirname")) {
				iId = 4;
				throw new KeyCertException(sName + " not supported.");
			}
			else
			if (sName.startsWith("othername")) {
				throw new KeyCertException(sName + " not supported.");
			}
			else {
				throw new KeyCertException(sName + " not supported.");
			}
			// context-specific tag
			eName.setTag(
				0x80 | iId);
			eNames.add(eName);
		}
		return eNames;
	}
	
	/**
	 * Parses a byte array into a Subject Alternative Name String.
	 * 
	 * @param aDerBytes the byte array to parse.
	 * 
	 * @return the Subject Alternative Name String.
	 */
	public static String altNamesToString(byte[] aDerBytes) {
		GeneralNameList eNames =
			new GeneralNameList();
		eNames.decode(aDerBytes);
		// This produces the same comma-separated type:value syntax that parseSubjectAltNames
		// reads, except that dirname is written here but rejected there.
		String sNames = "";
		for (int i = 0; i < eNames.size(); i++) {
			GeneralNameValue eAltName =
				(GeneralNameValue)eNames.get(i);
			// Entries with no name are skipped without adding a comma.
			if (eAltName.name == null) {
				continue;
			}
			if (sNames.length() > 0) {
				sNames += ",";
			}
			switch (eAltName.nameType) {
				case 4:
					sNames += "dirname:";
					break;
				case 2:
					sNames += "dns:";
					break;
				case 7:
					sNames += "ip:";
					break;
				case 8:
					sNames += "rid:";
					break;
				case 1:
					sNames += "email:";
					break;
				case 6:
					sNames += "uri:";
					break;
				default:
					// Any other name type throws, and nothing is returned for the list.
					throw new KeyCertException("SubjectAltName type is not supported.");
			}
			sNames += eAltName.name;
		}
		return sNames;
	}
}
