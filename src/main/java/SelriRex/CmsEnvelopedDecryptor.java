/*
 * Streams an S/MIME enveloped message through a CMS parser and decrypts its content for a chosen
 * recipient certificate. `process` holds the first 512 bytes back to detect transfer encoding,
 * decodes if needed, and gives the parser the unparsed remainder plus the new bytes. The parser is
 * built with this object as its sink, and `update` receives the encrypted content; on first use it
 * runs `initCipher`, which picks the matching RecipientInfo, unwraps the content key with RSA and
 * sets up the symmetric cipher. Decryption runs in large chunks while keeping a tail of up to one
 * block, and `finish` flushes everything and decrypts that tail with its padding.
 */
package SelriRex;

import java.math.BigInteger;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class decrypts encrypted S/MIME data provided as input.
 */
class CmsEnvelopedDecryptor implements ByteSink {
  /**
   * Candidate certificates: the constructor's certificate comes first and `addRecipient` appends
   * more. When a recipient name or id is set, `initCipher` uses the last entry's key.
   */
  private Vector recipients = new Vector();
  private ByteOutput output = null;
  private CmsParser parser = null;
  private SymmetricCipher cipher = null;
  /**
   * Maps attribute OIDs to the short labels used when issuer names are rendered for the listener
   * and the error text.
   */
  protected Hashtable subjectNames = new Hashtable();

  /**
   * Number of held-back bytes in cipherBuffer.
   */
  private int bufferedLength = 0;

  /**
   * Held-back tail of the ciphertext, decrypted together with the padding in finish().
   */
  private byte[] cipherBuffer = null;
  /**
   * Bytes the parser has not consumed yet; they are prepended to the next input in `process`.
   */
  private byte[] pendingBytes = new byte[0];
  /**
   * `inputBuffer` stages content from `update`, and `bufferLength` is its fill level. It is
   * flushed to `decryptBlocks` when more data would fill it, and again in `finish`.
   */
  private int bufferLength = 0;
  private byte[] inputBuffer = new byte[65536];
  /**
   * `headerBuffer` collects input until there are 512 bytes, so transfer encoding is detected from
   * a large enough sample; it is null once that is done.
   */
  private boolean firstBlock = true;
  private ByteBuilder headerBuffer = new ByteBuilder();
  private TransferDecoder decoder = null;
  private String algorithmOid;
  private String recipientName;
  private String recipientId = "";

  /**
   * Scratch buffer reused by each `decryptBlocks` call to join the previous tail with new data.
   */
  private ByteBuilder tailBuffer = new ByteBuilder();
  private DecryptListener listener;

  CmsEnvelopedDecryptor(DecryptListener l, ByteOutput o, DigitalId rcert, String recipName, String recipId) {
    this.listener = l;
    this.output = o;
    recipients.clear();
    recipients.add(rcert);
    parser = new CmsParser(this);
    recipientName = recipName;
    recipientId = recipId;
    Compat.put(subjectNames, "1.2.840.113549.1.9.1", "E");
    Compat.put(subjectNames, "2.5.4.3", "CN");
    Compat.put(subjectNames, "2.5.4.6", "C");
    Compat.put(subjectNames, "2.5.4.7", "L");
    Compat.put(subjectNames, "2.5.4.8", "S");
    Compat.put(subjectNames, "2.5.4.9", "STREET");
    Compat.put(subjectNames, "2.5.4.10", "O");
    Compat.put(subjectNames, "2.5.4.11", "OU");
    Compat.put(subjectNames, "2.5.4.12", "T");
    Compat.put(subjectNames, "2.5.4.17", "PostalCode");

    // Construction fails unless a specified certificate is given and there is at least one way to
    // match it: a recipient name, a recipient id, or a serial number on the certificate.
    if (rcert != null && rcert.isSpecified()) {
      String serial = rcert.getSerialNumber();
      if ((recipName == null || recipName.length() == 0) && (recipId == null || recipId.length() == 0) && (serial == null || serial.length() == 0)) {
        throw new SmimeException(201, "No recipient info could be matched with this certificate.  Please select another certificate or set the RecipientCert configuration.");
      }
    } else {
      throw new SmimeException(222, "No digital id was specified.");
    }
  }

  public void addRecipient(DigitalId rcert) {
    recipients.add(rcert);
  }

  public String getAlgorithm() {
    return algorithmOid;
  }


  /**
   * Returns how many bytes the parser consumed from the joined pending and new data, or 0 while
   * the header is still being collected.
   */
  public int process(byte[] buffer, int start, int count) {
    if (firstBlock) {
      if (headerBuffer != null) {
        headerBuffer.append(buffer, start, count);
        // Below 512 bytes nothing is parsed yet; if input ends early, `finish` pushes the shorter
        // header through.
        if (headerBuffer.size() < 512) {
          return 0;
        }
        buffer = headerBuffer.toBytes();
        start = 0;
        count = buffer.length;
        headerBuffer = null;
      }
      if (TransferEncoding.isEncoded(buffer, start, count)) {
        decoder = new TransferDecoder();
      }
      firstBlock = false;
    }
    // The decoder is chosen on the first block and is then applied to every later call.
    if (decoder != null) {
      buffer = decoder.decode(buffer, start, count);
      start = 0;
      count = buffer.length;
    }
    // Parsing restarts at the head of the unconsumed data: 10 pending bytes plus 100 new ones with
    // 90 consumed leave 20 pending.
    byte[] pba = new byte[pendingBytes.length + count];
    System.arraycopy(pendingBytes, 0, pba, 0, pendingBytes.length);
    System.arraycopy(buffer, start, pba, pendingBytes.length, count);
    int ix = parser.parse(pba, 0);
    pendingBytes = new byte[pba.length - ix];
    System.arraycopy(pba, ix, pendingBytes, 0, pba.length - ix);
    return ix;
  }

  /* Collect data in internal buffers. */
  public void update(byte[] data, int start, int len) {
    // The cipher is built lazily on the first content bytes because `initCipher` reads the
    // envelope from `parser.contentInfo`.
    if (cipher == null) {
      initCipher();
    }
    // With 65000 bytes staged, a 536-byte chunk makes 65536 and triggers decryption of the staged
    // bytes plus the chunk in one pass; smaller totals are just appended.
    if (bufferLength + len >= inputBuffer.length) {
      byte[] tmp = new byte[bufferLength + len];
      System.arraycopy(inputBuffer, 0, tmp, 0, bufferLength);
      System.arraycopy(data, start, tmp, bufferLength, len);
      decryptBlocks(tmp, 0, tmp.length);
      bufferLength = 0;
    } else {
      System.arraycopy(data, start, inputBuffer, bufferLength, len);
      bufferLength += len;
    }
  }

  /**
   * Returns true if, in some RDN of the issuer, every attribute value occurs as a substring of
   * `rcertIssuer`; an RDN with no attributes never counts. Each attribute is also prepended to
   * `issuerArray[0]` as label=value, so the built text lists attributes in reverse order, joined
   * by ", ".
   */
  private static boolean matchRecipient(String rcertIssuer, IssuerAndSerialNumber rsi, Hashtable subjectNames, String[] issuerArray) {
    boolean foundit = false;
    Vector rdns = rsi.issuer.items;
    for (int i = 0; i < rdns.size(); i++) {
      RdnSet rdn = (RdnSet) rdns.get(i);
      Vector tvps = rdn.items;
      boolean rdnFound = tvps.size() > 0;
      for (int j = 0; j < tvps.size(); j++) {
        AttributeTypeValue tvp = (AttributeTypeValue) tvps.get(j);
        String oid = tvp.type.value;
        String value;
        // BMPString values are decoded as UTF-16BE.
        if(tvp.value.tag == 30) {
          value = StringUtils.decode(tvp.value.bytes, "UTF-16BE");
        } else {
          value = ByteUtil.toText(tvp.value.bytes);
        }
        if (rcertIssuer.indexOf(value) == -1) {
          rdnFound = false;
        }
        // OIDs with no entry in `subjectNames` are shown as the raw dotted OID.
        if (Compat.get(subjectNames, oid) != null) {
          oid = (String) Compat.get(subjectNames, oid);
        }
        issuerArray[0] = oid + "=" + value + (issuerArray[0].length() > 0 ? ", " + issuerArray[0] : issuerArray[0]);
      }
      foundit |= rdnFound;
    }
    return foundit;
  }

  /**
   * Chooses the RecipientInfo for our certificate, RSA-decrypts its content key, and builds
   * `cipher` and `cipherBuffer`. Any Exception raised inside is rethrown as DecryptionException
   * 192 with its description.
   */
  private void initCipher() {
    String rcertIssuer = "";
    BigInteger rcertSerial = null;
    try {
      // A recipient name, and failing that a recipient id, supplies the issuer and hex serial to
      // match. Otherwise matching falls to the serials of the stored certificates, and at least
      // one of them must be set.
      if (recipientName != null && recipientName.length() > 0) {
        DigitalId frcert = new DigitalId(7, recipientName, "", "*");
        rcertIssuer = frcert.getIssuer();
        rcertSerial = new BigInteger(frcert.getSerialNumber(), 16);
      } else if (recipientId != null && recipientId.length() > 0) {
        DigitalId frcert = new DigitalId(6, recipientId, "", "*");
        rcertIssuer = frcert.getIssuer();
        rcertSerial = new BigInteger(frcert.getSerialNumber(), 16);
      } else {
        boolean foundit = true;
        // `foundit` stays true only while each certificate seen has an empty serial, so the loop
        // ends at the first certificate that has one.
        for (int j = 0; foundit && j < recipients.size(); j++) {
          DigitalId frcert = (DigitalId) recipients.get(j);
          foundit = StringUtils.isNullOrEmpty(frcert.getSerialNumber());
        }
        if (foundit) {
          throw new SmimeException(201, "No recipient info could be matched with this certificate.  Please select another certificate or set the RecipientCert configuration.");
        }
      }
      // Check to make sure that it is encrypted. If not, then exit.
      if (! (parser.contentInfo.content.value instanceof EnvelopedData)) {
        throw new SmimeException(193, "Data is not encrypted data!");
      }
      EnvelopedData ed = (EnvelopedData) parser.contentInfo.content.value;
      if (!ed.encryptedContentInfo.contentType.value.equals("1.2.840.113549.1.7.1")) {
        throw new SmimeException(193, "Unrecognized encrypted content type.");
      }
      // Figure out the encryption algorithm that is being used.
      algorithmOid = ed.encryptedContentInfo.contentEncryptionAlgorithm.algorithm.value;
      if (algorithmOid.equals("1.2.840.113549.3.7") || // 3-DES
          algorithmOid.equals("1.2.840.113549.3.2") || // RC2
          algorithmOid.equals("1.2.840.113549.3.4") || // RC4
          algorithmOid.equals("1.3.14.3.2.7") || // DES
          algorithmOid.equals("2.16.840.1.101.3.4.1.2") || // AES-128-CBC
          algorithmOid.equals("2.16.840.1.101.3.4.1.22") || // AES-192-CBC
          algorithmOid.equals("2.16.840.1.101.3.4.1.42")) { // AES-256-CBC
      } else {
        throw new SmimeException(194, "Unrecognized encryption algorithm.");
      }
      Asn1Object edp = ed.encryptedContentInfo.contentEncryptionAlgorithm.parameters;
      byte[] iv = null;
      if (algorithmOid.equals("1.2.840.113549.3.7") || // 3-DES
          algorithmOid.equals("1.3.14.3.2.7") || // DES
          algorithmOid.startsWith("2.16.840.1.101.3.4.1")) { // All AES options
        iv = edp.bytes;
      } else if (algorithmOid.equals("1.2.840.113549.3.2")) { // RC2
        // RC2 parameters are a structure rather than raw IV bytes, so they are decoded to get the
        // IV; RC4 takes no IV and leaves `iv` null.
        byte[] ivData = edp.getEncoded();
        Rc2Cipher ivData_sequence = new Rc2Cipher();
        ivData_sequence.decode(new Asn1Buffer(ivData));
        iv = ivData_sequence.engineState.iv;
        ivData_sequence.reset();
      } else if (algorithmOid.equals("1.2.840.113549.3.4")) { // RC4
      }
      // RC4 skips the length check, since `iv` is null for it.
      if (algorithmOid.startsWith("2.16.840.1.101.3.4.1")) {
        // AES uses a 16-byte initialization vector.
        if (iv.length != 16) {
          throw new SmimeException(192, "Length of initialization vector must be 16.");
        }
      } else if (!algorithmOid.equals("1.2.840.113549.3.4")) {
        if (iv.length != 8) {
          throw new SmimeException(192, "Length of initialization vector must be 8.");
        }
      }
      // Check the Digital ID's to find the one that we can work with.
      if (ed.recipientInfos.size() == 0) {
        throw new SmimeException(192, "No RecipientInfos specified!");
      }
      RecipientInfo ri = null;
      int rii = -1;
      int ridi = -1;
      String singleIssuer = "";
      for (int i = 0; i < ed.recipientInfos.size(); i++) {
        byte[] sn = ( (RecipientInfo) ed.recipientInfos.get(i)).issuerAndSerial.serialNumber.bytes;
        // Serials are compared after normalizing through an unsigned BigInteger, so leading zero
        // bytes do not block a match. The hex text is padded to an even length: bytes 0A BC give
        // "ABC" and then "0ABC".
        byte[] serialBytes = new BigInteger(1, sn).toByteArray();
        String serialNumber = new BigInteger(1, sn).toString(16).toUpperCase();
        if (serialNumber.length() % 2 == 1) {
          serialNumber = "0" + serialNumber;
        }
        String[] issuerArray = new String[] {""};
        boolean foundSerial = false;
        boolean foundIssuer = false;
        // With a name or id given, a serial match selects the last stored certificate for the key.
        if (rcertSerial != null && bytesEqual(serialBytes, rcertSerial.toByteArray())) {
          foundSerial = true;
          foundIssuer = matchRecipient(rcertIssuer, ( (RecipientInfo) ed.recipientInfos.get(i)).issuerAndSerial, subjectNames, issuerArray);
          rii = i;
          ridi = recipients.size() - 1;
        } else {
          // Otherwise each stored certificate with a serial is tried. A serial match is recorded
          // even if the issuer fails, and the search stops at the first certificate that matches
          // both.
          for (int j = 0; j < recipients.size(); j++) {
            DigitalId rcert = (DigitalId) recipients.get(j);
            String ss = rcert.getSerialNumber();
            if (StringUtils.isNullOrEmpty(ss)) {
              continue;
            }
            if (bytesEqual(serialBytes, new BigInteger(ss, 16).toByteArray())) {
              foundSerial = true;
              rii = i;
              ridi = j;
              rcertIssuer = rcert.getIssuer();
              foundIssuer = matchRecipient(rcertIssuer, ( (RecipientInfo) ed.recipientInfos.get(i)).issuerAndSerial, subjectNames, issuerArray);
              if (foundIssuer) {
                break;
              }
            }
          }
        }
        // With no serial match the issuer text is still built, against whatever `rcertIssuer`
        // holds, so the listener and the error text can show every recipient.
        if (StringUtils.isNullOrEmpty(issuerArray[0])) {
          foundIssuer = matchRecipient(rcertIssuer, ( (RecipientInfo) ed.recipientInfos.get(i)).issuerAndSerial, subjectNames, issuerArray);
        }
        if (listener != null) {
          listener.onRecipientInfo(issuerArray[0], serialNumber, algorithmOid);
        }
        if (foundSerial && foundIssuer) {
          ri = (RecipientInfo) ed.recipientInfos.get(i);
          break;
        }
        singleIssuer += "\r\nRecipient SerialNumber: " + serialNumber + ";  ";
        singleIssuer += "Recipient Issuer: " + issuerArray[0] + "";
      }
      // If no entry matched both serial and issuer, the last serial-only match is used.
      if (ri == null && rii != -1) {
        ri = (RecipientInfo) ed.recipientInfos.get(rii);
      }
      if (ri == null) {
        // The full recipient list goes to the listener, while the thrown message stays short.
        String errorMsg = "This certificate cannot be used to decrypt this message. The message can be decrypted with one of the following certificates:" + singleIssuer;
        if (listener != null) {
          listener.onError(201, errorMsg);
        }
        throw new SmimeException(201, "This certificate cannot be used to decrypt this message. Check the error event for more detailed information.");
      }
      // Make sure that this is RSA. Otherwise, exit.
      if (!ri.keyEncryptionAlgorithm.algorithm.value.equals("1.2.840.113549.1.1.1")) {
        throw new SmimeException(194, "Unrecognized secret key encryption algorithm. Please use RSA.");
      }
      byte[] bri = ri.encryptedKey.bytes;
      DigitalId frcert = (DigitalId) recipients.get(ridi);
      // Unwraps the content-encryption key with the chosen certificate's key modulus and exponent.
      byte[] key = RsaEngine.decrypt(bri, frcert.getKeyModulus(), frcert.getKeyExponent());
      // Create the appropriate encryption algorithm to decrypt the data
      // with. Checking has already been done to make sure that it is one
      // of the ones that we support -- no need to check again.
      SymmetricCipher ctr = null;
      if (algorithmOid.equals("1.2.840.113549.3.7")) {
        ctr = CryptoUtil.getCipher("3des");
      } else if (algorithmOid.equals("1.2.840.113549.3.2")) {
        ctr = CryptoUtil.getCipher("rc2");
      } else if (algorithmOid.equals("1.3.14.3.2.7")) {
        ctr = CryptoUtil.getCipher("des");
      } else if (algorithmOid.equals("1.2.840.113549.3.4")) {
        ctr = CryptoUtil.getCipher("rc4");
      } else if (algorithmOid.startsWith("2.16.840.1.101.3.4.1")) {
        ctr = CryptoUtil.getCipher("aes");
      }
      // PKCS#7 padding (2) is set on every cipher; RC4, a stream cipher, takes none.
      CryptoUtil.setPadding(ctr, 2);
      this.cipher = ctr.init(key, iv);
      // Sized to one block, since `decryptBlocks` never holds back more than that.
      this.cipherBuffer = new byte[cipher.getBlockSize()];
    } catch (Exception ex) {
      throw new DecryptionException(192, "Unable to decrypt message: " + SmimeException.describe(ex));
    }
  }

  /**
   * Pushes a header shorter than 512 bytes through `process`, then flushes staged content. If the
   * parser reached the end, it decrypts the held-back tail with `cipher.process`, which completes
   * the padded decryption, and writes the result.
   */
  public void finish() {
    if (firstBlock && headerBuffer != null && headerBuffer.size() > 0) {
      byte[] buffer = headerBuffer.toBytes();
      headerBuffer = null;
      process(buffer, 0, buffer.length);
    }
    // Flush the internal buffer.
    if (bufferLength > 0) {
      decryptBlocks(inputBuffer, 0, bufferLength);
    }
    // Fail unless the parser reached the end of the data.
    if (parser.complete) {
      byte[] tmp = null;
      try {
        tmp = cipher.process(cipherBuffer, 0, bufferedLength);
      } catch (Exception ex) {
        throw new DecryptionException(192, "Could not decode message.");
      }
      output.write(tmp, 0, tmp.length);
    } else {
      throw new DecryptionException(447, "No more data.");
    }
  }

  /** Decrypt the buffer. */
  private void decryptBlocks(byte[] data, int start, int dataLen) {
    // Joins the previous tail with the new data and decrypts all but the last 1 to blockSize
    // bytes. With blockSize 16, 40 bytes keep 8 and decrypt 32, while 48 bytes keep a full 16 and
    // decrypt 32, so `finish` gets the last block with its padding.
    tailBuffer.reset();
    tailBuffer.append(cipherBuffer, 0, bufferedLength);
    tailBuffer.append(data, start, dataLen);

    // Hold back the last bytes so that the final call can process them
    // together with the padding.
    bufferedLength = tailBuffer.size() % cipher.getBlockSize();
    bufferedLength = bufferedLength > 0 ? bufferedLength : cipher.getBlockSize();
    int taillen = tailBuffer.size() - bufferedLength;
    System.arraycopy(tailBuffer.toBytes(), taillen, cipherBuffer, 0, bufferedLength);
    byte[] tmp = new byte[taillen];
    int len = 0;
    try {
      // Only the length returned by `update` is written, which may be less than `taillen`.
      len = cipher.update(tailBuffer.toBytes(), 0, taillen, tmp, 0);
    } catch (Exception ex) {
      throw new DecryptionException(220, "Unknown crypto error: " + SmimeException.describe(ex));
    }
    output.write(tmp, 0, len);
  }

  /**
   * Two nulls are equal and a single null is not; otherwise the lengths and then every byte must
   * match.
   */
  public static boolean bytesEqual(byte[] bytes1, byte[] bytes2) {
    if (bytes1 == null && bytes2 == null) {
      return true;
    } else if (bytes1 == null || bytes2 == null) {
      return false;
    } else if (bytes1.length != bytes2.length) {
      return false;
    } else {
      for (int i = 0; i < bytes1.length; i++) {
        if (bytes1[i] != bytes2[i]) {
          return false;
        }
      }
    }
    return true;
  }
}
