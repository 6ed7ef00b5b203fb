package ie.ralvolin.thepryzmanor.nd.gamescreen.overlay;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.view.View;

public class FirstGamePopup extends ViewController
{
    /**
     * Selects which of the three popup views is shown.
     */
    protected Type type;
    protected View popupGuesser;
    protected View popupGiver1;
    protected View popupGiver2;

    /**
     * Creates the view controller
     *
     * @param parent The parent game
     * @param type The type of popup to show
     */
    public FirstGamePopup(Game parent, Type type)
    {
        super(parent, false, "explanation_popups");
        this.type = type;
    }

    @Override
    public void loadContent()
    {
        super.loadContent();

        // Exactly one popup is made visible. GUESSER_0 and any unlisted value show the guesser
        // popup, and a null type throws here.
        switch (type)
        {//Switch on the type of popup to create
            case GIVER_0:
                popupGiver1.setVisible(true);
                break;
            case GIVER_15:
                popupGiver2.setVisible(true);
                break;
            case GUESSER_0:
            default:
                popupGuesser.setVisible(true);
                break;
        }
    }

    /**
     * Each constant maps to one popup view in "explanation_popups".
     */
    public enum Type
    {
        GUESSER_0,
        GIVER_0,
        GIVER_15
    }
}
