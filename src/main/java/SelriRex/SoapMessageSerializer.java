package SelriRex;

/**
 * Encodes and decodes a header part, a body part and a trailer part as one element.
 *
 */
class SoapMessageSerializer extends Asn1Object 
{
	/**
	 * The header part.
	 */
	MessageHeader headerPart;
	/**
	 * The body part.
	 */
	MessageBody bodyPart;
	
	/**
	 * The trailer part.
	 */
	MessageTrailer trailerPart;
	
	/**
	 *Constructor.
	 */
	public SoapMessageSerializer()
	{
		headerPart = new MessageHeader();
		bodyPart = new MessageBody();
		trailerPart = new MessageTrailer();
		
		// 48 is 0x30, the DER SEQUENCE tag.
		tag = 48;
	}
	
	/**
	 * Performs serialization.
	 * @param buffer Byte stream that the parts will be written to.
	 */
	@Override
	public void encode (Asn1Buffer buffer)
	{
		Asn1Buffer data = new Asn1Buffer();
		// Part order must match decodeContent: header, body, trailer.
		headerPart.encode (data);
		bodyPart.encode (data);
		trailerPart.encode (data);
		
		data.wrap(tag);
		
		buffer.writeBytes(data.toByteArray());
	}
	
	/**
	 * Performs deserialization.
	 * @param stream Byte array of data to decode.
	 * @param std Position to start reading in stream.
	 * @return Returns index of stream where it stops reading.
	 */
	@Override
	protected int decodeContent (byte[] stream, int std)
	{
		int index = headerPart.decode(stream, std);
		
		// Decoding stops at the first invalid part and returns the index reached. endDecode runs
		// only when all three parts are valid.
		if (!headerPart.valid) return index;
		
		index = bodyPart.decode(stream, index);
		
		if (!bodyPart.valid) return index;
		
		index = trailerPart.decode(stream, index);
		
		if (!trailerPart.valid) return index;
		
		return endDecode (stream, index);
	}
}
