/*
 * Text-choice screen with a single question image. loadContent sets the image from the question's
 * URL after the table is built. Tapping a zoom button shows that image's texture in an overlay,
 * which back closes first.
 */
package ie.ralvolin.thepryzmanor.salon.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.graphics.view.Sprite;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.thepryzmanor.salon.model.TextChoice;
import ie.ralvolin.thepryzmanor.salon.model.VisualMultipleChoiceQuestion;

public class MCQTextVisualScreen extends MCQTextScreen
{
    private View zoomOverlay = null;
    private Sprite zoomImage = null;
    private Sprite image = null;

    public MCQTextVisualScreen(Game parent, VisualMultipleChoiceQuestion<TextChoice> question, MenuScreen mainMenu, MessageStream stream)
    {
        super(parent, "question-mcqtext-visual", question, mainMenu, stream);
    }

    @Override
    public void loadContent()
    {
        super.loadContent();

        // The question must be a VisualMultipleChoiceQuestion for getQuestion's cast to succeed.
        VisualMultipleChoiceQuestion<TextChoice> question = getQuestion();
        if(image != null)
            image.setTextureURI(question.getImageURL());
    }

    @Override
    protected VisualMultipleChoiceQuestion<TextChoice> getQuestion()
    {
        return (VisualMultipleChoiceQuestion) super.getQuestion();
    }

    public void onCloseZoomClicked(View sender)
    {
        zoomOverlay.setVisible(false);
    }

    @Override
    public void onBackPressed()
    {
        // An open zoom overlay takes the back press instead of the screen leaving.
        if(zoomOverlay != null && zoomOverlay.isVisible())
            zoomOverlay.setVisible(false);
        else
            super.onBackPressed();
    }

    public void onZoomClicked(View sender)
    {
        // The zoom button's parent must be a Sprite, and this local shadows the image field.
        Sprite image = (Sprite)sender.getParent();

        if((zoomImage != null) && (zoomOverlay != null))
        {
            zoomImage.setTexture(image.getTexture());
            zoomOverlay.setVisible(true);
        }
    }
}
