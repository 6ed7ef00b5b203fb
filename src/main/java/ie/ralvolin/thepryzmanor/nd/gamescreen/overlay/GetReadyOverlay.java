/*
 * Shows one of two panels in the "get-ready" layout: with no article it shows the guess panel and
 * plays "GetReady", and with an article it shows the give-clues panel naming that topic and plays
 * "NewTopic".
 */
package ie.ralvolin.thepryzmanor.nd.gamescreen.overlay;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.audio.Sound;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;

public class GetReadyOverlay extends ViewController
{
    protected String giverArticle;

    public GetReadyOverlay(Game parent)
    {
        super(parent, false, "get-ready");
    }

    public GetReadyOverlay(Game parent, String giverArticle)
    {
        // Chains to the one-argument constructor so both share the layout setup; passing null here
        // gives the guesser case.
        this(parent);
        this.giverArticle = giverArticle;
    }

    @Override
    public void loadContent()
    {
        super.loadContent();
        if (giverArticle == null)
        {
            getLayoutManager().getViewById("get-ready-guess").setVisible(true);
            Sound.Play(getAssetContext(), "GetReady");
        }
        else
        {
            View giverView = getLayoutManager().getViewById("get-ready-give-clues");
            giverView.setVisible(true);
            ((Label)giverView.getViewById("next-topic")).setText(giverArticle);
            Sound.Play(getAssetContext(), "NewTopic");
        }
    }
}
