/*
 * Base for one API call: it holds the URL, whether that URL is relative to the API base, whether a
 * login is needed, and the POST parameters. Subclasses supply two factories, one that builds a
 * typed response from the server's JSON and one for errors found locally by API.request.
 */
package ie.ralvolin.game.networking.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class APIRequest
{
	private String				url;
	private boolean				isRelativeURL;
	private boolean				requiresAuthentication;

	private Map<String, String>	parameters;


	public APIRequest(String url, boolean isRelativeURL, boolean requiresAuthentication)
	{
		this.url = url;
		this.isRelativeURL = isRelativeURL;
		this.requiresAuthentication = requiresAuthentication;

		// TreeMap keeps parameters sorted by key, so they are added to the HTTP request in key
		// order.
		this.parameters = new TreeMap<String, String>();
	}


	public String getURL()
	{
		return this.url;
	}


	/** Encodes a value for use as one segment of a request's path. */
	protected static String encodePathSegment(String value)
	{
		try
		{
			// URLEncoder form-encodes spaces as "+", so "a b" becomes "a%20b"; a literal "+" is
			// already "%2B", so only spaces are touched. UTF-8 is always supported, so the
			// exception is only wrapped.
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}


	public boolean isRelativeURL()
	{
		return this.isRelativeURL;
	}


	/**
	 * Returns the live map, not a copy; subclasses such as AuthenticationRequest add to it.
	 */
	public Map<String, String> getParameters()
	{
		return this.parameters;
	}


	public void setParameter(String key, String value)
	{
		this.parameters.put(key, value);
	}


	public boolean requiresAuthentication()
	{
		return this.requiresAuthentication;
	}


	public abstract APIResponse getResponse(JSONObject data) throws JSONException;


	public abstract APIResponse getResponse(int errorCode, String errorMessage);
}
