package SelriRex;

import java.util.Vector;

/**
 * A SEQUENCE OF (tag 0x30) or SET OF (tag 0x31) elements.
 */
class Asn1List extends Asn1Object {
	protected Vector<Asn1Object> items = new Vector<Asn1Object>();

	Asn1List(int tag) {
		super(tag);
	}

	public void add(Asn1Object item) {
		items.add(item);
	}

	public Asn1Object get(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}

	/** A new element to decode into; any tag by default. */
	protected Asn1Object newItem() {
		return new Asn1Object();
	}

	@Override
	protected Asn1Object[] parts() {
		return items.toArray(new Asn1Object[0]);
	}

	@Override
	protected int decodeContent(byte[] data, int pos) {
		items.clear();
		// For an indefinite length, this runs until the 00 00 pair.
		while (inContent(data, pos)) {
			Asn1Object item = newItem();
			pos = item.decode(data, pos);
			// The first item that does not decode ends the list. decode then skips the rest of the
			// content for a definite length.
			if (!item.valid) {
				break;
			}
			items.add(item);
		}
		return pos;
	}
}
