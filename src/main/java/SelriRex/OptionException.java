package SelriRex;

/**
 * An unknown server option or one of an unsupported type.
 */
class OptionException extends Exception
{
	public final int code;

	public OptionException(int code, String message)
	{
		super(message);
		// The code is set once, with the message.
		this.code = code;
	}
}
