package SelriRex;

/**
 * This class accepts a server option from a driver session. If it is known, validate it, otherwise throw an exception.
 * Also allows the query processor to get values for options.
 *
 */
class SqlOptionRegistry
{
	/**
	 * List of server options and their default values.
	 */
	private ServerOption[] settings;

	/**
	 * Constructor.
	 * 
	 * Fills in defaults for the known options.
	 */
	public SqlOptionRegistry() 
	{
		// Only these three options are known, and both lookups compare names case-insensitively.
		settings = new ServerOption[3];
		settings[0] = new ServerOption("NO_BROWSETABLE", SqlType.BIT);
		settings[1] = new ServerOption("XACT_ABORT", SqlType.BIT);
		settings[2] = new ServerOption("COLLATIONNAME", SqlType.ofLength((short) 128, Collations.fromId(38735446068L))); 
	}

	/**
	 * Sets the setting value for the specified option, if valid. Otherwise throws an exception.
	 * @param name The option to set.
	 * @param value The value to set it to.
	 * @return 185 if the option was set, 186 if it was cleared, 249 if it was accepted without parsing the value.
	 * @throws OptionException This exception is thrown for unknown options or unsupported option types.
	 */
	public short setOption (String name, String value) throws OptionException 
	{
		// Try to find the option in our list.
		for (ServerOption current: settings) 
		{
			if (name.equalsIgnoreCase(current.getName())) 
			{
				// We found it! Try to parse into the correct type.
				switch (current.getType().typeCode) 
				{
					// Boolean option: ON turns it on, any other value turns it off
					case 104: 
					{
						// Matches 'ON' in any case. Null or any other text switches the option
						// off.
						boolean on = isOn (value, "ON");
						current.setValue (Boolean.valueOf(on));
						return on ? (short) 185 : (short) 186;
					}
					
					// Accepted without parsing the value
					case -25: 
					{
						// For this type the value is neither parsed nor stored.
						return (short) 249;
					}
					// If it wasn't one of the above we know of, throw an error.
					default: 
					{
						throw new OptionException(16, Messages.INVALID_OPTION_TYPE);
					}
				} 
			}
		}
		
		// Only set options we know about.
		throw new OptionException(16, Messages.UNKNOWN_OPTION);
	}

	/**
	 * Returns null if the option cannot be found.
	 * @param name The option to find.
	 * @return The option.
	 */
	public ServerOption findOption (String name) 
	{
		for (ServerOption current: settings) 
		{
			if (name.equalsIgnoreCase(current.getName())) 
			{
				// Returns the registry's own instance, so changes made by setOption are visible
				// through it.
				return current;
			}
		}
		
		return null;
	}

	/**
	 * Is the option on or off.
	 * @param word 
	 * @param ON
	 * @return True if the option is on, false otherwise.
	 */
	private static boolean isOn (String word, String ON) 
	{
		return (word != null && word.equalsIgnoreCase(ON));
	}
}
