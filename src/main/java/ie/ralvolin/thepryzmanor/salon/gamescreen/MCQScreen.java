/*
 * Holds the selection logic shared by the multiple-choice question screens. Subclasses lay out
 * choice views whose identifier holds the choice's index. onChoiceClicked keeps an ordered list of
 * picked views and toggles each view's checkmark. onSubmitClicked maps that list back to Choice
 * objects and sends them as a MultipleChoiceAnswer. The question passed in must be a
 * MultipleChoiceQuestion for getQuestion's cast to hold.
 */
package ie.ralvolin.thepryzmanor.salon.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.component.WaitComponent;
import ie.ralvolin.game.graphics.view.ScrollView;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ErrorOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.KeyboardOverlay;
import ie.ralvolin.thepryzmanor.salon.message.question.MultipleChoiceAnswer;
import ie.ralvolin.thepryzmanor.salon.model.Choice;
import ie.ralvolin.thepryzmanor.salon.model.MultipleChoiceQuestion;
import ie.ralvolin.thepryzmanor.salon.model.Question;

import java.util.ArrayList;
import java.util.List;

public class MCQScreen<ChoiceType extends Choice> extends BaseQuestionScreen
{
    private View multipleChoiceInstructions;
    private ScrollView scrollView;
    private View singleChoiceInstructions;
    /**
     * Picked choice views in the order they were picked; the first entry is the one dropped when
     * the cap is reached.
     */
    private List<View> selected = new ArrayList<>();

    public MCQScreen(Game parent, String layout, Question question, KeyboardOverlay keyboard, MenuScreen mainMenu, MessageStream stream)
    {
        super(parent, layout, question, keyboard, mainMenu, stream);
    }

    public MCQScreen(Game parent, String layout, Question question, MenuScreen mainMenu, MessageStream stream)
    {
        super(parent, layout, question, mainMenu, stream);
    }

    @Override
    public void loadContent()
    {
        super.loadContent();

        // Reset so a reloaded screen starts with nothing picked.
        selected.clear();
        MultipleChoiceQuestion<ChoiceType> question = getQuestion();
        // A cap of exactly one shows the single-choice hint; any other cap, including zero, shows
        // the multiple-choice hint, each only if its view is non-null.
        if(question.getMaxSelections() == 1)
        {
            if(singleChoiceInstructions != null)
                singleChoiceInstructions.setVisible(true);
        }
        else
        {
            if(multipleChoiceInstructions != null)
                multipleChoiceInstructions.setVisible(true);
        }
    }

    @Override
    public void resume()
    {
        super.resume();

        if(scrollView != null)
        {
            // Jump to the bottom at once, then after the 0.5 wait animate back to the top, which
            // runs the whole list past the player.
            scrollView.scrollToBottom(false);
            new WaitComponent(this, 0.5F){
                @Override
                public void trigger()
                {
                    scrollView.scrollToTop(true, 2F);
                }
            }.start();
        }
    }

    @Override
    protected MultipleChoiceQuestion<ChoiceType> getQuestion()
    {
        // Unchecked cast: a question of another class throws ClassCastException here, first
        // reached from loadContent.
        return (MultipleChoiceQuestion<ChoiceType>) super.getQuestion();
    }

    public void onSubmitClicked(View sender)
    {
        // Needed at least when minSelections is zero, because the check in onChoiceClicked then
        // enables submission with nothing picked.
        if(selected.isEmpty())
        {
            presentModalScreen(new ErrorOverlay(getGame(), "error", "Whoops!", "Please select from one of the available choices!"));
        }
        else
        {
            List<Choice> choices = new ArrayList<>();
            // Each identifier is the choice's index as a decimal string, so "2" picks
            // getChoices().get(2); the answer lists choices in the order they were picked.
            for(View s : selected)
                choices.add(getQuestion().getChoices().get(Integer.valueOf(s.identifier)));

            submitAnswer(new MultipleChoiceAnswer(getQuestion().getID(), choices));
        }
    }

    public void onChoiceClicked(View sender)
    {

        // A null identifier marks a view with no choice behind it, such as a spare cell in
        // populateTable's last row, and it ignores clicks.
        if(sender.identifier != null)
        {
            if(selected.contains(sender))
            {
                sender.getViewById("checkmark").setVisible(false);
                selected.remove(sender);
            }
            else
            {
                // A cap above zero that is already reached drops the oldest pick: with a cap of 2
                // and [A, B] picked, clicking C unchecks A and leaves [B, C]. A cap of zero or
                // less never drops anything.
                if(getQuestion().getMaxSelections() > 0 && getQuestion().getMaxSelections() == selected.size())
                {
                    selected.get(0).getViewById("checkmark").setVisible(false);
                    selected.remove(0);
                }

                sender.getViewById("checkmark").setVisible(true);
                selected.add(sender);
            }

            // Rechecked after every toggle, so submission is enabled only while the count meets
            // minSelections.
            if(selected.size() >= getQuestion().getMinSelections())
                enableSubmission();
            else
                disableSubmission();
        }
    }
}
