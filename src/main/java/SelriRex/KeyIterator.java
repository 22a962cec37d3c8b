package SelriRex;

import java.util.Iterator;

/**
 * Walks the keys of a table.
 */
class KeyIterator {
	private final Iterator it;

	KeyIterator(Iterator it) {
		// The iterator is used directly, not copied.
		this.it = it;
	}

	public boolean hasNext() {
		return it.hasNext();
	}

	public Object next() {
		return it.next();
	}
}
