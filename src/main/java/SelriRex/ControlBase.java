package SelriRex;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * Base of the UDP controls. A receiver thread hands each datagram to onDatagram under the lock
 * and wakes the waiters; errors on that thread go to fireError.
 */
public abstract class ControlBase {
  /**
   * Guards socket creation, interrupted and received, and is the monitor that waiters block on.
   */
  protected final Object lock = new Object();

  protected final Object control;
  protected final Object parent;

  private DatagramSocket socket = null;
  private String remoteHost = "";
  private int remotePort = 0;
  private boolean blocking = false;
  private boolean interrupted = false;
  /**
   * Counts datagrams handled; a wait ends when this changes from the value it saw.
   */
  private long received = 0;
  /** Seconds to wait for a datagram. **/
  private int timeout = 10;

  public ControlBase(Object control, Object parent) {
    this.control = control;
    this.parent = parent;
  }

  /**
   * Applies or queries one setting given as "Name=value" or "Name".
   */
  public String config(String setting) throws ControlException {
    return this.config(new ConfigArgument(setting));
  }

  protected String config(ConfigArgument arg) throws ControlException {
    if (arg.nameIs("Timeout")) {
      if (arg.isQuery()) {
        return "" + this.timeout;
      }
      try {
        // Any integer is accepted; zero or a negative value makes every wait time out at once.
        this.timeout = Integer.parseInt(arg.value.trim());
      } catch (NumberFormatException e) {
        throw new ControlException(201, "Invalid value for Timeout: " + arg.value);
      }
      return "";
    }
    // Unknown names end in error 201.
    throw new ControlException(201, "Unknown configuration setting: " + arg.name);
  }

  /**
   * Clears an earlier interrupt; while it is set, every wait fails at once.
   */
  void reset() {
    synchronized (this.lock) {
      this.interrupted = false;
    }
  }

  /** Makes the current wait end with an error. **/
  void interrupt() {
    synchronized (this.lock) {
      this.interrupted = true;
      this.lock.notifyAll();
    }
  }

  protected void setRemoteHost(String host) throws ControlException {
    this.remoteHost = host;
  }

  protected void setRemotePort(int port) throws ControlException {
    this.remotePort = port;
  }

  protected void setBlocking(boolean value) throws ControlException {
    this.blocking = value;
  }

  /** Sends one datagram to the remote host and port, opening the socket on first use. **/
  protected void send(byte[] data) throws ControlException {
    try {
      synchronized (this.lock) {
        // The socket and receiver thread are made once, under the lock, so two senders cannot both
        // start one.
        if (this.socket == null) {
          this.socket = new DatagramSocket();
          Thread receiver = new Thread(this::receive, "ControlBase receiver");
          // Daemon, so the receiver thread does not keep the JVM running.
          receiver.setDaemon(true);
          receiver.start();
        }
      }
      // The host is looked up on every send, outside the lock.
      InetAddress address = InetAddress.getByName(this.remoteHost);
      this.socket.send(new DatagramPacket(data, data.length, address, this.remotePort));
    } catch (IOException e) {
      throw new ControlException(301, "Cannot send to " + this.remoteHost + ":" + this.remotePort + ": " + e.getMessage());
    }
  }

  private void receive() {
    // 65536 bytes holds any UDP datagram; the buffer is reused, so each datagram is copied out
    // before it is handed on.
    byte[] buffer = new byte[65536];
    while (true) {
      DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
      try {
        // Blocks with no timeout; a receive error is reported and ends this thread.
        this.socket.receive(packet);
      } catch (IOException e) {
        this.fireError(302, e.getMessage());
        return;
      }
      synchronized (this.lock) {
        try {
          this.onDatagram(Arrays.copyOf(buffer, packet.getLength()), packet.getAddress().getHostAddress(), packet.getPort());
        } catch (RuntimeException e) {
          this.fireError(303, "Invalid datagram: " + e);
        }
        this.received++;
        this.lock.notifyAll();
      }
    }
  }

  /**
   * Called holding the lock; returns once a datagram has been handled. Throws when the wait is
   * interrupted or no datagram comes within the timeout.
   */
  protected void waitForNotification() throws ControlException {
    // Only datagrams handled after this snapshot end the wait.
    long seen = this.received;
    // Timeout 10 gives a deadline 10 000 ms ahead; 1000L keeps the product in long.
    long deadline = System.currentTimeMillis() + this.timeout * 1000L;
    // Loops because wait can wake early or for another notify; the remaining time is recomputed
    // each pass.
    while (this.received == seen) {
      if (this.interrupted) {
        throw new ControlException(304, "Operation interrupted.");
      }
      long remaining = deadline - System.currentTimeMillis();
      if (remaining <= 0) {
        throw new ControlException(305, "Timeout: no answer from " + this.remoteHost + ":" + this.remotePort + ".");
      }
      try {
        // wait releases the lock, so the receiver can run onDatagram meanwhile.
        this.lock.wait(remaining);
      } catch (InterruptedException e) {
        throw new ControlException(304, "Operation interrupted.");
      }
    }
  }

  /**
   * Called on the receiver thread; for code 303 the lock is held.
   */
  public void fireError(int code, String message) {
  }

  /**
   * Called on the receiver thread holding the lock, with a copy trimmed to the datagram's length.
   */
  public void onDatagram(byte[] datagram, String remoteAddress, int remotePort) {
  }
}
