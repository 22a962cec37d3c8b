package SelriRex;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * A DER buffer. Written by appending elements and wrapping all of them in a tag; read element by
 * element, with nested buffers over constructed elements.
 */
class Asn1Buffer {
	private byte[] buffer;
	private int offset = 0;
	/** Bytes held from offset; while reading a nested element, its end. */
	private int length;
	/** Read cursor from offset. */
	private int position = 0;
	private int lastTag = 0;
	private Asn1Buffer parent = null;

	Asn1Buffer() {
		this(ByteUtil.EMPTY);
	}

	Asn1Buffer(byte[] data) {
		buffer = data;
		length = data.length;
	}

	public byte[] getData() {
		return buffer;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	/** The read cursor; what precedes it is not passed on by append. */
	public int getFlags() {
		return position;
	}

	public byte[] toByteArray() {
		return Arrays.copyOfRange(buffer, offset, offset + length);
	}

	/** Appends data[offset + flags, offset + length). */
	public void append(byte[] data, int offset, int length, int flags) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Each append copies the whole buffer, so the cost grows with the size already written.
		out.write(buffer, this.offset, this.length);
		// The first flags bytes of the slice are skipped: append(d, 0, 10, 3) adds d[3..10).
		out.write(data, offset + flags, length - flags);
		buffer = out.toByteArray();
		this.offset = 0;
		this.length = buffer.length;
	}

	public void writeBytes(byte[] data) {
		append(data, 0, data.length, 0);
	}

	public void writeElement(byte[] value, int tag) {
		writeBytes(DerWriter.tlv(tag, value));
	}

	/** Wraps everything written in the given tag. */
	public void wrap(int tag) {
		// Everything written becomes the content of one TLV; with tag 0x30, two appended elements
		// become one SEQUENCE.
		buffer = DerWriter.tlv(tag, toByteArray());
		offset = 0;
		length = buffer.length;
	}

	/** A buffer reading from the cursor; exitSequence moves this one past what it read. */
	public Asn1Buffer enterSequence() {
		// The nested buffer shares the array; the parent's cursor stays put until exitSequence.
		Asn1Buffer nested = new Asn1Buffer(buffer);
		nested.offset = offset;
		nested.length = length;
		nested.position = position;
		nested.parent = this;
		return nested;
	}

	public void exitSequence() {
		// The parent's cursor moves to the nested length. Call readHeader on the nested buffer
		// first, or the parent jumps to its own end.
		parent.position = length;
	}

	public boolean atEnd() {
		return position >= length;
	}

	public int getLastTag() {
		return lastTag;
	}

	/** Decodes element at the cursor; returns where it ends, counted from offset. */
	private int next(Asn1Object element) {
		int end;
		try {
			// The copy ends at this buffer's end, so an element cannot read past it while
			// positions stay absolute.
			end = element.decode(Arrays.copyOf(buffer, offset + length), offset + position);
		} catch (RuntimeException e) {
			// Any decode failure, including a length past the end, surfaces as CodecException
			// 0xe0.
			throw new CodecException(0xe0, "Malformed ASN.1 data.");
		}
		if (!element.valid) {
			throw new CodecException(0xe0, "Unexpected ASN.1 data at offset " + position + ".");
		}
		lastTag = element.tag;
		// decode returns an absolute position; offset is subtracted to make it relative.
		return end - offset;
	}

	/** Decodes element at the cursor and moves past it. */
	void read(Asn1Object element) {
		position = next(element);
	}

	/** Enters the next element: the buffer then holds its content only. */
	public void readHeader() {
		readHeader(0);
	}

	void readHeader(int tag) {
		Asn1Object element = new Asn1Object(tag);
		// For 30 03 02 01 05 at offset 0, length becomes 5 and position 5 - 3 = 2, the start of
		// the content.
		length = next(element);
		position = length - element.content().length;
	}

	/** The content of the next element, which must have the given tag (0: any). */
	byte[] readElement(int tag) {
		Asn1Object element = new Asn1Object(tag);
		read(element);
		return element.content();
	}

	public byte[] readValue() {
		return readElement(0);
	}

	public String readOid() {
		return DerWriter.oidText(readElement(0x06));
	}

	/** Skips the parameters element, when there is one. */
	public void readParameters() {
		// Parameters are optional; at the end of the buffer nothing is read.
		if (!atEnd()) {
			readValue();
		}
	}
}
