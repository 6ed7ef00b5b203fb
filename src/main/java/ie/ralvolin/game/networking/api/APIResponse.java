/*
 * Parses the server's common reply envelope: a "result" field, and on failure a numeric "code" and
 * a "message". A response can also be built directly from a code and message for errors found
 * locally, such as an unreachable server. Subclasses call malformedResponse when their own fields
 * cannot be read.
 */
package ie.ralvolin.game.networking.api;

import org.json.JSONException;
import org.json.JSONObject;

public class APIResponse
{
	public static final String	TAG						= "API Response";
	/**
	 * Local error codes used by API.request; ERROR_UNKNOWN is also the default before parsing.
	 */
	public static final int		ERROR_UNKNOWN			= 0;
	public static final int		ERROR_SERVER_UNREACHABLE = 1;
	public static final int		ERROR_NOT_AUTHENTICATED	= 2;
	public static final int		ERROR_MALFORMED_RESPONSE = 3;
	public static final int		ERROR_DATABASE			= 4;
	public static final int		ERROR_DOWNTIME			= 11;

	public static final String	API_RESULT_KEY			= "result";
	public static final String	API_RESULT_SUCCESS		= "success";
	public static final String	API_RESULT_FAILURE		= "failure";
	public static final String	API_ERROR_CODE_KEY		= "code";
	public static final String	API_ERROR_MESSAGE_KEY	= "message";

	private boolean				didSucceed				= false;
	private int					code					= APIResponse.ERROR_UNKNOWN;
	private String				message					= null;


	public APIResponse(JSONObject response)
	{
		try
		{
			// getString throws if "result" is missing, which ends in the catch below and marks the
			// response malformed.
			String result = response.getString(APIResponse.API_RESULT_KEY);

			// Any result other than "success", compared ignoring case, counts as a failure; for
			// example, {"result":"failure","code":4,"message":"x"} gives code 4 and message "x".
			if (result != null && result.equalsIgnoreCase(APIResponse.API_RESULT_SUCCESS))
				didSucceed = true;

			if (!didSucceed)
			{
				code = response.getInt(APIResponse.API_ERROR_CODE_KEY);
				message = response.getString(APIResponse.API_ERROR_MESSAGE_KEY);
			}
		}
		catch (JSONException e)
		{
			malformedResponse();
		}
	}


	public APIResponse(int code, String message)
	{
		this.didSucceed = false;
		this.code = code;
		this.message = message;
	}


	public boolean didSucceed()
	{
		return didSucceed;
	}


	public void setDidSucceed(boolean didSucceed)
	{
		this.didSucceed = didSucceed;
	}


	public void setErrorCode(int code)
	{
		this.code = code;
	}


	public int getErrorCode()
	{
		return code;
	}


	public void setErrorMessage(String message)
	{
		this.message = message;
	}


	public String getErrorMessage()
	{
		return message;
	}


	/**
	 * Leaves any message already read in place; only the success flag and the code change.
	 */
	protected void malformedResponse()
	{
		setDidSucceed(false);
		setErrorCode(APIResponse.ERROR_MALFORMED_RESPONSE);
	}

}
