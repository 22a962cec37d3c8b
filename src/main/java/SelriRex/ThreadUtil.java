package SelriRex;

/**
 * Thread helpers.
 */
class ThreadUtil {
  /** Wakes every thread waiting on lock; the caller holds its monitor. */
  static void wakeAll(Object lock) {
    // Without the monitor held, notifyAll throws IllegalMonitorStateException.
    lock.notifyAll();
  }
}
