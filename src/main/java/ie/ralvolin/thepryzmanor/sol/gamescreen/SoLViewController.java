/*
 * Base screen for these screens. It hands NetworkedViewController either the given message stream
 * or, when none is given, the SLICE_OF_LIFE endpoint, and plays the "bgm" track on resume.
 */
package ie.ralvolin.thepryzmanor.sol.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.audio.Music;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.game.networking.utilities.NetworkedViewController;
import ie.ralvolin.thepryzmanor.core.message.GameEndpoint;

public class SoLViewController extends NetworkedViewController {

  public SoLViewController(Game parent, boolean shouldStack, String layout,
      MessageStream stream) {
    super(parent, shouldStack, layout, stream);
  }

  public SoLViewController(Game parent, boolean shouldStack, String layout) {
    super(parent, shouldStack, layout, GameEndpoint.SLICE_OF_LIFE);
  }
  
  @Override
  public void resume() {
    super.resume();
    // Runs after the base resume, so the music restarts on every return to the screen, not only on
    // the first load.
    Music.Play(getAssetContext(), "bgm", true);
  }

}
