/*
 * Performs one HTTP GET per request call on a background task and reports the outcome to a single
 * Listener. request builds an HTTPRequestTask on the shared BackgroundTaskExecutor, whose run
 * opens a fresh DefaultHttpClient. It calls requestDidComplete with the live response only for
 * status 200, and requestDidFail for any other status or for protocol and I/O errors. The entity
 * is consumed and the connection manager shut down right after the callback, so the body can be
 * read only inside requestDidComplete, for example with responseToString.
 */
package ie.ralvolin.game.network;

import ie.ralvolin.game.core.task.BackgroundTaskExecutor;
import ie.ralvolin.game.core.task.Task;
import ie.ralvolin.game.core.task.TaskExecutor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HTTPRequest {
	public static interface Listener {
		public void requestDidComplete(HTTPRequest request, String uri, HttpResponse response);
		public void requestDidFail(HTTPRequest request, String uri);
	}
	
	private final Listener listener;
	
	public HTTPRequest(Listener listener) {
		this.listener = listener;
	}
	
	public void request(String uri) {
		HTTPRequestTask task = new HTTPRequestTask(this, uri, listener, BackgroundTaskExecutor.getInstance());
		task.start();
	}
	
	/**
	 * Joins the body's lines without their terminators, so "a\nb" becomes "ab", decoding with the
	 * platform default charset; on an IOException it returns whatever was read before the error.
	 */
	public static String responseToString(HttpResponse response) {
		StringBuilder sb = new StringBuilder();
		InputStream is = null;
		BufferedReader rd = null;
		
		try {
			is = response.getEntity().getContent();
		    rd = new BufferedReader(new InputStreamReader(is));
		    
		    String line;
		    while ((line = rd.readLine()) != null) {
		        sb.append(line);
		    }
		} catch (IOException eio) {
			eio.printStackTrace();
		} finally {
		    // Both the raw stream and the reader are closed, each ignoring its own close failure.
		    if (is != null) try { is.close(); } catch (IOException eio) {}
		    if (rd != null) try { rd.close(); } catch (IOException eio) {}
		}
		
		return sb.toString();
	}
	
	/**
	 * Keeps the parent so the listener is told which HTTPRequest started the call.
	 */
	private static class HTTPRequestTask extends Task {
		private final HTTPRequest parent;
		private final String uri;
		private final Listener listener;
		
		public HTTPRequestTask(HTTPRequest parent, String uri, Listener listener, TaskExecutor handler) {
			super(handler);
			this.parent = parent;
			this.uri = uri;
			this.listener = listener;
		}

		@Override
		public void run() {
			HttpResponse response = null;
			
			// A new client per request; its connection manager is shut down in the finally block
			// on every path.
			HttpClient httpClient = new DefaultHttpClient();
			try {
		        HttpGet httpGet = new HttpGet(uri);
		        response = httpClient.execute(httpGet);
		        StatusLine statusLine = response.getStatusLine();
		        if(statusLine.getStatusCode() == HttpStatus.SC_OK){
		        	// The listener runs synchronously on the task's thread, before the entity is
		        	// consumed.
		        	completionResponse(response);
		        
		        	response.getEntity().consumeContent();
		        } else{
		        	// A non-200 response may carry no entity, so the content is closed and
		        	// consumed only when one exists.
		        	if (response.getEntity() != null) {
		        		response.getEntity().getContent().close();
		        		response.getEntity().consumeContent();
		        	}
		        	failureResponse();
		        }
		    } catch (ClientProtocolException e) {
		    	failureResponse();
		    } catch (IOException e) {
		    	failureResponse();
		    } finally {
		    	// If the final consumption throws, the connection manager is shut down first and
		    	// the error leaves run as a RuntimeException instead of reaching the listener.
		    	if (response != null && response.getEntity() != null) {
		    		try {
						response.getEntity().consumeContent();
					} catch (IOException eio) {
						httpClient.getConnectionManager().shutdown();
						throw new RuntimeException("Error consuming request response: " + eio.getMessage(), eio);
					}
		    	}
		    	httpClient.getConnectionManager().shutdown();
		    }
		}
		
		private void failureResponse() {
			// A null listener is allowed; the outcome is then dropped.
			if (listener != null) {
				listener.requestDidFail(parent, uri);
			}
		}
		
		private void completionResponse(HttpResponse response) {
			if (listener != null) {
				listener.requestDidComplete(parent, uri, response);
			}
		}
	}
}
