package SelriRex;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * A DER buffer. Written by appending elements, then wrapping them all in a tag; read element by
 * element, with nested buffers over constructed ones.
 */
class EncodingBuffer {
	private byte[] buffer;
	private int offset = 0;
	/** Bytes held, counted from offset; while reading, the end of the element read. */
	private int length;
	/** Read cursor, counted from offset. */
	private int position = 0;
	private EncodingBuffer parent = null;

	EncodingBuffer() {
		this(ByteUtil.EMPTY);
	}

	EncodingBuffer(byte[] data) {
		buffer = data;
		length = data.length;
	}

	public byte[] getBuffer() {
		return buffer;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	public int getPosition() {
		return position;
	}

	/** Appends the unread part, data[offset + position, offset + length). */
	public void writeSegment(byte[] data, int offset, int length, int position) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(buffer, this.offset, this.length);
		out.write(data, offset + position, length - position);
		buffer = out.toByteArray();
		this.offset = 0;
		this.length = buffer.length;
	}

	/** Wraps everything written in the given tag. */
	public void writeInt(int tag) {
		buffer = DerWriter.tlv(tag, Arrays.copyOfRange(buffer, offset, offset + length));
		offset = 0;
		length = buffer.length;
	}

	/** A buffer reading from the current position; finishNested moves this one past what it read. */
	public EncodingBuffer readNested() {
		EncodingBuffer nested = new EncodingBuffer(buffer);
		nested.offset = offset;
		nested.length = length;
		nested.position = position;
		nested.parent = this;
		return nested;
	}

	public void finishNested() {
		parent.position = length;
	}

	/**
	 * Reads the header of the next element, which must have the given tag, and limits this buffer
	 * to that element. Returns the content length.
	 */
	int readHeader(int tag) throws PasswordException {
		Asn1Object element = new Asn1Object(tag);
		int next = element.decode(buffer, offset + position);
		if (!element.valid) {
			throw new PasswordException(224, "Unexpected ASN.1 tag in cipher parameters.");
		}
		int contentLength = element.bytes != null ? element.bytes.length : element.content().length;
		length = next - offset;
		position = length - contentLength;
		return contentLength;
	}

	/** Reads the next element, which must have the given tag, and returns its content. */
	byte[] readElement(int tag) throws PasswordException {
		Asn1Object element = new Asn1Object(tag);
		int next = element.decode(buffer, offset + position);
		if (!element.valid) {
			throw new PasswordException(224, "Unexpected ASN.1 tag in cipher parameters.");
		}
		position = next - offset;
		return element.bytes;
	}

	/** Appends one element. */
	void writeElement(int tag, byte[] content) {
		byte[] element = DerWriter.tlv(tag, content);
		writeSegment(element, 0, element.length, 0);
	}
}
