package SelriRex;

class ConnectionAdapter extends AbstractConnectionListener{
	/**
	 * One dispatcher per adapter; both events and errors are routed through it.
	 */
	EventDispatcher handler = new EventDispatcher();
	
	@Override
	public void onEvent(ConnectionEvent param1) throws PasswordException{
		handler.dispatchEvent(param1);
	}
	
	@Override
	public void onError(ConnectionEvent param1) throws PasswordException{
		handler.dispatchError(param1);
	}
}
