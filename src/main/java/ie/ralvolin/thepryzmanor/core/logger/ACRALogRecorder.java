/*
 * LogRecorder that discards every ordinary log level and forwards only the two wtf calls to ACRA's
 * error reporter, so only those reach crash reports.
 */
package ie.ralvolin.thepryzmanor.core.logger;

import ie.ralvolin.game.core.logging.LogRecorder;

import org.acra.ACRA;

public class ACRALogRecorder implements LogRecorder {
    @Override
    public void activity(String tag, String msg) {
        // Do nothing!
    }

    @Override
    public void error(String tag, String msg) {
        // Do nothing!
    }

    @Override
    public void warning(String tag, String msg) {
        // Do nothing!
    }

    @Override
    public void debug(String tag, String msg) {
        // Do nothing!
    }

    @Override
    public void info(String tag, String msg) {
        // Do nothing!
    }

    @Override
    public void verbose(String tag, String msg) {
        // Do nothing!
    }

    @Override
    public void wtf(String tag, String msg) {
        // Wraps the text in a RuntimeException so the reporter gets a throwable; tag "Net" and
        // message "lost" become "WTF: Net - lost".
        ACRA.getErrorReporter().handleException(new RuntimeException("WTF: " + tag + " - " + msg));
    }

    @Override
    public void wtf(String tag, Throwable t) {
        // The throwable is passed on unchanged, keeping its own stack trace.
        ACRA.getErrorReporter().handleException(t);
    }
}
