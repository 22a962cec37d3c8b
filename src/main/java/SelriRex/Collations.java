package SelriRex;

/**
 * A collation given by its 5-byte TDS id: locale id, flags and sort id.
 */
class Collations
{
	/**
	 * The whole 5-byte id as one number; nothing here splits it into locale, flags and sort id.
	 */
	public final long id;

	Collations(long id)
	{
		this.id = id;
	}

	public static Collations fromId(long id)
	{
		return new Collations(id);
	}
}
