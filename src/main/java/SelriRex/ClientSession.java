package SelriRex;

/**
 * The session of a client: which client owns it.
 */
public class ClientSession {
  private Object owner = null;

  public Object getOwner() {
    return owner;
  }

  public void setOwner(Object owner) {
    // null, the default, means no client owns the session.
    this.owner = owner;
  }
}
