package SelriRex;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * An ASN.1 element: its tag, its content octets and whether it is present. Constructed types list
 * their parts in order. decode reads BER (definite or indefinite lengths); encode writes DER.
 */
class Asn1Object {
	/** The tag; 0 accepts any tag on decode. */
	public int tag;
	public byte[] bytes;
	public boolean present = true;
	/** Set by decode when the element was read. */
	public boolean valid = false;
	/** The element as it was decoded. */
	protected byte[] encoded = null;
	/** End of the content being decoded, -1 for an indefinite length. */
	protected int end = -1;
	private boolean ended = false;
	/** A constructed string is read as the join of its pieces; other elements keep their raw content. */
	private boolean joinPieces = false;

	Asn1Object() {
	}

	Asn1Object(int tag) {
		this.tag = tag;
	}

	public void setPresent(boolean value) {
		present = value;
	}

	public boolean isPresent() {
		return present;
	}

	public void setTag(int value) {
		tag = value;
	}

	/** The parts of a constructed element, in order; null for a primitive one. */
	protected Asn1Object[] parts() {
		return null;
	}

	protected byte[] content() {
		Asn1Object[] parts = parts();
		if (parts == null) {
			return bytes == null ? ByteUtil.EMPTY : bytes;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Asn1Object part : parts) {
			out.writeBytes(part.encode());
		}
		return out.toByteArray();
	}

	/** DER of the element; empty when it is not present. The bytes are taken now. */
	public byte[] encode() {
		// An absent element yields no bytes, so an optional part drops out of its parent's
		// content.
		return present ? DerWriter.tlv(tag, content()) : ByteUtil.EMPTY;
	}

	public void encode(Asn1Buffer out) throws CoreException {
		out.writeBytes(encode());
	}

	/** Reads this element at the buffer's cursor and moves past it. */
	public void decode(Asn1Buffer in) throws CoreException {
		in.read(this);
	}

	/** Enters this element in the buffer, which then holds its content. */
	void readTag(Asn1Buffer in) {
		in.readHeader(tag);
	}

	/**
	 * Decodes data as this element. Malformed data and data of another type raise a
	 * CoreException.
	 */
	public void parse(byte[] data) {
		try {
			decode(data, 0);
		} catch (RuntimeException e) {
			throw new CodecException(0xe0, "Invalid ASN.1 data: " + CoreException.describe(e));
		}
		if (!valid) {
			throw new CodecException(0xe0, "Invalid ASN.1 data: unexpected tag.");
		}
	}

	/** Called before each decode. */
	protected void initialize() {
	}

	/** Drops what was decoded. */
	void reset() {
		valid = false;
		// present and tag are left as they are.
		bytes = null;
		encoded = null;
	}

	/** The bytes the element was decoded from, or its encoding. */
	public byte[] getEncoded() {
		// The bytes as decoded are preferred, so BER that is not DER comes back unchanged.
		return encoded != null ? encoded : encode();
	}

	public int peekTag(byte[] data, int pos) {
		return pos < data.length ? data[pos] & 0xFF : -1;
	}

	/**
	 * Reads one element at pos and returns the position after it. When the tag there is not the
	 * expected one, valid stays false and pos is returned unchanged.
	 */
	public int decode(byte[] data, int pos) {
		initialize();
		valid = false;
		int t = peekTag(data, pos);
		// Two zero bytes are end-of-contents, not an element. An expected tag also accepts its
		// constructed form: 0x04 accepts 0x24.
		if (t < 0 || (t == 0 && pos + 1 < data.length && data[pos + 1] == 0)
				|| (tag != 0 && t != tag && t != (tag | 0x20))) {
			return pos;
		}
		int p = pos + 1;
		// 0x80 means an indefinite length; above it, the low bits give how many length bytes
		// follow: 82 01 00 is 256.
		int len = data[p++] & 0xFF;
		if (len == 0x80) {
			len = -1;
		} else if (len > 0x80) {
			int n = len & 0x7F;
			len = 0;
			for (int i = 0; i < n; i++) {
				len = (len << 8) | (data[p++] & 0xFF);
			}
		}
		// A length past the data raises here rather than reading beyond it.
		if (len > data.length - p) {
			throw new ArrayIndexOutOfBoundsException("ASN.1 length past the end of the data");
		}
		int expected = tag;
		// Pieces are joined when a primitive tag was expected, or, for any tag, for a universal
		// type other than SEQUENCE and SET.
		joinPieces = expected != 0 ? (expected & 0x20) == 0 : (t & 0xC0) == 0 && t != 0x30 && t != 0x31;
		// The tag read from the data is used while decoding the content, so its form decides the
		// reading. The expected tag is put back afterwards, so a 0x24 read for 0x04 encodes again
		// as 04.
		tag = t;
		end = len < 0 ? -1 : p + len;
		ended = false;
		p = decodeContent(data, p);
		if (expected != 0) {
			tag = expected;
		}
		// For a definite length, the position always jumps to the end, past any content left
		// unread.
		if (len >= 0) {
			p = end;
		} else if (!ended) {
			p = skipEndOfContents(data, p);
		}
		encoded = Arrays.copyOfRange(data, pos, p);
		present = true;
		valid = true;
		return p;
	}

	/** True while pos is inside the content being decoded. */
	protected boolean inContent(byte[] data, int pos) {
		// An indefinite content lasts until the first 00 00 pair.
		return end < 0 ? pos + 1 < data.length && (data[pos] != 0 || data[pos + 1] != 0) : pos < end;
	}

	/**
	 * Reads the content: the parts in order, or the octets of a primitive element (the pieces of
	 * a constructed string joined).
	 */
	protected int decodeContent(byte[] data, int pos) {
		Asn1Object[] parts = parts();
		if (parts != null) {
			for (Asn1Object part : parts) {
				// a part past the end of this element's content is absent
				if (inContent(data, pos)) {
					pos = part.decode(data, pos);
				} else {
					part.valid = false;
				}
				// A part that fails becomes absent and pos stays put, so the next part tries the
				// same bytes.
				if (!part.valid) {
					part.present = false;
				}
			}
			return pos;
		}
		if ((tag & 0x20) == 0) {
			bytes = Arrays.copyOfRange(data, pos, end);
			return end;
		}
		int start = pos;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		while (inContent(data, pos)) {
			Asn1Object piece = new Asn1Object();
			pos = piece.decode(data, pos);
			if (!piece.valid) {
				break;
			}
			out.writeBytes(piece.bytes);
		}
		// When not joining, the raw content of the constructed element, headers included, is kept.
		bytes = joinPieces ? out.toByteArray() : Arrays.copyOfRange(data, start, pos);
		return pos;
	}

	/** Moves past the rest of the element, the end-of-contents octets of an indefinite one included. */
	public int endDecode(byte[] data, int pos) {
		ended = true;
		return end >= 0 ? end : skipEndOfContents(data, pos);
	}

	private int skipEndOfContents(byte[] data, int pos) {
		while (inContent(data, pos)) {
			Asn1Object skipped = new Asn1Object();
			int next = skipped.decode(data, pos);
			// This stops when nothing more decodes, so it cannot loop forever.
			if (next == pos) {
				break;
			}
			pos = next;
		}
		// The extra 2 steps over the 00 00 octets.
		return pos + 2;
	}
}
