/*
 * Wraps a game server's HTTP API as one shared client that builds URLs, sends requests and keeps a
 * login session. initialize must run before any request, since networkIO and baseURL start null.
 * request turns an APIRequest into a POSTed HTTPResource, reads the JSON body and hands it back to
 * the request to build its typed response. Calls that need a login go through authenticate, which
 * logs in with the stored credentials through request itself and caches the resulting Session.
 * getAuthenticatedHTTPResource then adds the session's username, id and key as POST parameters.
 */
package ie.ralvolin.game.networking.api;

import ie.ralvolin.game.core.io.network.HTTPResource;
import ie.ralvolin.game.core.io.network.NetworkIO;
import ie.ralvolin.game.networking.api.authentication.AuthenticationRequest;
import ie.ralvolin.game.networking.api.authentication.AuthenticationResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class API
{
	private static API instance = null;

	private String					baseURL			= null;
	private NetworkIO				networkIO		= null;

	/**
	 * Set by setCredentials or by authenticate, and used as the default login for later requests.
	 */
	private String					username		= null;
	private String					password		= null;
	/**
	 * True only while session holds a login that authenticate accepted; cleared by setCredentials
	 * and on expiry.
	 */
	private boolean					authenticated	= false;
	private Session					session			= null;


	private API()
	{

	}


	public String url(String controller, String action, String... parameters)
	{
		// Pieces are joined as they are, so baseURL must end with its own separator; for example,
		// url("player", "login") gives baseURL + "player/login".
		String url = baseURL + controller + "/" + action;

		for (int i = 0; i < parameters.length; i++)
			url += "/" + parameters[i];

		return url;
	}


	// Resolves an <api://controller/action/...> URL against the base URL; null if it does not match
	public String url(String schemeUrl)
	{
		String url = null;
		Pattern pattern = Pattern
				.compile("<\\bapi://([-a-zA-Z0-9]+)/([-a-zA-Z0-9]+)/([-a-zA-Z0-9]+)*/*([-a-zA-Z0-9]+)*/*([-a-zA-Z0-9]+)*/*(/[-a-zA-Z0-9]+)*>");

		Matcher matcher = pattern.matcher(schemeUrl);

		if (matcher.matches())
		{
			url = baseURL + matcher.group(1) + "/" + matcher.group(2);

			// Unmatched optional groups are null and skipped; a group that already starts with "/"
			// gets no extra slash.
			for (int i = 3; i <= matcher.groupCount(); i++)
				if (matcher.group(i) != null)
					url += (matcher.group(i).startsWith("/") ? "" : "/") + matcher.group(i);
		}

		return url;
	}


	public void initialize(NetworkIO networkIO, String baseURL)
	{
		this.networkIO = networkIO;
		this.baseURL = baseURL;
	}


	public static API getInstance()
	{
		if (API.instance == null)
			API.instance = new API();

		return API.instance;
	}


	public synchronized HTTPResource getAuthenticatedHTTPResource(String url)
	{
		HTTPResource resource = networkIO.getHTTPResource(url);

		if (url(url) != null)
			url = url(url);

		url = url.replace("api://", "http://");

		// If login fails, the plain resource built above is returned: it is built from the URL as
		// given and carries no session parameters.
		if (authenticate(username, password))
		{
			resource = networkIO.getHTTPResource(url);

			resource.setRequestMethod(HTTPResource.Method.POST);

			resource.addPOSTParameter(new HTTPResource.POSTParameter(Session.USERNAME_KEY, session.username));

			resource.addPOSTParameter(new HTTPResource.POSTParameter(Session.SESSION_ID_KEY, session.id));

			resource.addPOSTParameter(new HTTPResource.POSTParameter(Session.SESSION_KEY_KEY, session.key));

		}

		return resource;
	}


	/**
	 * Returns true at once while an unexpired session exists; otherwise it drops an expired
	 * session and logs in again. Null credentials always give false. The login goes through
	 * request, and AuthenticationRequest does not require authentication, so this does not
	 * recurse.
	 */
	protected synchronized boolean authenticate(String username, String password)
	{
		boolean result = true;
		Date now = new Date();

		if (username == null || password == null)
			result = false;
		else if (!authenticated || session == null || session.expires <= now.getTime())
		{
			// expires is epoch milliseconds, so a session whose time has passed is discarded
			// before a new login.
			if (session == null || session.expires <= now.getTime())
			{
				authenticated = false;
				session = null;
			}

			if (!authenticated)
			{
				// A session for the same user is reused; otherwise a new login is requested
				if (session == null || (session != null && !session.username.equalsIgnoreCase(username)))
				{
					AuthenticationRequest request = new AuthenticationRequest(username, password);
					AuthenticationResponse response = (AuthenticationResponse) request(request);

					if (response.didSucceed())
					{
						authenticated = true;

						session = new Session();
						session.username = response.getSessionUsername();
						session.id = response.getSessionID();
						session.key = response.getSessionKey();
						session.expires = response.getExpireTimestampFromNow();
					}
				}
				else
					authenticated = true;

				// The credentials are stored after every attempt, whether or not the login
				// succeeded.
				this.username = username;
				this.password = password;
			}

			result = authenticated;
		}

		return result;
	}


	public APIResponse request(APIRequest request)
	{
		APIResponse response = null;
		HTTPResource resource = null;
		String url = null;

		// Relative URLs are appended to baseURL, absolute ones are used unchanged.
		if (request.isRelativeURL())
			url = baseURL + request.getURL();
		else
			url = request.getURL();

		// If an authenticated request cannot log in, an error response is built without any
		// network access, and the block below is skipped.
		if (request.requiresAuthentication() && authenticate(username, password))
			resource = getAuthenticatedHTTPResource(url);
		else if (request.requiresAuthentication())
			response = request.getResponse(APIResponse.ERROR_NOT_AUTHENTICATED, "Authentication Failure");
		else
		{
			resource = networkIO.getHTTPResource(url);
			resource.setRequestMethod(HTTPResource.Method.POST);
		}

		if (response == null)
		{
			for (Map.Entry<String, String> parameter : request.getParameters().entrySet())
				resource.addPOSTParameter(new HTTPResource.POSTParameter(parameter.getKey(), parameter.getValue()));

			InputStream stream = null;
			try
			{
				stream = resource.getReadStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
				StringBuilder builder = new StringBuilder();
				String line = null;

				// Lines are joined with no separator, which JSON parsing does not need.
				while ((line = reader.readLine()) != null)
					builder.append(line);

				String responseData = builder.toString();
				JSONObject json = new JSONObject(responseData);
				// A JSONException thrown while the request builds its response is also turned into
				// a malformed-response error below.
				response = request.getResponse(json);
			}
			catch (IOException e)
			{
				response = request.getResponse(APIResponse.ERROR_SERVER_UNREACHABLE, "The Server Could Not be Reached");
			}
			catch (JSONException e)
			{
				response = request.getResponse(APIResponse.ERROR_MALFORMED_RESPONSE,
						"The Server's Response Could Not be Read");
			}
			finally
			{
				// Runs on success and on failure; closeQuietly ignores a null stream if
				// getReadStream threw.
				IOUtils.closeQuietly(stream);
			}
		}

		return response;
	}


	/**
	 * Null arguments are ignored. Changing either value drops the session so the next
	 * authenticated call logs in again, while setting the same values keeps it.
	 */
	public synchronized void setCredentials(String username, String password)
	{
		if (username != null && password != null)
			if (!username.equals(this.username) || !password.equals(this.password))
			{
				this.username = username;
				this.password = password;

				this.session = null;
				this.authenticated = false;
			}
	}


	private static class Session
	{
		/**
		 * These names are sent as POST parameter names and match the keys that
		 * AuthenticationResponse reads from the login reply.
		 */
		public static final String	USERNAME_KEY	= "PlayerSessionUsername";
		public static final String	SESSION_ID_KEY	= "PlayerSessionID";
		public static final String	SESSION_KEY_KEY	= "PlayerSessionKey";

		public String				username		= null;
		public String				id				= null;
		public String				key				= null;
		public long					expires			= 0;
	}
}
