package SelriRex;

/**
 * SafeContents: a SEQUENCE OF SafeBag.
 */
class SafeBagList extends Asn1List {
	SafeBagList() {
		super(0x30);
	}
}
