package SelriRex;

/**
 * A server option: its name, type and current value.
 */
class ServerOption
{
	private String name;
	private SqlType type;
	/**
	 * Stays null until setValue is called; the value is not checked against type.
	 */
	private Object value = null;

	public ServerOption(String name, SqlType type)
	{
		this.name = name;
		this.type = type;
	}

	public String getName()
	{
		return name;
	}

	public SqlType getType()
	{
		return type;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	public Object getValue()
	{
		return value;
	}
}
