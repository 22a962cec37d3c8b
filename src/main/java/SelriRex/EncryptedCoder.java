/*
 * Decrypts a 7z folder's encrypted stream. The password is hashed with the salt from the coder
 * properties into a 256-bit AES key. decode then wraps the packed input in an AES-CBC decrypting
 * stream, using the IV from the same properties. deriveKey or setKey must run before decode, which
 * reads the key field as it stands.
 */
package SelriRex;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 7zAES: AES-256-CBC with a key hashed from the password with SHA-256 over 2^cycles rounds of
 * salt, UTF-16LE password and a round counter.
 */
class EncryptedCoder extends Coder
{
  /**
   * Empty until setPassword; deriveKey encodes it as UTF-16LE.
   */
  private String password = "";
  /**
   * Null until deriveKey or setKey fills it.
   */
  private byte[] key = null;

  EncryptedCoder(CoderInfo info)
  {
    super(info);
  }

  @Override
  boolean requiresPassword()
  {
    return true;
  }

  @Override
  void setPassword(String password)
  {
    this.password = password;
  }

  private int cycles()
  {
    // Low six bits of the first property byte: 19 gives 2^19 = 524288 hash rounds, and 63 selects
    // the raw-copy key.
    return info.properties[0] & 0x3F;
  }

  /** Salt (index 0) and IV (index 1, 16 bytes) from the coder properties. */
  private byte[][] saltAndIv()
  {
    byte[] p = info.properties;
    byte[] salt = ByteUtil.EMPTY;
    byte[] iv = new byte[16];
    if ((p[0] & 0xC0) != 0)
    {
      // Each size is the low nibble of byte 1 plus one flag bit of byte 0; e.g. p[0]=0xC0 and
      // p[1]=0xFF give a 16-byte salt and a 16-byte IV, read from offset 2 and 18.
      int saltSize = ((p[0] >> 7) & 1) + ((p[1] & 0xFF) >> 4);
      int ivSize = ((p[0] >> 6) & 1) + (p[1] & 0x0F);
      salt = ByteUtil.subArray(p, 2, saltSize);
      System.arraycopy(p, 2 + saltSize, iv, 0, ivSize);
    }
    return new byte[][] { salt, iv };
  }

  void deriveKey() throws CryptoException
  {
    byte[] salt = saltAndIv()[0];
    byte[] pw = password.getBytes(StandardCharsets.UTF_16LE);
    // With value 63 nothing is hashed: the key is the salt followed by as much of the password as
    // fits in 32 bytes, and the remaining bytes stay zero.
    if (cycles() == 0x3F)
    {
      key = new byte[32];
      System.arraycopy(salt, 0, key, 0, salt.length);
      System.arraycopy(pw, 0, key, salt.length, Math.min(pw.length, 32 - salt.length));
      return;
    }
    try
    {
      MessageDigest sha = MessageDigest.getInstance("SHA-256");
      byte[] counter = new byte[8];
      for (long round = 0; round < (1L << cycles()); round++)
      {
        sha.update(salt);
        sha.update(pw);
        sha.update(counter);
        // Increments the 8-byte little-endian counter, carrying into the next byte only when a
        // byte wraps to zero.
        for (int i = 0; i < 8 && ++counter[i] == 0; i++)
        {
        }
      }
      key = sha.digest();
    }
    catch (java.security.GeneralSecurityException e)
    {
      throw new CryptoException(193, CoreException.describe(e));
    }
  }

  byte[] getKey()
  {
    return key;
  }

  void setKey(byte[] key)
  {
    this.key = key;
  }

  @Override
  InputStream decode(InputStream in, long unpackSize) throws java.io.IOException
  {
    try
    {
      // No padding is removed, so the output is as long as the whole ciphertext; FolderDecoder
      // reads only the file sizes it expects from it.
      Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
      cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(saltAndIv()[1]));
      return new CipherInputStream(in, cipher);
    }
    catch (java.security.GeneralSecurityException e)
    {
      // FolderDecoder turns this IOException into a ProviderException.
      throw new java.io.IOException(e);
    }
  }
}
