package SelriRex;

import java.text.DecimalFormat;
import java.util.Date;

/**
 * NtpClient - Responsible for communicating with a time server to fetch
 * time information.
 */
public class NtpClient extends ControlBase {
  /**
   * Network Time Protocol
   */
  public static final int PROTOCOL_NTP = 1;

  /**
   * Time Protocol
   */
  public static final int PROTOCOL_TIME = 0;

  /** Protocol used to fetch the time. **/
  protected int protocol = PROTOCOL_TIME;

  /** Current action executed by the control. **/
  private int action = 0;

  /**
   * Variable to store the value of GMT time
   */
  private String gmtTime = "";

  /**
   * Variable to store the value of local time
   */
  private String localTime = "";

  /**
   * Variable to store the port number
   */
  private int port = 37;

  /**
   * Variable to store the time server name
   */
  private String server = "clock.nist.gov";

  /** A flag indicating whether GMT time should include fraction of seconds? */
  private boolean returnSecondsFraction = false;

  /**
   * Set only when the control object implements ControlListener; errors are dropped otherwise.
   */
  private ControlListener listener = null;

  /**
   * DefaultConstructor. See #{@link ControlBase} for parameters
   * definitions.
   */
  public NtpClient(Object control, Object parent) {
    super(control, parent);
    if (control instanceof ControlListener) {
      this.listener = (ControlListener) control;
    }
  }

  /**
   * Performs action 2.
   *
   * @throws ControlException
   *           if invalid state
   */
  public void fetchTime() throws ControlException {
    this.performAction(2);
  }

  /**
   * Performs action 1.
   *
   * @throws ControlException
   *           if invalid state
   */
  public void fetchDate() throws ControlException {
    this.performAction(1);
  }

  /**
   * @see ControlBase#config(ConfigArgument)
   */
  @Override
  protected String config(ConfigArgument arg)
      throws ControlException {
    if (arg.nameIs("ReturnSecondsFraction")) {
      if (arg.isQuery()) {
        return "" + this.returnSecondsFraction;
      }
      this.returnSecondsFraction = arg.getBoolean();
      return "";
    }
    return super.config(arg);
  }

  @Override
  void reset() {
    // An empty gmtTime means no reply yet; doAction waits on this.
    this.localTime = this.gmtTime = "";
    super.reset();

  }

  @Override
  void interrupt() {
    // Clears the results and wakes waiters while holding the lock.
    synchronized (this.lock) {
      super.interrupt();
      this.localTime = this.gmtTime = "";
      ThreadUtil.wakeAll(this.lock);
    }
  }

  /**
   * Determines whether the control is currently idle.
   *
   * @return <code>true</code> if no action is being performed;
   *         <code>false</code> otherwise
   */
  public boolean isIdle() {
    return this.action == 0;
  }

  /**
   * Performs the specified control action.
   *
   * @param actionID
   *          the control action to perform
   */
  public void performAction(final int actionID) throws ControlException {
    this.doAction(actionID);
  }

  /**
   * Performs the specified control action.
   * <p>
   * This method is invoked from the <b>performAction</b> method.
   *
   * @param actionID
   *          the control action to perform
   */
  private void doAction(final int actionID) throws ControlException {
    // Action 0 is a cancel request and does not count as busy.
    if (actionID == 0) { // action 0 cancels the current action
      this.interrupt();
      return;
    }

    // The busy check and the claim of the action are one atomic step under the lock.
    synchronized (this.lock) {
      if (this.action != 0) {
        throw new ControlException(1000, "Control is busy performing current action.");
      }

      this.reset();
      this.action = actionID;
    }
    this.setRemotePort(this.port);
    this.setRemoteHost(this.server);

    ByteBuilder pk = new ByteBuilder();

    try {

      // The NTP request is 48 bytes, and the first byte 0x1b sets the mode. The Time protocol
      // sends the text "time?" instead.
      if (this.protocol == NtpClient.PROTOCOL_NTP) {
        pk.append((byte) 0x1b);
        for (int i = 1; i < 48; i++) {
          pk.append((byte) 0);
        }
      } else {

        // Initializing the buffer with the 'time?' string
        pk.appendBytes(ByteUtil.stringToBytes("time?"));
      }

      // Start the wait until notification.
      this.setBlocking(true);

      this.send(pk.toBytes());

      // Wait until a response has been received.
      synchronized (this.lock) {
        // Loops until onDatagram fills gmtTime, which also guards against spurious wakeups.
        while (this.gmtTime.length() == 0) {
          this.waitForNotification();
        }
      }
    } finally {
      // Runs on both success and failure so the control becomes idle again.
      this.action = 0;
      this.setBlocking(false);
    }

  }

  /**
   * Retrieves local-time as a string.
   *
   * @return local time
   */
  public String getLocalTime() {
    return this.localTime;
  }

  /**
   * Retrieves GMT time as a string.
   *
   * @return GMT time
   */
  public String getGmtTime() {
    return this.gmtTime;
  }

  /**
   * Retrieves port number used for the connection to the time server.
   *
   * @return port number.
   */
  public int getPort() {
    return this.port;
  }

  /**
   * Sets port number used for the connection to the time server.
   *
   * @param value
   *          port number
   * @throws ControlException
   */
  public void setPort(final int value) throws ControlException {

    this.port = value;
  }

  /**
   * Retrieves the time server's address name.
   *
   * @return time server's address name.
   */
  public String getServer() {
    return this.server;
  }

  /**
   * Sets the time server's address name.
   *
   * @param value
   *          time server's address name.
   * @throws ControlException
   */
  public void setServer(final String value) throws ControlException {

    this.server = value;
  }

  /**
   * GetProtocol
   *
   * @return current protocol used to fetch time. See protocol properties
   */
  public int getProtocol() {
    return this.protocol;
  }

  /**
   * Sets protocol which is used to fetch time.
   *
   * @param value
   *          current protocol used to fetch time. See protocol order.
   * @throws ControlException
   */
  public void setProtocol(final int value) throws ControlException {

    // Only 0 and 1 are accepted. Each also resets the port: 123 for NTP, 37 for Time.
    if (value < NtpClient.PROTOCOL_TIME || value > NtpClient.PROTOCOL_NTP) {
      throw new ControlException(202, "Invalid Protocol.");
    }

    this.protocol = value;
    if (value == NtpClient.PROTOCOL_NTP) {
      this.setPort(123);
    } else {
      this.setPort(37);
    }
  }

  @Override
  public void fireError(int handle, String message) {
    if (this.listener != null) {
      this.listener.onError(handle, message);
    }
  }

  @Override
  public void onDatagram(byte[] datagram, final String remoteAddress, final int remotePort) {
    long number = 0;

    try {
      this.setBlocking(false); // cancel "wait until" operation
    } catch (ControlException ex) {
      // The result has been received anyway.
    }

    int numOff = 0;
    int fraOff = -1;

    if (this.protocol == NtpClient.PROTOCOL_NTP) {
      // In NTP the transmit timestamp seconds are at byte 40 and its fraction at byte 44. The Time
      // protocol has only seconds, at byte 0.
      numOff = 40;
      fraOff = numOff + 4;
    }

    number = ByteUtil.getLong(datagram, numOff, 4);
    // Masking treats the 4 bytes as an unsigned 32-bit count of seconds.
    number &= 0xFFFFFFFFL;

    long fraction = 0;
    if (fraOff > 0 && datagram.length >= fraOff + 4) {
      fraction = ByteUtil.getLong(datagram, fraOff, 4);
      fraction &= 0xFFFFFFFFL;
      // The fraction over 2^32 is rounded to 4 digits. For example, 2^31 gives 5000.
      fraction = (long) ((fraction / 4294967296.0 + 0.00005) * 10000.0);
      if (fraction > 9999) fraction = 9999;
    }

    // The offset moves seconds counted from 1900 to Java's 1970 epoch, in milliseconds.
    final Date serverTime = new Date((number * 1000) + -2208988800000L);

    this.gmtTime = serverTime.toGMTString();
    this.localTime = serverTime.toString();

    if (this.returnSecondsFraction) {
      // Strips the trailing " GMT" (4 characters) so the fraction can be inserted before it.
      this.gmtTime = this.gmtTime.substring(0, this.gmtTime.length() - 4);
      final String format = "0000";
      final DecimalFormat formatter = new DecimalFormat(format);
      final String strFraction = formatter.format(fraction);
      this.gmtTime += "." + strFraction + " GMT";
    }

  }

}
