package SelriRex;

/**
 * GeneralNames: a SEQUENCE OF GeneralName, the value of the SubjectAltName extension.
 */
class GeneralNameList extends Asn1List {
	GeneralNameList() {
		// 0x30 is the universal SEQUENCE tag.
		super(0x30);
	}

	/**
	 * Each name is decoded as a GeneralNameValue.
	 */
	@Override
	protected Asn1Object newItem() {
		return new GeneralNameValue();
	}

	/** Reads the names from the DER of a GeneralNames. */
	public void decode(byte[] data) {
		// Starts at offset 0.
		decode(data, 0);
	}
}
