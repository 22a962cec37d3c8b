package SelriRex;

/**
 * Generates key pairs of a set size.
 */
interface KeyPairMaker {
	/**
	 * The size is in bits, e.g. 2048.
	 */
	void setKeySize(int bits);
}
