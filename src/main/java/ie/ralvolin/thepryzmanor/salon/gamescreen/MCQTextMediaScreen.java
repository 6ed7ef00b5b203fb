/*
 * Extends the text-choice screen with a media area. loadContent attaches the layout template named
 * by the question into visualMedia and, when that template exists, loads the question's image. The
 * zoom handlers copy a tapped image into an overlay, and the back button closes that overlay
 * before it leaves the screen.
 */
package ie.ralvolin.thepryzmanor.salon.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.graphics.layout.Template;
import ie.ralvolin.game.graphics.view.Sprite;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.thepryzmanor.salon.model.TemplateVisualMCQ;
import ie.ralvolin.thepryzmanor.salon.model.TextChoice;
import ie.ralvolin.thepryzmanor.salon.model.VisualMultipleChoiceQuestion;

public class MCQTextMediaScreen extends MCQTextScreen
{
    private View visualMedia;
    private View zoomOverlay = null;
    private Sprite zoomImage = null;
    private Sprite image = null;

    public MCQTextMediaScreen(Game parent, VisualMultipleChoiceQuestion<TextChoice> question, MenuScreen mainMenu, MessageStream stream)
    {
        super(parent, "question-mcqtext-media", question, mainMenu, stream);
    }

    @Override
    public void loadContent()
    {
        super.loadContent();

        // The question must be a TemplateVisualMCQ even though the constructor accepts any
        // VisualMultipleChoiceQuestion, or the cast in getQuestion throws.
        TemplateVisualMCQ<TextChoice> question = getQuestion();
        Template template = getLayoutManager().getTemplate(question.getTemplateName());

        if(template != null)
        {
            visualMedia.attach(template);
            // The image URL is applied only after a template was found and attached.
            if(image != null)
                image.setTextureURI(question.getImageURL());
        }
    }

    @Override
    protected TemplateVisualMCQ<TextChoice> getQuestion()
    {
        return (TemplateVisualMCQ) super.getQuestion();
    }

    public void onCloseZoomClicked(View sender)
    {
        zoomOverlay.setVisible(false);
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes an open zoom overlay; only a later press leaves the screen.
        if(zoomOverlay != null && zoomOverlay.isVisible())
            zoomOverlay.setVisible(false);
        else
            super.onBackPressed();
    }

    public void onZoomClicked(View sender)
    {
        // The zoom button's parent must be a Sprite, and this local shadows the image field;
        // nothing is shown when either zoom view is null.
        Sprite image = (Sprite)sender.getParent();

        if((zoomImage != null) && (zoomOverlay != null))
        {
            zoomImage.setTexture(image.getTexture());
            zoomOverlay.setVisible(true);
        }
    }
}
