package ie.ralvolin.thepryzmanor.sol.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.layout.LayoutManager;
import ie.ralvolin.game.graphics.layout.Template;
import ie.ralvolin.game.graphics.view.Frame;
import ie.ralvolin.game.graphics.view.LinearLayout;
import ie.ralvolin.game.graphics.view.ScrollView;
import ie.ralvolin.game.graphics.view.Sprite;
import ie.ralvolin.game.graphics.view.TiledSprite;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.game.networking.message.RequestError;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.game.networking.utilities.ResponseHandler;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ErrorOverlay;
import ie.ralvolin.thepryzmanor.sol.controller.PastGameController;
import ie.ralvolin.thepryzmanor.sol.message.setup.PastGamesRequest;
import ie.ralvolin.thepryzmanor.sol.message.setup.PastGamesResponse;
import ie.ralvolin.thepryzmanor.sol.model.ImageData;
import ie.ralvolin.thepryzmanor.sol.model.Option;
import ie.ralvolin.thepryzmanor.sol.model.Round;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the past games from our connected server.
 */
public class PastGamesScreen extends SoLViewController
        implements PastGameController.Listener {

    // Round and view controllers:
    private List<Round> rounds;
    /**
     * One controller per listed round, rebuilt each time the list is populated.
     */
    private List<PastGameController> controllers = new ArrayList<PastGameController>();

    /**
     * Create a default previous games screen for discussing games
     * @param parent reference to the top level game.
     * @param stream connection to the server for communication.
     */
    public PastGamesScreen(Game parent, MessageStream stream) {
        super(parent, true, "previous_games", stream);
    }

    @Override
    public void resume() {
        super.resume();
        // The list is rebuilt on every resume from the stored rounds, so it must run before the
        // controllers are bound.
        populateGameList();
        for (PastGameController controller : controllers)
            controller.bind();

        // Lays out the whole scene after every container and option view has been added.
        getLayoutManager().getSceneRoot().layout();
    }

    @Override
    public void pause() {
        super.pause();

        // Remove the processing overlay
        if (isPresentingModalScreen())
            popModalScreen();
    }

    /**
     * Retrieves the list of past games from the server and shows this
     * screen once they have arrived.
     *
     * @param previous reference to the previous screen.
     */
    public void requestPastGames(ViewController previous) {
        // The handler belongs to the previous screen, so a failure is handled there and this
        // screen is never shown.
        request(new PastGamesRequest(), new ResponseHandler(previous) {
            @Override
            public void onSuccess(MessageStream stream, Request request, Response response) {
                PastGamesResponse data = (PastGamesResponse) response;
                rounds = data.getRounds();
                // Rounds are stored before branching so that resume has data to populate from.
                getGame().branchFromScreen(MenuScreen.class, PastGamesScreen.this);
            }

            @Override
            public void onFailure(MessageStream stream, Request request, RequestError error) {
                // Clears the processing overlay on the previous screen before the error is shown.
                previous.popAllModalScreens();
                previous.presentModalScreen(new ErrorOverlay(getGame(), "error", "Error",
                        "Unable to retrieve available games from the server. Please try again later.")
                );
            }
        });
    }

    /**
     * Fills the list with a container for each past round.
     */
    private void populateGameList() {
        // Leave the screen if no rounds were retrieved
        if (rounds == null) {
            // Without rounds the screen removes itself; an empty list still shows an empty screen.
            getGame().popScreen();
            return;
        }
        LayoutManager manager = getLayoutManager();

        // Retrieve components for assembling the containers
        LinearLayout list = ((LinearLayout) getLayoutManager().getViewById("list"));
        Template evenTemplate = manager.getTemplate("evenGameContainer");
        Template oddTemplate = manager.getTemplate("oddGameContainer");
        Template gameTemplate = manager.getTemplate("game");
        Template optionTemplate = manager.getTemplate("option");

        // Assert that we have successfully retrieved everything
        assert evenTemplate != null;
        // Assertions run only when enabled on the JVM; otherwise a missing template passes
        // silently here.
        assert oddTemplate != null;
        assert gameTemplate != null;
        assert optionTemplate != null;

        // Add each new game
        list.clearChildren();
        controllers.clear();
        // The first row uses the even template, then rows alternate.
        boolean even = true;
        for (Round round : rounds) {
            // Add the appropriate container
            TiledSprite container = (TiledSprite) list.attach(even ? evenTemplate : oddTemplate);
            container.attach(gameTemplate);
            PastGameController controller = new PastGameController(container, round, this);

            // Set the dimensions of the view containers for the options
            LinearLayout optionContainer = (LinearLayout) container.getViewById("options");

            // Determine the desired cropping frame
            float width = (optionContainer.getInnerWidth() / round.getOptions().size()) - 20f;
            // All options share the first option's aspect ratio; width subtracts 20 for the 10
            // margin on each side. With inner width 500 and 2 options width is 230; aspect 1.15
            // gives height 200.
            float height = width / ((Option) round.getOptions().get(0))
                    .getCroppingDimensions(ImageData.CroppingContext.PAST_GAMES)
                    .getAspectRatio();

            // Scale the cropping frame down if it exceeds the height of our options view
            if (height > optionContainer.getInnerHeight() * 0.75) {
                // Scaling keeps the aspect ratio: with inner height 200 the cap is 150, so height
                // 200 gives ratio 1.333, making 172.5 by 150.
                float ratio = (float) (height / (optionContainer.getInnerHeight() * 0.75));
                height = (height / ratio);
                width = (width / ratio);
            }

            for (int i = 0; i < round.getOptions().size(); i++) {
                // Wrap each option template in a container of the computed size
                View option = new View(this, optionContainer, new Frame(0f, 0f, width, height));
                // This margin matches the 20 subtracted from the computed width.
                option.setMargin(10f);
                option = option.attach(optionTemplate);

                // Only use the versus image for the second option (the 1st doesnt have one)
                if (i == 0) {
                    // The first option drops its versus sprite so only later options show one.
                    Sprite versus = (Sprite) option.getViewById("versus");
                    versus.getParent().removeChild(versus);
                }
            }

            // Store the controller reference internally
            controllers.add(controller);

            // Alternate between the even and odd containers
            even = !even;
        }

        // Lay out the list manually and ensure we're at the top
        list.layout();
        ((ScrollView) list.getParent()).scrollToTop(false);
    }

    /**
     * Called when the user begins playing an old round.
     * @param controller the controller for the given instance.
     * @param round the round being played.
     */
    @Override
    public void onPlaySelected(PastGameController controller, Round round) {
        getGame().pushScreen(new PickOptionScreen(getGame(), round, getStream()));
    }

    /**
     * Called when the user clicks on a past game they want to discuss.
     *
     * @param controller the controller for the given instance.
     * @param round the round being discussed.
     */
    @Override
    public void onDiscussSelected(PastGameController controller, Round round) {
        DiscussionScreen screen = new DiscussionScreen(getGame(), round, getStream());
        // The discussion screen fetches its own chat context and is shown from this screen once
        // that arrives.
        screen.requestChatContext(this, round.getSessionID());
    }
}
