package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.gamescreen.GameScreen;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.geometry.Vector2;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.TPMGameSuite;
import ie.ralvolin.thepryzmanor.speed_stampede.view.Stamp;

/**
 * Stand-in for the device the app runs on. It starts the stand-ins of stubs/ (DeviceApplication),
 * launches the manifest's launcher activity under Robolectric on a landscape screen, drives it as
 * the GL host would (DeviceHost), and reads commands from standard input, one a line:
 * tap &lt;view id&gt;, drag &lt;view id&gt; &lt;dx&gt; &lt;dy&gt; (world units, from the centre of the first
 * such view that shows), tap @x,y and drag @x,y dx dy [dx dy ...] (a finger at a world point,
 * moved along the legs), type &lt;text&gt;, back, wait &lt;seconds&gt;, show, quit. It ends at end of
 * input. show also names the page the app last opened in the browser, as the device does when the
 * app finishes itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApplication.class)
public class Device {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Device.class);
		for (Failure failure : result.getFailures()) {
			System.out.println("device failed: " + failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void session() throws Exception {
		DeviceHost device = DeviceHost.launch(TPMGameSuite.class);
		System.out.println("device: " + DeviceApplication.standIns().apiBaseUrl() + " (game server port " + DeviceApplication.standIns().tcpPort() + ")");
		device.idle(1);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			String[] parts = line.split("\\s+", 2);
			String argument = parts.length > 1 ? parts[1] : "";
			String command = parts[0].toLowerCase(Locale.ROOT);
			if (command.equals("quit")) {
				break;
			} else if (command.equals("wait")) {
				device.idle(Double.parseDouble(argument));
			} else if (command.equals("back")) {
				device.back();
				device.idle(0.5);
			} else if (command.equals("type")) {
				device.type(argument);
				device.idle(0.5);
			} else if (command.equals("tap") && argument.startsWith("@")) {
				float[] at = point(argument);
				device.tapAt(at[0], at[1]);
				device.idle(0.5);
			} else if (command.equals("drag") && argument.startsWith("@")) {
				String[] words = argument.split("\\s+");
				float[] at = point(words[0]);
				float[] legs = new float[words.length - 1];
				for (int i = 0; i < legs.length; i++) {
					legs[i] = Float.parseFloat(words[i + 1]);
				}
				device.dragAlong(at[0], at[1], legs);
				device.idle(0.5);
			} else if (command.equals("tap")) {
				// A repeated id (a row's buttons, say) means the one that shows.
				View view = device.findVisibleView(argument);
				view = view != null ? view : device.findView(argument);
				if (view == null) {
					System.out.println("no view '" + argument + "' on " + describe(device.getTopScreen()));
				} else {
					device.tap(view);
					device.idle(0.5);
				}
			} else if (command.equals("drag")) {
				String[] words = argument.split("\\s+");
				View view = words.length == 3 ? device.findVisibleView(words[0]) : null;
				if (view == null) {
					System.out.println("drag <view id> <dx> <dy>: no view '" + words[0] + "' on " + describe(device.getTopScreen()));
				} else {
					device.drag(view, Float.parseFloat(words[1]), Float.parseFloat(words[2]));
					device.idle(0.5);
				}
			} else if (command.equals("show")) {
				show(device);
			} else {
				System.out.println("commands: tap <view id> (or <id>/<id inside it>), drag <view id> <dx> <dy>, tap @x,y, drag @x,y dx dy [dx dy ...], type <text>, back, wait <seconds>, show, quit");
			}
			if (device.getSuite().isFinishing()) {
				showBrowser(device);
				System.out.println("the app has finished (its activity closed itself)");
				break;
			}
			if (device.getGLFailure() != null) {
				System.out.println("GL thread stopped: " + device.getGLFailure());
				break;
			}
		}
		device.shutdown();
	}

	/** "@x,y": a point in world units. */
	private static float[] point(String word) {
		String[] xy = word.substring(1).split(",");
		return new float[] {Float.parseFloat(xy[0]), Float.parseFloat(xy[1])};
	}

	private static void showBrowser(DeviceHost device) {
		Intent opened = shadowOf(device.getSuite()).peekNextStartedActivity();
		if (opened != null && opened.getData() != null) {
			System.out.println("browser " + opened.getData());
		}
	}

	private static void show(DeviceHost device) {
		Game game = device.getSuite().getCurrentGame();
		showBrowser(device);
		System.out.println("game " + describe(game));
		GameScreen screen = game == null ? null : game.getCurrentScreen();
		String role = "screen";
		while (screen != null) {
			System.out.println(role + " " + describe(screen));
			if (screen instanceof ViewController && screen.contentIsLoaded()) {
				View root = ((ViewController) screen).getLayoutManager().getSceneRoot();
				if (root != null) {
					showViews(root, "  ");
				}
			}
			screen = screen.isPresentingModalScreen() ? screen.modalScreen() : null;
			role = "modal";
		}
	}

	private static void showViews(View view, String indent) {
		if (!view.isVisible()) {
			return;
		}
		// A board stamp shows its stamp id, standing in for its picture.
		String text = view instanceof Label ? ((Label) view).getText()
				: view instanceof Stamp && ((Stamp) view).getStampID() != Stamp.NULL_ID ? String.valueOf(((Stamp) view).getStampID()) : null;
		boolean listed = view.identifier != null || (text != null && !text.isEmpty()) || view.isInteractive();
		if (listed) {
			Vector2 at = view.positionInWindow();
			System.out.println(indent + (view.identifier == null ? "-" : view.identifier) + " " + view.getClass().getSimpleName()
					+ (text == null ? "" : " \"" + text + "\"") + (view.isInteractive() ? " (tappable)" : "")
					+ String.format(Locale.ROOT, " @%.0f,%.0f", at.x, at.y));
		}
		for (View child : view.getChildren()) {
			showViews(child, listed ? indent + "  " : indent);
		}
	}

	private static String describe(Object object) {
		return object == null ? "none" : object.getClass().getName().replaceFirst("^ie\\.ralvolin\\.thepryzmanor\\.", "");
	}
}
