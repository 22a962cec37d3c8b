// Stand-in for the host engine that loads the ad-report operations: the HTTP response of a request being served,
// kept in memory: status, headers, redirect, buffering and the body written.
package SelriRex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class ScriptResponse {
    public int statusCode = 200;
    public String statusDescription = "OK";
    public final Hashtable<String, String> headers = new Hashtable<String, String>();
    public final ByteArrayOutputStream body = new ByteArrayOutputStream();
    private String redirect = null;
    private boolean buffer = true;

    public String getRedirect() {
        return redirect;
    }

    public boolean getBuffer() {
        return buffer;
    }

    public void setBuffer(boolean value) {
        buffer = value;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setStatusCode(int code) {
        statusCode = code;
    }

    public void setStatusDescription(String value) {
        statusDescription = value;
    }

    public void redirect(String url) throws IOException {
        redirect = url;
        statusCode = 302;
        headers.put("Location", url);
    }

    public void writeFile(String path) throws IOException {
        body.write(java.nio.file.Files.readAllBytes(java.nio.file.Path.of(path)));
    }
}
