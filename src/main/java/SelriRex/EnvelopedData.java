/*
 * Models a CMS EnvelopedData SEQUENCE whose five parts are encoded in the order parts lists them.
 */
package SelriRex;

/**
 * CMS EnvelopedData: recipients with the encrypted content key, and the encrypted content.
 */
class EnvelopedData extends Asn1Object {
	public Asn1Integer version = new Asn1Integer();
	public Asn1Object originatorInfo = new Asn1Object(0xA0);
	/**
	 * Tag 0x31 makes the recipients a SET; newItem creates each element as a RecipientInfo.
	 */
	public Asn1List recipientInfos = new Asn1List(0x31) {
		@Override
		protected Asn1Object newItem() {
			return new RecipientInfo();
		}
	};
	public EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo();
	/**
	 * Tags 0xA0 and 0xA1 are the context-specific constructed tags [0] and [1].
	 */
	public Asn1Object unprotectedAttrs = new Asn1Object(0xA1);

	EnvelopedData() {
		super(0x30);
	}

	@Override
	protected Asn1Object[] parts() {
		return new Asn1Object[] { version, originatorInfo, recipientInfos, encryptedContentInfo, unprotectedAttrs };
	}
}
