/*
 * Callback contract for a CalDAV client. An implementation receives calendar entries, free/busy
 * periods, errors and the progress and status of the HTTP exchange through these void methods.
 * None declares a checked exception.
 */
package SelriRex;

/**
 * Hears a CalDavClient: calendar data, free/busy periods, errors and the HTTP exchange.
 */
public interface CalDavListener {
  void onFreeBusy(String type, String data);

  void onEventDetails(String href, String status, String etag, String calendarData);

  void onError(int code, String message);

  void onTransfer(int connectionId, long total, int percent, byte[] data);

  void onStatusLine(String requestType, int version, String status);

  void onStatus(int code, String description);

  void onValue(String name, String value);

  void onFlags(String name, boolean[] flags);

  void onPair(String statusCode, int index, String statusLine);

  void onCode(int code);

  void onCount(int count);

  void onRecord(String phase, String key, String string, String value, String description, boolean all);

  void onBody(int command, String message);
}
