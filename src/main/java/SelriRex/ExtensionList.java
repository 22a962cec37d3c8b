package SelriRex;

/**
 * Extensions: a SEQUENCE OF Extension.
 */
class ExtensionList extends Asn1List {
	ExtensionList() {
		// Tag 0x30 is a SEQUENCE.
		super(0x30);
	}
}
