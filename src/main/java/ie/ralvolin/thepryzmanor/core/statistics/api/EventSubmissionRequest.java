/*
 * Posts a session's recorded events to the statistics endpoint as one JSON parameter named "json".
 * getParameters groups the events by name into objects holding an events array. Each event carries
 * its value, its type code and its age in milliseconds, measured against a single timestamp taken
 * when the parameters are built.
 */
package ie.ralvolin.thepryzmanor.core.statistics.api;

import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.networking.api.APIRequest;
import ie.ralvolin.game.networking.api.APIResponse;
import ie.ralvolin.thepryzmanor.core.statistics.Event;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventSubmissionRequest extends APIRequest {
	private static final String URL = "statistics/submit";

	private String session;
	private Map<String, ArrayList<Event>> events;

	public EventSubmissionRequest(String session, Map<String, ArrayList<Event>> events) {
		super(URL, true, true);
		this.session = session;
		this.events = events;
	}

	@Override
	public APIResponse getResponse(JSONObject responseData) throws JSONException {
		return new APIResponse(responseData);
	}

	@Override
	public APIResponse getResponse(int code, String message) {
		return new APIResponse(code, message);
	}

	@Override
	public Map<String, String> getParameters() {
		Map<String, String> parameters = super.getParameters();

		// One timestamp is used for every event so that the ages are consistent; with now at 4000,
		// an event triggered at 1000 gets a time of 3000.
		final long now = System.currentTimeMillis();

		JSONObject json = new JSONObject();

		try {
			json.put("session", session);

			JSONArray events = new JSONArray();
			for(Map.Entry<String, ArrayList<Event>> entry : this.events.entrySet()) {
				// Names whose lists are empty are left out of the payload.
				if(entry.getValue().size() != 0) {
					JSONObject eventNode = new JSONObject();
					JSONArray  eventArray = new JSONArray();

					eventNode.put("name", entry.getKey());

					for(Event event : entry.getValue()) {
						JSONObject eventJSON = new JSONObject();
						eventJSON.put("value", event.getValue());
						eventJSON.put("time", now - event.getTriggerTime());
						eventJSON.put("type", event.getType().getCode());

						eventArray.put(eventJSON);
					}

					eventNode.put("events", eventArray);
					events.put(eventNode);
				}
			}

			json.put("events", events);
			parameters.put("json", json.toString());
		} catch (JSONException e) {
			Logger.debug("Event Submission Request", "JSON Encode Failure: " + e.getMessage());
		}

		return parameters;
	}
}
