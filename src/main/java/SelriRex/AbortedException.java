package SelriRex;

/**
 * The user aborted the operation.
 */
class AbortedException extends ProviderException
{
  /**
   * Only a message is passed on; no code or cause is set here.
   */
  AbortedException(String message)
  {
    super(message);
  }
}
