/*
 * Drives the salon's main menu. Each loadContent clears the cached question and winner, sends a
 * question request and a winner request, and covers the menu with a processing overlay. A question
 * reply enables the question-of-the-day button, and showQuestionScreen later picks the screen
 * class from the question's type. A failed question request shows an error whose dismissal leaves
 * the whole game. The winner reply only enables the winner button.
 */
package ie.ralvolin.thepryzmanor.salon.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.game.networking.message.RequestError;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.game.networking.utilities.ResponseHandler;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ErrorOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ProcessingOverlay;
import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;
import ie.ralvolin.thepryzmanor.salon.gamescreen.overlays.WinnerScreen;
import ie.ralvolin.thepryzmanor.salon.message.SalonMessageMap;
import ie.ralvolin.thepryzmanor.salon.message.question.QuestionResponse;
import ie.ralvolin.thepryzmanor.salon.message.question.TodaysWinnerResponse;
import ie.ralvolin.thepryzmanor.salon.model.ImageChoice;
import ie.ralvolin.thepryzmanor.salon.model.MultipleChoiceQuestion;
import ie.ralvolin.thepryzmanor.salon.model.NumericQuestion;
import ie.ralvolin.thepryzmanor.salon.model.Question;
import ie.ralvolin.thepryzmanor.salon.model.TextChoice;
import ie.ralvolin.thepryzmanor.salon.model.VisualMultipleChoiceQuestion;
import ie.ralvolin.thepryzmanor.salon.model.VisualNumericQuestion;
import ie.ralvolin.thepryzmanor.salon.model.VisualQuestion;

public class MenuScreen extends SalonViewController
{
    private static final String TAG = "Salon Main Menu";

    private View questionDay;
    private View todayWinner;
    private TPMPlayer winner;

    /**
     * Null until the question request succeeds; showQuestionScreen treats null as no question for
     * today.
     */
    private Question question = null;

    public MenuScreen(Game parent)
    {
        super(parent, true, "mainmenu_vis");
    }

    @Override
    public void loadContent()
    {
        super.loadContent();

        // Cleared on each load so a question or winner from an earlier visit is not kept while the
        // new requests are pending.
        question = null;
        winner = null;

        requestQuestion();
        requestWinner();
        // The overlay goes up after both requests are sent; the question reply or its failure
        // removes it, while the winner reply does not.
        presentModalScreen(new ProcessingOverlay(getGame(), "processing", null, false, false));
    }

    public void setQuestion(Question question)
    {
        this.question = question;
    }

    @Override
    public void pause()
    {
        super.pause();
        // Any open overlay is removed whenever the menu pauses.
        popAllModalScreens();
    }

    public void noQuestionsAvailable()
    {
        presentModalScreen(new ErrorOverlay(getGame(), "error", "No questions", "You are out of Salon questions for today. Please come back again tomorrow."));
    }

    protected void requestQuestion()
    {
        request(SalonMessageMap.QUESTION_REQUEST.getRequest(), new ResponseHandler(this)
        {
            @Override
            public void onSuccess(MessageStream stream, Request request, Response response)
            {
                // Pops every modal screen, not only the processing overlay, before storing the
                // question.
                MenuScreen.this.popAllModalScreens();
                question = ((QuestionResponse) response).getQuestion();
                // The question button becomes usable only once a question is stored.
                questionDay.setInteractive(true);
            }

            @Override
            public void onFailure(MessageStream stream, Request request, RequestError error)
            {
                MenuScreen.this.onRequestTimeout();
            }
        });
    }

    public void onRequestTimeout()
    {
        // Only a processing overlay on top is removed, so any other overlay stays beneath the new
        // error.
        if(isPresentingModalScreen() && (modalScreen() instanceof ProcessingOverlay))
            popModalScreen();

        Logger.activity(TAG, "Failed to Retrieve Question");
        presentModalScreen(new ErrorOverlay(getGame(), "error", "Error", "Unable to retrieve available games from the server. Please try again later."){
            @Override
            public void onDismiss()
            {
                // Dismissing this error pops the whole game off the suite, not just this screen.
                MenuScreen.this.getGame().getSuite().popGame();
                super.onDismiss();
            }
        });
    }

    public void setWinner(TPMPlayer winner)
    {
        this.winner = winner;

        // The winner button is interactive only while a non-null winner is held.
        todayWinner.setInteractive(winner != null);
    }

    protected void requestWinner()
    {
        request(SalonMessageMap.WINNER_REQUEST.getRequest(), new ResponseHandler(this)
        {
            @Override
            public void onSuccess(MessageStream stream, Request request, Response response)
            {
                MenuScreen.this.setWinner(((TodaysWinnerResponse)response).getWinner());
            }

            @Override
            public void onFailure(MessageStream stream, Request request, RequestError error)
            {
                // a missing winner is not reported to the player
            }
        });
    }

    public void onQuestionDayClicked(View sender)
    {
        Logger.activity(TAG, "Tapped Question of the Day");
        showQuestionScreen();
    }

    public void showQuestionScreen()
    {
        if(question != null)
        {
            // Each case checks the runtime class before casting. If the question has the wrong
            // class for its type, nothing is pushed and no error is shown. Unknown types and a
            // null question show the no-questions overlay.
            switch(question.getType())
            {
                case FREETEXT:
                    game.pushScreen(new FreetextScreen(getGame(), question, this, getStream()));
                    break;
                case NUMERIC:
                    // Numeric questions reuse the free-text screen.
                    if(question instanceof NumericQuestion)
                        game.pushScreen(new FreetextScreen(getGame(), (NumericQuestion) question, this, getStream()));
                    break;
                case SINGLE_CHOICE:
                // Single-choice questions share the text MCQ screen, and MCQScreen shows the
                // single-choice hint when the cap is one.
                case MCQTEXT:
                    if(question instanceof MultipleChoiceQuestion)
                        game.pushScreen(new MCQTextScreen(getGame(), (MultipleChoiceQuestion<TextChoice>) question, this, getStream()));
                    break;
                case FREETEXT_VISUAL:
                    if(question instanceof VisualQuestion)
                        game.pushScreen(new FreetextVisualScreen(getGame(), (VisualQuestion) question, this, getStream()));
                    break;
                case NUMERIC_VISUAL:
                    if(question instanceof VisualNumericQuestion)
                        game.pushScreen(new FreetextVisualScreen(getGame(), (VisualNumericQuestion) question, this, getStream()));
                    break;
                case MCQ_VISUAL:
                    if(question instanceof MultipleChoiceQuestion)
                        game.pushScreen(new MCQVisualScreen(getGame(), (MultipleChoiceQuestion<ImageChoice>) question, this, getStream()));
                    break;
                case MCQTEXT_VISUAL:
                    if(question instanceof VisualMultipleChoiceQuestion)
                        game.pushScreen(new MCQTextVisualScreen(getGame(), (VisualMultipleChoiceQuestion<TextChoice>) question, this, getStream()));
                    break;
                case MCQTEXT_MEDIA:
                    if(question instanceof VisualMultipleChoiceQuestion)
                        game.pushScreen(new MCQTextMediaScreen(getGame(), (VisualMultipleChoiceQuestion<TextChoice>) question, this, getStream()));
                    break;
                default:
                    noQuestionsAvailable();
                    break;
            }
        }
        else
            noQuestionsAvailable();
    }

    public void onTodayWinnerClicked(View sender)
    {
        Logger.activity(TAG, "Tapped Today's Winner");
        // Passes the stored winner, which stays null until the winner request succeeds.
        game.pushScreen(new WinnerScreen(getGame(), winner));
    }

    public void onMessageBoardClicked(View sender)
    {
        Logger.activity(TAG, "Tapped Message Board");

        // The overlay is shown before the thread list is requested. This method does not push the
        // forum screen itself; it hands this menu to requestThreadList.
        presentModalScreen(new ProcessingOverlay(getGame(), "processing", null, false, false));
        ForumScreen screen = new ForumScreen(getGame(), getStream());
        screen.requestThreadList(this);
    }

    public void onHomeClicked(View sender)
    {
        Logger.activity(TAG, "Tapped Home Button");
        game.popScreen();
    }
}
