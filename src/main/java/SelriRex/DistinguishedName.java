package SelriRex;

/**
 * An X.500 Name: a SEQUENCE OF relative distinguished names.
 */
class DistinguishedName extends Asn1List {
	DistinguishedName() {
		super(0x30);
	}

	@Override
	protected Asn1Object newItem() {
		return new RdnSet();
	}
}
