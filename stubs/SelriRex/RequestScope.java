// Stand-in for the host engine that loads the ad-report operations: an HTTP request being served, with its response.
package SelriRex;

public class RequestScope {
    private final ScriptResponse response = new ScriptResponse();

    public ScriptResponse getResponse() {
        return response;
    }
}
