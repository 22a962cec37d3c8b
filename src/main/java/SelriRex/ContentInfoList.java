package SelriRex;

/**
 * AuthenticatedSafe: a SEQUENCE OF ContentInfo.
 */
class ContentInfoList extends Asn1List {
	ContentInfoList() {
		super(0x30);
	}
}
