package SelriRex;

/**
 * AuthenticatedSafe: a SEQUENCE OF ContentInfo.
 */
class ContentInfoList extends Asn1List {
	ContentInfoList() {
		super(0x30);
	}

	/**
	 * Each element of the SEQUENCE is read as a ContentInfo.
	 */
	@Override
	protected Asn1Object newItem() {
		return new Pkcs7ContentInfo();
	}
}
