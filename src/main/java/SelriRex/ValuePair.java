package SelriRex;

/**
 * Two objects and the kind code of the pair.
 */
public class ValuePair {
	public final Object first;
	public final Object second;
	public final int kind;

	/**
	 * All fields are final, so a pair never changes after construction.
	 */
	public ValuePair(Object first, Object second, int kind) {
		this.first = first;
		this.second = second;
		this.kind = kind;
	}
}
