/*
 * Merges read progress from several resources into one ratio for a single listener. addResource
 * adds each resource's size to a running total and registers this monitor as its read listener.
 * Each progress callback records that stream's bytes read, sums all the streams and reports the
 * sum over the total, capped at 1.
 */
package ie.ralvolin.game.asset.resource;

import ie.ralvolin.game.core.io.MonitoredInputStream;
import ie.ralvolin.game.core.io.Resource;
import ie.ralvolin.game.core.logging.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceLoadMonitor implements MonitoredInputStream.Listener {

    private long total;
    private final Listener listener;
    private List<Resource> resources;
    private Map<MonitoredInputStream, Long> progress;

    public interface Listener {
        void onProgressUpdated(ResourceLoadMonitor monitor, double progress);
    }

    public ResourceLoadMonitor(Listener listener) {
        this.resources = new ArrayList<Resource>();
        this.progress = new HashMap<MonitoredInputStream, Long>();
        this.listener = listener;
    }

    public void addResource(Resource resource) {
        resources.add(resource);
        resource.setReadProgressListener(this);

        try {
            // If the size cannot be read, the resource is still tracked but adds nothing to the
            // total, which is one way the ratio can pass 1.
            total += resource.getSize();
        } catch (IOException e) {
            Logger.error("Asset Load Monitor", "Failed to Read Resource Size");
        }
    }

    public synchronized void clear() {
        resources.clear();
        progress.clear();
        total = 0;
    }

    @Override
    public synchronized void onProgressUpdated(MonitoredInputStream monitor, long expected, long read) {

        if (listener != null) {

            long reported;
            double ratio;

            // Keyed by stream, so each update replaces that stream's previous count instead of
            // adding to it.
            progress.put(monitor, read);

            // Total Read Across All Resources
            reported = 0;

            for (Map.Entry<MonitoredInputStream, Long> entry : progress.entrySet()) {
                reported += entry.getValue();
            }

            // For example, a total of 1000 with streams at 300 and 450 reports 0.75.
            ratio = (double) reported / (double) total;

            if (ratio > 1)
                ratio = 1;

            listener.onProgressUpdated(this, ratio);
        }
    }
}
