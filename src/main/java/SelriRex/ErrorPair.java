package SelriRex;

/**
 * Instances of the class <tt>ErrorPair</tt> represent a pair of objects.
 */
public class ErrorPair extends ValuePair {

	public ErrorPair(Object error, Object response) {
		// Passes the fixed kind code 3 to ValuePair.
		super(error, response, 3);
	}
}
