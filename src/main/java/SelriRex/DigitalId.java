package SelriRex;

import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.util.Enumeration;

/**
 * A certificate and its private key from a key store file: the store type is numbered as in
 * KeyCertUtil.openKeyStore (2 and 3 PKCS#12, other types JKS), and the subject picks the entry ("*"
 * for the first with a key, else a part of its subject).
 */
class DigitalId {
  private X509Certificate certificate = null;
  private PrivateKey key = null;

  DigitalId(int storeType, String store, String password, String subject) throws Exception {
    KeyStore ks = KeyCertUtil.openKeyStore(storeType, null);
    try (FileInputStream in = new FileInputStream(store)) {
      // The same password opens both the store and the key.
      ks.load(in, password.toCharArray());
    }
    // Aliases come in the store's order, so "*" takes the first key entry in that order.
    for (Enumeration<String> aliases = ks.aliases(); aliases.hasMoreElements();) {
      String alias = aliases.nextElement();
      X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
      if (ks.isKeyEntry(alias) && cert != null && (subject.equals("*")
          || new KeyCertificate(null, cert, null).getSubject().indexOf(subject) >= 0)) {
        certificate = cert;
        key = (PrivateKey) ks.getKey(alias, password.toCharArray());
        return;
      }
    }
    // The constructor either finds an entry or throws, so isSpecified is true for any built
    // instance.
    throw new SmimeException(222, "No digital id matches \"" + subject + "\" in " + store + ".");
  }

  public boolean isSpecified() {
    return certificate != null;
  }

  /** The serial number in hex. */
  public String getSerialNumber() {
    // Lowercase hex without leading zeros.
    return certificate.getSerialNumber().toString(16);
  }

  public String getIssuer() {
    DistinguishedName name = new DistinguishedName();
    name.parse(certificate.getIssuerX500Principal().getEncoded());
    return name.toText();
  }

  public BigInteger getKeyModulus() {
    // RSA keys only; any other key type throws ClassCastException.
    return ((RSAPrivateKey) key).getModulus();
  }

  public BigInteger getKeyExponent() {
    return ((RSAPrivateKey) key).getPrivateExponent();
  }
}
