/*
 * Forwards each connection event to its EventDispatcher's dispatchEvent and each error to
 * dispatchError.
 */
package SelriRex;

class ConnectionAdapter extends AbstractConnectionListener{
	EventDispatcher handler = new EventDispatcher();
	
	@Override
	public void onEvent(ConnectionEvent event) throws PasswordException{
		handler.dispatchEvent(event);
	}
	
	@Override
	public void onError(ConnectionEvent event) throws PasswordException{
		handler.dispatchError(event);
	}
}
