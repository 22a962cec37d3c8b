package SelriRex;

/**
 * Error of a WebDAV or CalDAV request, such as a status of 400 or more.
 */
public class ClientException extends CoreException {
  public ClientException(int code, String message) {
    super(code, message);
  }
}
