/*
 * Wraps an HTTP address as a read-only Resource backed by Apache HttpClient. getReadStream builds
 * a fresh client, sends a GET or a POST carrying the stored fields as a UTF-8 form body, and on
 * status 200 returns the body wrapped in a MonitoredInputStream with its length and the progress
 * listener. getSize returns the length cached by an earlier read, or else fetches it with a HEAD
 * request. Both calls keep the latest response in a shared field that close later releases.
 * Requests always go to url, while uri is only stored and returned.
 */
package ie.ralvolin.game.core.io.network;

import ie.ralvolin.game.core.io.MonitoredInputStream;
import ie.ralvolin.game.core.io.Resource;
import ie.ralvolin.game.core.logging.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HTTPResource implements Resource {
	/**
	 * Marks the size as not yet known; getSize tests against the literal -1, so the two values
	 * must stay equal.
	 */
	private static final int SIZE_UNKNOWN = -1;
	private static final String LOG_TAG = "HTTP Resource";
	
	public static enum Method {
		GET, POST
	}
	
	/**
	 * One form field for a POST body; a pair with a null key or value counts as invalid and is
	 * never added.
	 */
	public static class POSTParameter {
		private String key = null, value = null;
		public POSTParameter(String key, String value) {
			this.key = key;
			this.value = value;
		}
		public String getKey() {
			return key;
		}
		public String getValue() {
			return value;
		}
		public boolean isValid() {
			return key != null && value != null;
		}
	}

	private HttpClient client;
	/**
	 * Latest response from getReadStream or getSize; close releases its body and setURL drops it.
	 */
	private HttpResponse response;
	private String url;
	/**
	 * Cached body length, filled in by a successful read or HEAD request.
	 */
	private long size = SIZE_UNKNOWN;
	private MonitoredInputStream.Listener progressListener;
	/**
	 * Kept apart from url: setURI changes only this field, while requests and toString use url.
	 */
	private String uri;
	private Method requestMethod;
	
	/**
	 * Form fields in insertion order, with names kept unique ignoring case by addPOSTParameter.
	 */
	List<NameValuePair> postVariables;
	
	/**
	 * Starts as a GET aimed at the given address, which is stored as both url and uri.
	 */
	public HTTPResource(String uri) {
		this.url = uri;
		this.uri = uri;
		requestMethod = Method.GET;
		postVariables = new ArrayList<NameValuePair>();
	}
	
	public void setRequestMethod(Method method) {
		requestMethod = method;
	}
	
	public String getURL() {
		return url;
	}
	
	public void setURL(String url) {
		this.url = url;
		response = null;
	}
	
	/**
	 * Replaces a field whose name matches ignoring case, so adding ("Name","a") then ("name","b")
	 * leaves only ("name","b"), now at the end; invalid parameters are dropped without notice.
	 */
	public void addPOSTParameter(POSTParameter parameter) {
		if(!parameter.isValid()) {
			return;
		}
		for(int i = 0; i < postVariables.size(); i++) {
			NameValuePair pair = postVariables.get(i);
			if(pair.getName().equalsIgnoreCase(parameter.getKey())) {
				postVariables.remove(i);
				break;
			}
		}
		
		postVariables.add(new BasicNameValuePair(parameter.getKey(), parameter.getValue()));
	}
	
	/**
	 * Case-insensitive lookup that returns null when no field matches.
	 */
	public String getPOSTVariable(String key) {
		for (int i = 0; i < postVariables.size(); i++) {
			NameValuePair pair = postVariables.get(i);
			if(pair.getName().equalsIgnoreCase(key)) {
				return pair.getValue();
			}
		}
		return null;
	}
	
	@Override
	public boolean canRead() {
		return true;
	}

	@Override
	public boolean canWrite() {
		return false;
	}

	@Override
	public String getURI() {
		return uri;
	}

	@Override
	public void setURI(String uri) {
		this.uri = uri;
	}
	
	/**
	 * Closes the body stream and then consumes the entity; it does nothing without a response or
	 * entity, and any IOException is swallowed.
	 */
	@Override
	public void close() {
		try {
			if(response == null || response.getEntity() == null) {
				return;
			}
			response.getEntity().getContent().close();
			response.getEntity().consumeContent();
		} catch (IOException e) {
			// ignore
		}
	}

	@Override
	public MonitoredInputStream getReadStream() throws IOException {
		try {
			HttpParams httpParams = new BasicHttpParams();
			// Both limits are in milliseconds: 30000 allows 30 seconds to connect and 30 seconds
			// of socket inactivity.
			HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
			HttpConnectionParams.setSoTimeout(httpParams, 30000);
			client = new DefaultHttpClient(httpParams);
			HttpUriRequest request = null;
			if(requestMethod == Method.GET) {
				request = new HttpGet(url);
			} else {
				request = new HttpPost(url);
				// With no stored fields the POST is sent without any body.
				if(postVariables.size() > 0) {
					((HttpPost)request).setEntity(new UrlEncodedFormEntity(postVariables, "UTF-8"));
				}
			}
			response = client.execute(request);
			StatusLine statusLine = response.getStatusLine();
			// Only exactly 200 counts as success; any other status, 204 or 206 included, ends in
			// an IOException.
			if(statusLine.getStatusCode() == 200) {
				Logger.debug(LOG_TAG, "Attempting to read Content Length...");
				long contentSize;
				// The header is parsed with Long.valueOf, so a non-numeric value throws
				// NumberFormatException; without the header the entity's own length is used, which
				// HttpClient reports as negative when unknown.
				if(response.getFirstHeader("Content-Length") != null) {
					contentSize = Long.valueOf(response.getFirstHeader("Content-Length").getValue());
				} else {
					contentSize = response.getEntity().getContentLength();
				}
				Logger.debug(LOG_TAG, "Got Content Length: " + contentSize);
				// Cached so that a later getSize returns it without a HEAD request.
				size = contentSize;
				return new MonitoredInputStream(response.getEntity().getContent(), contentSize, 
						progressListener);
			} else {
				// Drains the rejected body before throwing, so the response is not left open.
				response.getEntity().getContent().close();
				response.getEntity().consumeContent();
				throw new IOException("Unable to Obtain HTTP Stream");
			}
		} catch (ClientProtocolException e) {
			throw e;
		}
	}

	@Override
	public OutputStream getWriteStream() throws IOException {
		return null;
	}
	
	@Override
	public void setReadProgressListener(MonitoredInputStream.Listener listener) {
		progressListener = listener;
	}

	@Override
	public String toString() {
		return url;
	}
	
	/**
	 * Compares the other URL against this one, so with this at "a" and the other at "b" the result
	 * is positive and this sorts after it; any non-HTTP resource gives 1.
	 */
	@Override
	public int compareTo(Resource another) {
		if(another instanceof HTTPResource) {
			return ((HTTPResource)another).getURL().compareTo(url);
		} 
		return 1;
	}

	@Override
	public long getSize() throws IOException {
		// Any cached value other than -1 is returned without a request.
		if(size != -1) {
			return size;
		}
		try {
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
			HttpConnectionParams.setSoTimeout(httpParams, 30000);
			client = new DefaultHttpClient(httpParams);
			HttpUriRequest request = null;
			request = new HttpHead(url);
			response = client.execute(request);
			StatusLine statusLine = response.getStatusLine();
			if(statusLine.getStatusCode() == 200) {
				Logger.debug(LOG_TAG, "Attempting to read Content Length...");
				long contentSize;
				if(response.getFirstHeader("Content-Length") != null) {
					contentSize = Long.valueOf(response.getFirstHeader("Content-Length").getValue());
				} else {
					// A HEAD reply may carry no entity, hence the null check; the size can then
					// stay -1, which is stored and causes a new HEAD request on the next call.
					contentSize = response.getEntity() != null ? response.getEntity().getContentLength() : SIZE_UNKNOWN;
				}
				size = contentSize;
				Logger.debug(LOG_TAG, "Got Content Length: " + contentSize);
				return size;
			} else {
				// Drains the body, if there is one, before signalling failure.
				if(response.getEntity() != null) {
					response.getEntity().getContent().close();
					response.getEntity().consumeContent();
				}
				throw new IOException("Unable to Obtain HTTP Stream");
			}
		} catch (ClientProtocolException e) {
			throw e;
		}
	}
}
