package SelriRex;

/**
 * SafeContents: a SEQUENCE OF SafeBag.
 */
class SafeBagList extends Asn1List {
	SafeBagList() {
		super(0x30);
	}

	@Override
	protected Asn1Object newItem() {
		// Each element of the SEQUENCE decodes as a Pkcs12SafeBag.
		return new Pkcs12SafeBag();
	}
}
