package SelriRex;

/**
 * A TDS data type: the type byte, the length and the collation.
 */
class SqlType
{
	/** BITN, type byte 0x68. */
	public static final SqlType BIT = new SqlType((byte) 0x68, (short) 1, null);

	public final byte typeCode;
	public final short length;
	/**
	 * Null where no collation applies, as for BIT.
	 */
	public final Collations collation;

	SqlType(byte typeCode, short length, Collations collation)
	{
		this.typeCode = typeCode;
		this.length = length;
		this.collation = collation;
	}

	/** NVARCHAR (type byte 0xE7) of the given length and collation. */
	public static SqlType ofLength(short length, Collations collation)
	{
		// Each call makes a new instance, and only the length and collation vary.
		return new SqlType((byte) 0xE7, length, collation);
	}
}
