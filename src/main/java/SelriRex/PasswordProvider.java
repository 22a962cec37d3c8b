package SelriRex;

/**
 * Gives the password for an archive item and caches the key derived from each password.
 */
interface PasswordProvider
{
  String getPassword(int index);

  /**
   * Returns the key an earlier putKey stored for this password.
   */
  byte[] getKey(String password);

  void putKey(String password, byte[] key);
}
