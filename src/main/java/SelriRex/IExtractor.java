package SelriRex;

/**
 * An extraction sink that also gives passwords and keeps a key store; a key is kept under its
 * password.
 */
interface IExtractor extends ExtractCallback, PasswordProvider
{
  void putData(String key, byte[] value);

  byte[] getData(String key);

  /**
   * Keys and other data share one store, looked up by the password text.
   */
  default byte[] getKey(String password)
  {
    return getData(password);
  }

  default void putKey(String password, byte[] key)
  {
    putData(password, key);
  }
}
