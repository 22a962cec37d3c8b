package SelriRex;

/**
 * This class is the backing stub for the standard Test Connection operation
 * for Google AdWords adapter
 */
public class GoogleAdWordsTestConnection extends AdapterOperation implements OperationStub {
  /**
   * Test the connection to Google AdWords using the current AdWords connection properties.
   * 
   * @param ctx operation context
   * @throws ReplicationException if no OAuth access token is set or the connection fails
   */
  public void execute(OperationContext ctx) throws ReplicationException {
    // The input object is shared with the report command below, so the report attributes set later
    // travel with it.
    input = ctx.getInput();

    // Connection settings must be loaded into the input before the token is read from it.
    ConnectionSettings.load(ctx, input);
    
    String oauthToken = input.getAttribute("oauthaccesstoken");
    if(StringUtils.isNullOrEmpty(oauthToken)) {
      // Failing here keeps a request from being sent without credentials.
      throw AdWordsMessages.newFormattedException("Test Connection", AdWordsMessages.MSG_OAUTH_TOKEN_MISSING, new Object[0]);
    }
    
    try {
      // Request the clicks of the campaign performance report, filtered to clicks below 0,
      // so that a successful request shows the reports can be reached.
      input.setAttribute("reportType", "CAMPAIGN_PERFORMANCE_REPORT");
      input.setAttribute("selectColumns", "Clicks");
      input.setAttribute("filter", "<predicates><field>Clicks</field><operator>LESS_THAN</operator><values>0</values></predicates>");
      // An empty date range leaves the request without date bounds.
      input.setAttribute("dateRange", "");
      
      AdWordsReportCommand cmd = new AdWordsReportCommand();
      ctx.runCommand(cmd, input);
      ctx.setOutput("success", "true");
      // Output is pushed only after the command returns without throwing, so a pushed row always
      // means success.
      ctx.pushOutput();
    } catch(Exception e) { throw new ReplicationException("Connection failed", e.getMessage());}
  }
  
  /**
   * Return the metadata for this operation so it can be used from a dynamic workflow not using replicators.
   * 
   * @return string that contains XML metadata for the this stub
   */
  public String getMetadata() {
    StringBuffer meta = new StringBuffer();
    meta.append("<rsb:info                     desc='Test the connection to Azure.'>");
    meta.append("<output name='success'        desc='Whether the test was successful or not.' />");
    meta.append("</rsb:info>");
    return meta.toString();
  }
}
