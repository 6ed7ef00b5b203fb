/*
 * Shows text choices as a table. loadContent lets MCQScreen reset the selection, then fills
 * choiceTable with copies of the choiceRow template. Each cell gets its choice's text and its
 * index as identifier, so MCQScreen can map clicks and submissions back to choices.
 */
package ie.ralvolin.thepryzmanor.salon.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.graphics.layout.Template;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.thepryzmanor.salon.model.MultipleChoiceQuestion;
import ie.ralvolin.thepryzmanor.salon.model.TextChoice;

import java.util.List;

public class MCQTextScreen extends MCQScreen<TextChoice>
{
    private Template choiceRow;
    private View choiceTable;

    public MCQTextScreen(Game parent, String layout, MultipleChoiceQuestion<TextChoice> question, MenuScreen mainMenu, MessageStream stream)
    {
        super(parent, layout, question, mainMenu, stream);
    }

    public MCQTextScreen(Game parent, MultipleChoiceQuestion<TextChoice> question, MenuScreen mainMenu, MessageStream stream)
    {
        // Uses the plain text layout; subclasses pass their own layout through the other
        // constructor.
        this(parent, "question-mcqtext", question, mainMenu, stream);
    }

    @Override
    public void loadContent()
    {
        super.loadContent();

        populateTable(getQuestion().getChoices(), choiceRow, choiceTable);

    }

    protected void populateTable(List<TextChoice> choices, Template row, View table)
    {
        // Cleared first so reloading does not stack a second set of rows.
        table.clearChildren();

        int numChoices = choices.size();
        for(int i = 0; i < numChoices ;)
        {
            View container = table.attach(row);

            // A row may hold several cells; cell j of the row that starts at index i shows choice
            // i + j.
            for(int j = 0; j < container.children.size(); j++)
            {
                View cell = container.children.get(j);
                // Cells past the last choice keep a null identifier. For example, 5 choices in
                // two-cell rows give rows at 0, 2 and 4, and the last row's second cell stays
                // empty.
                cell.identifier = null;

                if((i + j) < choices.size())
                {
                    // Each used cell must contain a Label with the id choiceLabel.
                    Label choiceLabel = (Label) cell.getViewById("choiceLabel");
                    cell.identifier = String.valueOf(i + j);
                    choiceLabel.setText(choices.get(i + j).getText());
                }
            }

            // Advance by the row's cell count, not by one, so no choice is shown twice.
            i += container.children.size();
        }
    }
}
