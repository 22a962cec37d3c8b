package SelriRex;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * An HTTP POST over java.net.http. The request properties may give a timeout in seconds. A status
 * of 400 or more throws ReplicationException after the error body is kept; the response stays
 * readable after close.
 */
public class WebRequest {
	private final PropertySet properties;
	/**
	 * Headers accumulate on one builder. Adding a name twice sends both values, and they remain
	 * for later posts.
	 */
	private HttpRequest.Builder request = HttpRequest.newBuilder();
	private String url = "";
	private String postData = "";
	private byte[] response = ByteUtil.EMPTY;
	private boolean closed = false;

	public WebRequest(PropertySet properties) {
		this.properties = properties;
	}

	public void setUrl(String value) {
		url = value;
	}

	public void setAuthorization(String value) {
		request.header("Authorization", value);
	}

	/** Adds a header; a null value is sent empty. */
	public void addHeader(String name, String value) {
		request.header(name, value == null ? "" : value);
	}

	public void setPostData(String data) {
		postData = data;
	}

	public void post() throws ReplicationException {
		// A missing or unparsable timeout gives 0, and then no request timeout is set.
		int timeout = StringUtils.toInt(properties.getAttribute("timeout"), 0);
		try {
			request.uri(URI.create(url)).POST(HttpRequest.BodyPublishers.ofString(postData, StandardCharsets.UTF_8));
			if (timeout > 0) {
				request.timeout(Duration.ofSeconds(timeout));
			}
			HttpResponse<byte[]> reply = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
			// The body is stored before the status check, so an error body stays readable.
			response = reply.body();
			if (reply.statusCode() >= 400) {
				throw new ReplicationException("WebRequest", "HTTP " + reply.statusCode());
			}
		} catch (ReplicationException e) {
			// Rethrown unchanged so that a status error is not wrapped as a connection failure.
			throw e;
		} catch (Exception e) {
			throw new ReplicationException("WebRequest", "Cannot post to " + url + ": " + CoreException.describe(e));
		}
	}

	public String getResponseText() {
		return new String(response, StandardCharsets.UTF_8);
	}

	public byte[] getResponseBytes() {
		return response;
	}

	public boolean isClosed() {
		return closed;
	}

	public void close() {
		closed = true;
	}
}
