package SelriRex;

/**
 * Hears the recipients of an encrypted message and the errors of its decryption.
 */
public interface DecryptListener {
  /**
   * One call describes one recipient by issuer, serial number and algorithm OID.
   */
  void onRecipientInfo(String issuer, String serialNumber, String algorithmOid);

  void onError(int code, String message);
}
