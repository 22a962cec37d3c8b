package SelriRex;

/**
 * Error of an archive or data provider, with a code (0 when none was given).
 */
public class ProviderException extends CoreException
{
  public ProviderException(int code, String message)
  {
    super(code, message);
  }

  public ProviderException(String message)
  {
    super(0, message);
  }

  public ProviderException(Throwable cause)
  {
    // Keeps the code of a CoreException cause, 0 otherwise; the message comes from describe.
    super(cause instanceof CoreException ? ((CoreException) cause).code : 0, describe(cause));
    initCause(cause);
  }
}
