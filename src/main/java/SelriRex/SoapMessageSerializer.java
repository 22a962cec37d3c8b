package SelriRex;

/**
 * Encodes and decodes a header part, a body part and a trailer part as one element.
 *
 */
class SoapMessageSerializer extends EncodedElement 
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
		
		typeTag = 48;
	}
	
	/**
	 * Performs serialization.
	 * @param buffer Byte stream that the parts will be written to.
	 */
	@Override
	public void writeTo (ByteWriter buffer) throws EncodingException
	{
		ByteWriter data = new ByteWriter();
		headerPart.writeTo (data);
		bodyPart.writeTo (data);
		trailerPart.writeTo (data);
		
		data.writeInt(typeTag);
		
		buffer.write(data.toByteArray());
	}
	
	/**
	 * Performs deserialization.
	 * @param stream Byte array of data to decode.
	 * @param std Position to start reading in stream.
	 * @return Returns index of stream where it stops reading.
	 */
	@Override
	protected int decodeElements (byte[] stream, int std)
	{
		int index = headerPart.decode(stream, std);
		
		if (!headerPart.decoded) return index;
		
		index = bodyPart.decode(stream, index);
		
		if (!bodyPart.decoded) return index;
		
		index = trailerPart.decode(stream, index);
		
		if (!trailerPart.decoded) return index;
		
		return decodeTrailer (stream, index);
	}
}
