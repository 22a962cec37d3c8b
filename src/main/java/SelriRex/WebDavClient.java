/*
 * Sends one HTTP request at a time through a shared HttpClient and keeps the last reply. Setters
 * and the helpers get, delete, sendCustomRequest and submitXml fill the request fields and then
 * call transmit. transmit builds and sends the request and records its text. received then stores
 * the status line, headers and body, updates the first channel and calls the report hooks. Request
 * fields persist between calls until resetRequest or reset clears them.
 */
package SelriRex;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A WebDAV client over java.net.http (HTTP/1.1). Requests are built from the URL, method, content
 * type, body and headers set; the status line, headers and body of the reply are kept, and a
 * status of 400 or more is reported as an error and thrown as ClientException. Method codes:
 * 0 GET, 1 HEAD, 2 POST, 3 DELETE, 4 OPTIONS, 5 PUT; a method set by name takes precedence.
 */
public class WebDavClient {
  /**
   * Indexed by the method code given to transmit, and used only when no method name is set.
   */
  private static final String[] METHODS = { "GET", "HEAD", "POST", "DELETE", "OPTIONS", "PUT" };
  private static final HttpClient HTTP = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

  protected final Object caller;
  protected final Object db;
  public TransferChannel[] channels = { new TransferChannel() };
  public Object delegate = null;
  /** XmlNamespace items declared on the XML requests. */
  public Vector namespaces = new Vector();
  /** Header fields of the last reply, as NameValuePairs. */
  public Vector responseHeaders = new Vector();
  /**
   * Text of the last request transmit built: the request line, the Content-Type and user header
   * lines, then a blank line; the body text is in requestBody.
   */
  public byte[] requestHead = ByteUtil.EMPTY;
  public String requestBody = "";

  private String url = "";
  private String httpMethod = "";
  private String contentType = "";
  private String otherHeaders = "";
  private byte[] postData = ByteUtil.EMPTY;
  /**
   * Above zero, transmit asks for the bytes from this offset on with a Range header; neither
   * resetRequest nor reset clears it.
   */
  private long startOffset = 0;
  private int authScheme = 0;
  private boolean initFlag = false;
  private String statusLine = "";
  private String responseHeaderText = "";
  private byte[] responseBody = ByteUtil.EMPTY;

  public WebDavClient(Object caller, Object db) {
    this.caller = caller;
    this.db = db;
  }

  /** Applies or reads a setting given as "Name=Value" or "Name". */
  public String config(String setting) {
    return config(new ConfigSetting(setting));
  }

  /**
   * No setting is known here, so each name throws ClientException 201; an override handles its own
   * names.
   */
  protected String config(ConfigSetting setting) throws ClientException {
    throw new ClientException(201, "Unknown configuration setting: " + setting.name);
  }

  /** Clears the request, the reply, the user headers and the namespaces. */
  public void reset() {
    resetRequest();
    otherHeaders = "";
    namespaces.clear();
    responseHeaders.clear();
    statusLine = "";
    responseHeaderText = "";
    responseBody = ByteUtil.EMPTY;
  }

  /**
   * This and the other report and fire methods have empty bodies; transmit and received call
   * reportError, fireTransfer, reportValue and reportStatusLine, so an override receives those
   * events.
   */
  public void reportError(int code, String message) {
  }

  public void fireTransfer(int connectionId, long total, byte[] data) {
  }

  public void reportStatusLine(String requestType, int version, String status, String description) {
  }

  public void reportStatus(int code, String description) {
  }

  public void reportValue(String name, String value) {
  }

  public void reportFlags(String name, boolean[] flags) {
  }

  public void reportPair(String statusCode, int index, String statusLine) {
  }

  public void reportCode(int code) {
  }

  public void reportCount(int count) {
  }

  public void reportRecord(String phase, String key, String string, String value, String description, boolean all) {
  }

  public void reportBody(int command, String message) {
  }

  protected String getDavPrefix() {
    return "D:";
  }

  /**
   * Empty here; getNamespaceDeclarations calls it before reading the list, so an override can add
   * namespaces first.
   */
  protected void ensureNamespaces() {
  }

  public void setUrl(String value) {
    url = value;
  }

  public String getUrl() {
    return url;
  }

  /**
   * Clears only the body, method name and content type; the URL, user headers and startOffset
   * stay.
   */
  public void resetRequest() {
    postData = ByteUtil.EMPTY;
    httpMethod = "";
    contentType = "";
  }

  public void setContentType(String value) {
    contentType = value;
  }

  /** The user's header lines, "Name: value\r\n" each. */
  public String getOtherHeaders() {
    return otherHeaders;
  }

  public void setOtherHeaders(String value) {
    otherHeaders = value;
  }

  /**
   * Appends without removing an earlier line of the same name, so both are sent; setRequestHeader
   * replaces instead.
   */
  public void addRequestHeader(String name, String value) {
    otherHeaders += name + ": " + value + "\r\n";
  }

  /**
   * Drops every line whose name matches without regard to case, and empty lines, then puts the new
   * line last. Example: with "Depth: 0\r\nX: 1\r\n", setRequestHeader("depth", "1") leaves "X:
   * 1\r\ndepth: 1\r\n".
   */
  public void setRequestHeader(String name, String value) {
    StringBuilder kept = new StringBuilder();
    for (String line : otherHeaders.split("\r\n")) {
      if (line.length() > 0 && !line.toLowerCase().startsWith(name.toLowerCase() + ":")) {
        kept.append(line).append("\r\n");
      }
    }
    otherHeaders = kept + name + ": " + value + "\r\n";
  }

  public void setPostData(byte[] data) {
    postData = data;
  }

  public void setHttpMethod(String method) {
    httpMethod = method;
  }

  public void setStartOffset(long offset) {
    startOffset = offset;
  }

  public int getAuthScheme() {
    return authScheme;
  }

  public void setAuthScheme(int scheme) {
    authScheme = scheme;
  }

  public void setInitFlag(boolean value) {
    initFlag = value;
  }

  /** Declares prefix for uri, replacing a declaration of the same prefix. */
  public void addNamespace(String prefix, String uri) {
    // Every earlier item with this prefix is removed; the i-- keeps the loop from skipping the
    // item that moves into the removed slot.
    for (int i = 0; i < namespaces.size(); i++) {
      if (((XmlNamespace) namespaces.get(i)).getPrefix().equals(prefix)) {
        namespaces.remove(i--);
      }
    }
    namespaces.add(new XmlNamespace(uri, prefix));
  }

  /** " xmlns:D=\"DAV:\" ..." for the declared namespaces. */
  public String getNamespaceDeclarations() {
    ensureNamespaces();
    StringBuilder sb = new StringBuilder();
    for (Object ns : namespaces) {
      sb.append(' ').append(ns);
    }
    return sb.toString();
  }

  public void flushEvent() {
  }

  public byte[] getResponseBody() {
    return responseBody;
  }

  public String getStatusLine() {
    return statusLine;
  }

  public String getResponseHeaderText() {
    return responseHeaderText;
  }

  /**
   * Clearing the method name and body makes transmit send a plain GET; a content type and headers
   * set earlier still go out.
   */
  public void get(String url) {
    this.url = url;
    httpMethod = "";
    postData = ByteUtil.EMPTY;
    transmit(0);
  }

  public void delete(String url) {
    this.url = url;
    httpMethod = "";
    postData = ByteUtil.EMPTY;
    transmit(3);
  }

  /** Sends an XML body with any method; a REPORT without a Depth header asks for Depth 1. */
  public void sendCustomRequest(String url, String method, String xml) {
    // The method name given takes precedence over code 2, and the XML content type stays set after
    // the call.
    this.url = url;
    httpMethod = method;
    contentType = "text/xml; charset=\"utf-8\"";
    postData = ByteUtil.stringToBytes(xml);
    // The saved headers are restored in finally, so the added Depth line affects only this
    // request, even when transmit throws.
    String saved = otherHeaders;
    if (method.equalsIgnoreCase("REPORT") && !otherHeaders.toLowerCase().contains("depth:")) {
      otherHeaders += "Depth: 1\r\n";
    }
    try {
      transmit(2);
    } finally {
      otherHeaders = saved;
      httpMethod = "";
    }
  }

  /** Sends XML to the URL with the method set, or POST. */
  public void submitXml(String xml) {
    // Sends with the method name set earlier, or POST for code 2; the content type is whatever was
    // set before.
    postData = ByteUtil.stringToBytes(xml);
    transmit(2);
  }

  public void submitXmlBody(String xml) {
    submitXml(xml);
  }

  public void sendRequest(int method) {
    transmit(method);
  }

  public void transmit(int method) {
    // A name set with setHttpMethod or sendCustomRequest wins; otherwise the code picks from
    // METHODS.
    String name = httpMethod.length() > 0 ? httpMethod : METHODS[method];
    HttpRequest.Builder request;
    try {
      // An empty body is sent as noBody, and an IllegalArgumentException while building the URI or
      // request becomes ClientException 301.
      request = HttpRequest.newBuilder(URI.create(url)).method(name,
          postData.length > 0 ? HttpRequest.BodyPublishers.ofByteArray(postData) : HttpRequest.BodyPublishers.noBody());
    } catch (IllegalArgumentException e) {
      throw new ClientException(301, "Invalid URL: " + url);
    }
    // The head mirrors the headers sent, except Range, which is added only to the request.
    StringBuilder head = new StringBuilder(name + " " + url + " HTTP/1.1\r\n");
    if (contentType.length() > 0) {
      request.header("Content-Type", contentType);
      head.append("Content-Type: ").append(contentType).append("\r\n");
    }
    if (startOffset > 0) {
      request.header("Range", "bytes=" + startOffset + "-");
    }
    // Lines with no colon, or with a colon first, are skipped; name and value are trimmed for the
    // request, while the head keeps the line as written.
    for (String line : otherHeaders.split("\r\n")) {
      int colon = line.indexOf(':');
      if (colon > 0) {
        request.header(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        head.append(line).append("\r\n");
      }
    }
    requestHead = ByteUtil.stringToBytes(head.append("\r\n").toString());
    requestBody = ByteUtil.bytesToString(postData);
    HttpResponse<byte[]> response;
    try {
      // Any failure to send is reported through reportError and then thrown as ClientException
      // 302.
      response = HTTP.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
    } catch (Exception e) {
      reportError(302, CoreException.describe(e));
      throw new ClientException(302, "Cannot reach " + url + ": " + CoreException.describe(e));
    }
    received(name, response);
  }

  private void received(String method, HttpResponse<byte[]> response) {
    int code = response.statusCode();
    // Codes that reason does not list get an empty phrase, so 500 gives "HTTP/1.1 500 ".
    statusLine = "HTTP/1.1 " + code + " " + reason(code);
    responseBody = response.body();
    // Each value of a header with several values becomes its own NameValuePair and its own line in
    // responseHeaderText.
    responseHeaders.clear();
    StringBuilder text = new StringBuilder();
    for (Map.Entry<String, List<String>> header : response.headers().map().entrySet()) {
      for (String value : header.getValue()) {
        responseHeaders.add(new NameValuePair(header.getKey(), value));
        text.append(header.getKey()).append(": ").append(value).append("\r\n");
        reportValue(header.getKey(), value);
      }
    }
    responseHeaderText = text.toString();
    // The count equals the body length, so getProgress(responseBody.length) on this channel
    // returns 100.
    channels[0].transferred = responseBody.length;
    fireTransfer(0, responseBody.length, responseBody);
    reportStatusLine(method, 11, String.valueOf(code), reason(code));
    // Status line, headers and body are stored before this check, so a caller that catches the
    // error can still read the error reply.
    if (code >= 400) {
      reportError(code, statusLine);
      throw new ClientException(code, statusLine);
    }
  }

  private static String reason(int code) {
    switch (code) {
      case 200: return "OK";
      case 201: return "Created";
      case 204: return "No Content";
      case 207: return "Multi-Status";
      case 400: return "Bad Request";
      case 403: return "Forbidden";
      case 404: return "Not Found";
      case 409: return "Conflict";
      case 412: return "Precondition Failed";
      case 415: return "Unsupported Media Type";
      default: return "";
    }
  }
}
