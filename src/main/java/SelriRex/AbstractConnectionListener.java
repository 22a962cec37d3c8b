package SelriRex;

/**
 * Receives the events and errors of a connection.
 */
abstract class AbstractConnectionListener {
	/**
	 * Either callback may throw PasswordException back to whoever raises the event.
	 */
	public abstract void onEvent(ConnectionEvent event) throws PasswordException;

	public abstract void onError(ConnectionEvent event) throws PasswordException;
}
