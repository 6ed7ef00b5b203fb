/*
 * ACRA HTTP report sender that appends texture memory use and the activity log as key=value lines
 * to the report's custom data, then sends it as usual.
 */
package ie.ralvolin.thepryzmanor.core.logger;

import ie.ralvolin.game.graphics.texturing.Texture;
import ie.ralvolin.thepryzmanor.core.network.api.ActivityLog;

import java.util.Map;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.HttpSender;
import org.acra.sender.ReportSenderException;

public class HTTPSender extends HttpSender {
    
    public HTTPSender(HttpSender.Method method, HttpSender.Type type, String formUri, Map<ReportField, String> mapping) {
        super(method, type, formUri, mapping);
    }
    
    @Override
    public void send(CrashReportData report) throws ReportSenderException {
        // Builds on the custom data the report already carries; each added entry ends with a
        // newline, keeping one entry per line.
        StringBuilder customData = new StringBuilder(report.getProperty(ReportField.CUSTOM_DATA));
        customData.append("TEXTURE_MEMORY=").append(Texture.MEMORY_TRACKER.getBytes()).append("\n");
        customData.append("ACTIVITY_LOG=").append(ActivityLog.getJSON()).append("\n");
        
        // Writing the field back before super.send is what puts the extra lines into the sent
        // report.
        report.put(ReportField.CUSTOM_DATA, customData.toString());
        
        super.send(report);
    }
}
