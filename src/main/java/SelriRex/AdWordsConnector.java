/*
 * Sends an authenticated report-download POST, gunzips the body and turns the CSV report into
 * output rows. buildRequest calls sendRequest, which copies the context's properties into a web
 * request and adds a bearer token plus customer and developer headers. On a failed post,
 * sendRequest reads the XML error body through handleErrorResponse. outputCsv hands the decoded
 * text to parseReport, which skips the first line and converts each cell by the type listed at its
 * position in the selecttypes input. parseReport pushes one output row per CSV line until a row
 * whose first cell is Total, and each step can write to the file named by the logfile input.
 */
package SelriRex;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class AdWordsConnector {

  // Schema XML
  public static String NAMESPACE =
      "<ns prefix='ad' name='http://www.acmesoft.example/ns?AdWordsOps/v1/' />";
  public static String ACCESS_TOKEN_INPUT =
      "<input name='oauthaccesstoken'           desc='The OAuth Access Token.' />";

  public static String SPACER =
      "";
  /**
   * Input descriptors are joined into one schema string; the firewall and proxy entries name, in
   * their source attribute, the connection property they are filled from.
   */
  public static String INPUTS =
      ACCESS_TOKEN_INPUT +
      SPACER +
      "<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />" +
      "<input name='firewall_server'   desc='IP Address or host name of the firewall.' source='firewall_host' />" +
      "<input name='firewall_port'     desc='Port number of the firewall.' source='firewall_port' />" +
      "<input name='firewall_user'     desc='User ID used to authenticate with the firewall.' source='firewall_user' />" +
      "<input name='firewall_password' desc='Password used to authenticate with the firewall.' source='firewall_password' />" +
      "<input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='NONE'/>" +
      "<input name='proxy_server'      desc='IP Address or host name of the proxy server used for the request.' source='proxy_server' />" +
      "<input name='proxy_auto'        desc='Whether or not Proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' />" +
      "<input name='proxy_port'        desc='Port number of the proxy server.' source='proxy_port' />" +
      "<input name='proxy_user'        desc='User ID used to authenticate with the proxy server.' source='proxy_user' />" +
      "<input name='proxy_password'    desc='Password used to authenticate with the proxy server.' source='proxy_password' />" +
      "<input name='proxy_authscheme'  desc='The proxy server&apos;s authentication scheme.'  values='BASIC, DIGEST, PROPRIETARY, NONE, NTLM' def='BASIC' />" +
      "<input name='proxy_authtoken'   desc='The proxy authentication token.' />" +
      "<input name='proxy_ssltype'     desc='The proxy server&apos;s SSL type.'  values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/>" +
      "<input name='logfile'           desc='The connector will log the exchange/transferred data to this file.'/>" +
      "<input name='sslcert'           desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>";


  public static String REPORT_URL =
      "https://adwords.google.com/api/adwords/reportdownload/{0}";

  public static String APP_NAME =
      "Acmesoft";

  private Vector<Hashtable> tables =
      new Vector<Hashtable>();

  // The report URL, with {0} for the API version, and the inputs for getInfo; taken when the
  // connector is made, so REPORT_URL can be pointed elsewhere first.
  protected String reportUrlFormat = REPORT_URL;
  protected String infoInputs = INPUTS;
  protected String infoCommonInputs = SPACER;

  /**
   * Posts the report request and returns the unzipped CSV of the response.
   */
  public String buildRequest(PropertyBag props, String reqUrl, String data)
      throws ReplicationException {
    // props must really be an OperationContext or the cast fails, and the response body must be
    // gzip data.
    byte[] zipped = sendRequest((OperationContext) props, reqUrl, data);
    // Any IOException while unzipping, such as a body that is not gzip, is reported as the
    // empty-response message instead of the underlying error.
    try (java.util.zip.GZIPInputStream in = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(zipped))) {
      return StringUtils.decode(in.readAllBytes(), "utf-8");
    } catch (java.io.IOException e) {
      throw AdWordsMessages.newFormattedException("Google AdWords Core",
          AdWordsMessages.MSG_EMPTY_RESPONSE, new Object[0]);
    }
  }

  /**
   * Outputs the report rows of the CSV.
   */
  public void outputCsv(String csv, PropertyBag props) throws ReplicationException {
    parseReport(csv, (OperationContext) props);
  }

  public byte[] sendRequest(OperationContext props, String reqUrl, String data)
      throws ReplicationException {
    PropertySet reqProps = props.createRequestProperties();
    Utils.copyProperties(props.getProperties(), reqProps, false);

    // Set after the copy so it overrides any verbosity carried over from the context.
    reqProps.set("verbosity", "0");

    WebRequest response = new WebRequest(reqProps);
    response.setUrl(reqUrl);

    String accessToken = props.getInput("oauthaccesstoken");
    String clientCustomerId = props.getInput("clientcustomerid");
    String developerToken = props.getInput("developertoken");

    // Only the access token is required; the customer ID and developer token headers are added
    // with whatever the inputs return.
    if (StringUtils.isNullOrEmpty(accessToken)) {
      throw AdWordsMessages.newFormattedException("Google AdWords Core",
          AdWordsMessages.MSG_OAUTH_TOKEN_MISSING, new Object[0]);
    }

    response.setAuthorization("Bearer " + accessToken);
    response.addHeader("clientCustomerId", clientCustomerId);
    response.addHeader("developerToken", developerToken);
    response.addHeader("userAgent", APP_NAME);
    response.setPostData(data);
    this.log(props, "Request: " + data, 3);
    // handleErrorResponse throws on every path, so a failed post never reaches the return; the
    // inner catch joins the post error message and the parsed service error into one exception.
    try {
      response.post();
    } catch (ReplicationException e) {
      try {
        String errorResponse = response.getResponseText();
        this.log(props, "Error Response: " + errorResponse, 3);
        this.handleErrorResponse(errorResponse, props);

      } catch (ReplicationException ex) {
        throw new ReplicationException("Google AdWords Error", e.getMessage() + " " + ex.getMessage());
      }
    } finally {
      if (!response.isClosed()) {
        response.close();
      }
    }
    return response.getResponseBytes();
  }

  public void handleErrorResponse(String response, OperationContext props)
      throws ReplicationException {
    String errType = "";
    String errMessage = "";
    if (StringUtils.isNullOrEmpty(response)) {
      throw AdWordsMessages.newFormattedException("Google AdWords Core",
          AdWordsMessages.MSG_EMPTY_RESPONSE, new Object[0]);
    }

    XmlParser xmlSrc = new XmlParser(null, null);
    xmlSrc.setNormalize(true);
    xmlSrc.parse(response);

    // Both type and trigger must exist under the root's first child; otherwise the whole body is
    // reported as UNKNOWN_ERROR.
    if (xmlSrc.hasXPath("/[1]/[1]/type") && xmlSrc.hasXPath("/[1]/[1]/trigger")) {
      xmlSrc.setXPath("/[1]/[1]/type");
      errType = xmlSrc.getText();
      xmlSrc.setXPath("/[1]/[1]/trigger");
      errMessage = StringUtils.unescape(xmlSrc.getText());
    } else {
      errType = "UNKNOWN_ERROR";
      errMessage = response;
    }

    // The method never returns normally, and the message has the form type: trigger.
    throw new ReplicationException("Google AdWords Error", errType + ": " + errMessage);
  }

  public void parseReport(String response, OperationContext props)
      throws ReplicationException {

    if (StringUtils.isNullOrEmpty(response)) {
      throw AdWordsMessages.newFormattedException("Google AdWords Core",
          AdWordsMessages.MSG_EMPTY_RESPONSE, new Object[0]);
    }

    this.log(props, "Unzipped response:\r\n" + response, 3);
    // Drops everything up to and including the first newline; with no newline indexOf gives -1, so
    // start is 0 and the whole text is kept.
    int start = response.indexOf('\n') + 1;
    response = response.substring(start);

    // The two inputs are parallel: entry j of selecttypes gives the type of column j, so it needs
    // at least as many entries as there are columns.
    String[] selColumns = StringUtils.split(props.getInput("selectcolumns"), true, ",");
    String[] selTypes = StringUtils.split(props.getInput("selecttypes"), true, ",");
    PropertySet report = props.getOutputRow();
    report.setEnabled(true);

    // Maps each lowercased selected column name to its position; the same map is set on the output
    // row before every push.
    HashMap columnIndexMap = new HashMap();
    for (int i = 0; i < selColumns.length; i++) {
      columnIndexMap.put(selColumns[i].toLowerCase(), i);
    }

    CsvParser reader = new CsvParser(response, ",", "\n", true);
    reader.setHeaders(new Vector());

    Vector data = reader.readRows(0, -1);
    Vector colheaders = reader.getHeaders();

    // The CSV header count must equal the number of selected columns, because column j of the
    // report is taken to be selected column j.
    if (selColumns.length != colheaders.size()) {
      throw AdWordsMessages.newFormattedException("Google AdWords Core",
          AdWordsMessages.MSG_COLUMNS_MISMATCH, new Object[0]);
    }

    // Rows are read only from getDataStart onward, and only when there are headers and at least
    // one row past that start.
    if (data != null && colheaders != null && colheaders.size() > 0 &&
        data.size() > reader.getDataStart()) {

      for (int i = reader.getDataStart(); i < data.size(); i++) {
        Vector row = new Vector();

        for (int j = 0; j < colheaders.size(); j++) {
          String value = ((Vector) data.get(i)).get(j).toString();
          // A first cell of Total ends the whole parse with return, so that row and every row
          // after it are never pushed.
          if (j == 0 && value.equals("Total")) {
            return;
          } else {
            // Empty cells and -- become null and skip type conversion.
            if (StringUtils.isNullOrEmpty(value) || value.trim().equals("--")) {
              row.add(null);
              continue;
            } else {
              // Money is treated as an integer scaled by one million and gets a decimal point six
              // digits from the right: 1234567 becomes 1.234567, 123456 becomes 0.123456, and
              // 12345 is padded to 0.012345.
              if (selTypes[j].equals("money")) {
                try {
                  int strLen = value.length();
                  String out;
                  if (strLen >= 7) {
                    out = value.substring(0, strLen - 6) + "." +
                        value.substring(strLen - 6);
                  } else {
                    out = "0.";
                    for (int k = 0; k < (6 - strLen); k++) {
                      out += "0";
                    }
                    out += value;
                  }

                  // Parsing only validates, so the value stays a string; on failure the error
                  // quotes the original cell text, since value is not yet replaced.
                  Double.parseDouble(out);

                  value = out;
                } catch (Exception e) {
                  throw AdWordsMessages.newFormattedException("Google AdWords Core",
                      AdWordsMessages.MSG_MONEY_PARSE_ERROR, new Object[] {
                      value});
                }
              } else if (selTypes[j].equals("double")) {

                String out = value;
                if (value.endsWith("%")) {
                  // A leading < or > is stripped only together with a trailing percent sign, so
                  // <10.5% becomes 10.5, and 2.5x becomes 2.5.
                  int startIndex = value.startsWith("<") || value.startsWith(">") ?
                      1 : 0;
                  out = value.substring(startIndex, value.length() - 1);
                } else if (value.endsWith("x")) {
                  out = value.substring(0, value.length() - 1);
                }

                try {
                  Double.parseDouble(out);

                  value = out;
                } catch (Exception e) {
                  throw AdWordsMessages.newFormattedException("Google AdWords Core",
                      AdWordsMessages.MSG_DOUBLE_PARSE_ERROR, new Object[] {
                      value});
                }
              } else if (selTypes[j].equals("enum")) {
                value = value.toUpperCase();
              } else if (selTypes[j].equals("long") &&
                         (value.startsWith("<") || value.startsWith(">"))) {
                // A long cell such as > 100 loses the sign and the following space, giving 100.
                value = value.substring(1).trim();
              }
              row.add(value);
            }
          }
        }

        report.setColumnIndexes(columnIndexMap);
        report.setValues(row);
        // Each push takes the values set just before it, and a new row vector is built for every
        // line.
        props.pushRow();
      }
    }
  }

  public void log(OperationContext props, String message, int level)
      throws ReplicationException {
    // With no logfile input nothing is written; otherwise the file is opened again on every call.
    String logFile = props.getInput("logfile");

    if (!StringUtils.isNullOrEmpty(logFile)) {
      FileLog log = FileLog.open(logFile);
      log.write(level, message);
    }
  }

}
