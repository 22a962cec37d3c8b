package SelriRex;

/**
 * A time as text: UTCTime for 13 characters ("yyMMddHHmmssZ"), GeneralizedTime otherwise.
 */
class Asn1Time extends Asn1Object {
	public String value = "";

	@Override
	public byte[] encode() {
		// The tag is chosen again at every encode from the length: 13 characters give UTCTime,
		// anything else GeneralizedTime.
		tag = value.length() == 13 ? 0x17 : 0x18;
		bytes = value.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
		return super.encode();
	}
}
