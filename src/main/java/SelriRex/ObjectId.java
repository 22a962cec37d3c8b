/*
 * Holds an OID as dotted text: content encodes value as DER bytes, and decodeContent reads the
 * bytes up to end back into value.
 */
package SelriRex;

/**
 * An OBJECT IDENTIFIER, held as dotted text.
 */
class ObjectId extends Asn1Object {
	public String value = "";

	ObjectId() {
		super(0x06);
	}

	@Override
	protected byte[] content() {
		return DerWriter.oidBytes(value);
	}

	@Override
	protected int decodeContent(byte[] data, int pos) {
		value = DerWriter.oidText(java.util.Arrays.copyOfRange(data, pos, end));
		return end;
	}
}
