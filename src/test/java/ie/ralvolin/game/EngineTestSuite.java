/*
 * Gives the engine tests a minimal suite. On start, its one game decodes the test layout, adds it
 * to a new asset context under the key test-screen, then returns a TestScreen built on that key,
 * so the layout must be added before the screen is constructed. All other suite hooks are empty.
 */
package ie.ralvolin.game;

import java.io.InputStream;

import ie.ralvolin.game.asset.AssetManager;
import ie.ralvolin.game.asset.decoder.LayoutDecoder;
import ie.ralvolin.game.gamescreen.GameScreen;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.layout.LayoutAsset;
import ie.ralvolin.game.graphics.layout.XMLLayoutDecoder;
import ie.ralvolin.game.graphics.view.View;

/**
 * A suite for the engine's tests: its base game shows the test layout engine/test-screen.xml,
 * decoded by the engine's layout decoder and installed in the game's assets.
 */
public class EngineTestSuite extends GameSuite {

	public static class TestScreen extends ViewController {
		/**
		 * Bound to the view with ID box; onBoxClicked raises clicks, which EngineTest reads after
		 * its tap.
		 */
		public View box;
		public int clicks;

		public TestScreen(Game game) {
			super(game, true, "test-screen");
		}

		public void onBoxClicked(View sender) {
			clicks++;
		}
	}

	@Override
	public Game getBaseGame() {
		return new Game(this) {
			@Override
			public GameScreen getStartScreen() {
				try (InputStream in = EngineTestSuite.class.getResourceAsStream("/engine/test-screen.xml")) {
					LayoutAsset layout = new XMLLayoutDecoder().decode(in);
					getAssetManager().newAssetContext().add(new AssetManager.AssetKey("test-screen", LayoutAsset.class), layout, new LayoutDecoder(), false);
				} catch (Exception e) {
					// Any failure to read or decode the layout stops the start screen with an
					// unchecked exception.
					throw new RuntimeException(e);
				}
				return new TestScreen(this);
			}
		};
	}

	@Override public String getSuiteName() { return "EngineTest"; }
	@Override public boolean inDebugMode() { return true; }
	@Override public void initialize() { }
	@Override public void loadContent() { }
	@Override public void unloadContent() { }
	@Override public void resume() { }
	@Override public void pause() { }
	@Override public void stop() { }
}
