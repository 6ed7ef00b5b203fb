/*
 * Base for salon screens: it ties each screen to a network stream and plays the "bgm" music track
 * on every resume.
 */
package ie.ralvolin.thepryzmanor.salon.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.audio.Music;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.game.networking.utilities.NetworkedViewController;
import ie.ralvolin.thepryzmanor.core.message.GameEndpoint;

public abstract class SalonViewController extends NetworkedViewController
{

    public SalonViewController(Game parent, boolean shouldStack, String layout)
    {
        // Without a given stream, the screen is bound to the salon endpoint; the other constructor
        // reuses the stream passed in.
        super(parent, shouldStack, layout, GameEndpoint.SALON);
    }

    public SalonViewController(Game parent, boolean shouldStack, String layout, MessageStream stream)
    {
        super(parent, shouldStack, layout, stream);
    }

    @Override
    public void resume()
    {
        super.resume();
        Music.Play(getAssetContext(), "bgm", true);
    }
}
