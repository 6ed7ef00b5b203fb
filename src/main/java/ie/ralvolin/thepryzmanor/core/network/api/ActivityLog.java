/*
 * Collects activity events logged through Logger, grouping them by tag and event, and sends them
 * to the server as one API request. The single instance registers itself as a log recorder when
 * created. activity appends a timestamp, send starts a background request when entries exist, and
 * getParameters converts the entries to JSON and clears them. All other log levels are ignored.
 */
package ie.ralvolin.thepryzmanor.core.network.api;

import ie.ralvolin.game.core.logging.LogRecorder;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.networking.Sloth;
import ie.ralvolin.game.networking.api.APIRequest;
import ie.ralvolin.game.networking.api.APIResponse;
import ie.ralvolin.game.networking.authentication.model.Player;

import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLog extends APIRequest implements LogRecorder {

    private static final String TAG = "Activity Log";
    private static final String URL = "log/activity";
    private static ActivityLog instance;

    private ActivityLog() {
        super(URL, true, false);
        Logger.addRecorder(this);
    }

    /**
     * Creates the single instance on first use, which also registers it with Logger; synchronized
     * so concurrent first calls still create only one.
     */
    private static synchronized void initialize() {
        if(instance == null) {
            instance = new ActivityLog();
        }
    }
    public static JSONObject getJSON() {
        initialize();
        // Locks the same monitor as activity and getParameters, and returns the JSON without
        // clearing the entries.
        synchronized(instance) {
            return convert(instance.entries);
        }
    }

    @Override
    public synchronized Map<String, String> getParameters() {
        Map<String, String> parameters = new TreeMap<String, String>();
        parameters.put("log", convert(entries).toString());
        // Clearing right after conversion means each recorded event goes into at most one request,
        // whatever that request's outcome.
        entries.clear();
        return parameters;
    }

    public static void send() {
        // Does nothing until initialize has created the instance, or while no events are recorded.
        if(instance != null && instance.entries.size() > 0) {
            APIInteractionProcess process = new APIInteractionProcess(instance, null);
            process.start();
        }
    }

    /**
     * Builds {player, logs:[{tag, event, times}]}, where each time is the whole seconds elapsed
     * since the event, measured against one clock reading; an event 2500 ms old becomes 2. The
     * player field is omitted when no one is signed in, and a JSON error returns whatever was
     * built before it.
     */
    private static JSONObject convert(Map<Entry, LinkedList<Long>> entries) {
        JSONObject log = new JSONObject();
        long current = System.currentTimeMillis();
        try {
            JSONArray array = new JSONArray();
            Player player = Sloth.getInstance().getAuthenticationManager().getCurrentPlayer();
            if(player != null) {
                log.put("player", player.getID());
            }
            for (Map.Entry<Entry, LinkedList<Long>> entry : entries.entrySet()) {
                JSONObject entryJSON = new JSONObject();
                entryJSON.put("tag", entry.getKey().tag);
                entryJSON.put("event", entry.getKey().event);

                JSONArray times = new JSONArray();
                for (Long time : entry.getValue()) {
                    times.put((current - time) / 1000);
                }
                entryJSON.put("times", times);

                array.put(entryJSON);
            }
            log.put("logs", array);
        } catch (JSONException e) {
            Logger.error(TAG, "Error while generating JSON object from log entry: " + e.getMessage());
        }
        return log;
    }

    @Override
    public APIResponse getResponse(JSONObject responseData) throws JSONException {
        return new APIResponse(responseData);
    }

    @Override
    public APIResponse getResponse(int code, String message) {
        return new APIResponse(code, message);
    }

    protected static class Entry implements Comparable<Entry> {
        String tag;
        String event;

        public Entry(String tag, String event) {
            this.tag = tag;
            this.event = event;
        }

        @Override
        public int compareTo(Entry another) {
            // Orders by tag, then by event within a tag, so the TreeMap folds repeats of one tag
            // and event into a single key.
            return tag.compareTo(another.tag) == 0 ? event.compareTo(another.event) : tag.compareTo(another.tag);
        }
    }
    private Map<Entry, LinkedList<Long>> entries = new TreeMap<Entry, LinkedList<Long>>();

    @Override
    public void error(String tag, String message) {}

    @Override
    public void warning(String tag, String message) {}

    @Override
    public void debug(String tag, String message) {}

    @Override
    public void info(String tag, String message) {}

    @Override
    public void verbose(String tag, String message) {}

    @Override
    public void wtf(String tag, String message) {}

    @Override
    public void wtf(String tag, Throwable e) {}

    @Override
    public synchronized void activity(String tag, String message) {
        Entry e = new Entry(tag, message);
        LinkedList<Long> l = entries.get(e);
        if(l == null) {
            l = new LinkedList<Long>();
            entries.put(e, l);
        }
        // Each occurrence adds a millisecond timestamp to the list for its tag and event.
        l.add(System.currentTimeMillis());
    }
}
