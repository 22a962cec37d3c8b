package SelriRex;

/**
 * Routes connection events and errors; it has no handlers of its own.
 */
class EventDispatcher {
	/**
	 * Both methods do nothing, so every event and error given here is dropped.
	 */
	public void dispatchEvent(ConnectionEvent event) {
	}

	public void dispatchError(ConnectionEvent event) {
	}
}
