/*
 * Shows image choices. loadContent picks a layout template by choice count, attaches it to the
 * root view, and gives each image sprite its choice's URL and its index as identifier. MCQScreen
 * later parses that index back into the chosen ImageChoice. The zoom handlers copy a tapped image
 * into an overlay, which back closes first.
 */
package ie.ralvolin.thepryzmanor.salon.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.graphics.layout.Template;
import ie.ralvolin.game.graphics.view.Sprite;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.thepryzmanor.salon.model.ImageChoice;
import ie.ralvolin.thepryzmanor.salon.model.MultipleChoiceQuestion;

import java.util.ArrayList;
import java.util.List;

public class MCQVisualScreen extends MCQScreen<ImageChoice>
{
    private List<Sprite> images = new ArrayList<>();
    private View zoomOverlay = null;
    private Sprite zoomImage = null;

    public MCQVisualScreen(Game parent, MultipleChoiceQuestion<ImageChoice> question, MenuScreen mainMenu, MessageStream stream)
    {
        super(parent, "question-mcqvisual", question, mainMenu, stream);
    }

    @Override
    public void loadContent()
    {
        super.loadContent();
        int numChoices = getQuestion().getChoices().size();
        // Template names follow the count, so 4 choices load "4_images"; a count with no template
        // logs an error and leaves the sprites unset.
        Template template = getLayoutManager().getTemplate(numChoices + "_images");
        if (template == null)
            Logger.error("MCQ Visual Screen", "Unable to retrieve template for question with image count: " + numChoices);
        else
        {
            getRootView().attach(template);

            // Stops at the shorter of choices and sprites, so extra sprites stay blank and extra
            // choices get no sprite.
            for(int i = 0; i < numChoices && i < images.size(); i++)
            {
                images.get(i).setTextureURI(getQuestion().getChoices().get(i).getURL());
                // The index as a string, matching the Integer.valueOf lookup in
                // MCQScreen.onSubmitClicked.
                images.get(i).identifier = String.valueOf(i);
            }
        }
    }

    public void onCloseZoomClicked(View sender)
    {
        zoomOverlay.setVisible(false);
    }

    @Override
    public void onBackPressed()
    {
        // Back closes an open zoom overlay before it may leave the screen.
        if(zoomOverlay != null && zoomOverlay.isVisible())
            zoomOverlay.setVisible(false);
        else
            super.onBackPressed();
    }

    public void onZoomClicked(View sender)
    {
        // The zoom button's parent must be a Sprite.
        Sprite image = (Sprite)sender.getParent();

        if((zoomImage != null) && (zoomOverlay != null))
        {
            zoomImage.setTexture(image.getTexture());
            zoomOverlay.setVisible(true);
        }
    }
}
