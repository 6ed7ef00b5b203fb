package ie.ralvolin.thepryzmanor;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

import ie.ralvolin.game.Application;
import ie.ralvolin.game.core.settings.ApplicationSettings;
import ie.ralvolin.thepryzmanor.core.logger.HTTPSender;

/**
 * The app: crash reports go to error/acra under the same API base as the suite's.
 */
@ReportsCrashes(formKey = "")
public class TPMApplication extends Application {

	@Override
	public void initialize() {
		ACRA.init(this);
		String baseURL = TPMGameSuite.getAPIBaseURL(new ApplicationSettings(this, TPMGameSuite.SUITE_NAME));
		ACRA.getErrorReporter().setReportSender(new HTTPSender(HttpSender.Method.POST, HttpSender.Type.FORM, baseURL + "error/acra", null));
	}
}
