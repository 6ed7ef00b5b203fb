/*
 * Runs the clue-giver's side of a round. After layout it sorts the round's clues into high, medium
 * and low cost trays, fills the hint menu, and makes each clue card draggable onto the tube. A
 * clue sent by tap or by a drop inside the tube goes out on the stream, is recorded in
 * playedClues, has its cost spent in time, is copied into the sent-clues strip and is animated
 * into the target view. Hints are tagged with the incorrect guess currently shown. The
 * showingSentClues and showingHintList flags are read by onBackPressed, which closes an open panel
 * before leaving the screen.
 */
package ie.ralvolin.thepryzmanor.nd.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.audio.Sound;
import ie.ralvolin.game.component.WaitComponent;
import ie.ralvolin.game.core.input.controller.DragDropController;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.gamescreen.GameScreen;
import ie.ralvolin.game.graphics.animation.Animation;
import ie.ralvolin.game.graphics.animation.MoveAnimation;
import ie.ralvolin.game.graphics.animation.TranslateAnimation;
import ie.ralvolin.game.graphics.animation.curves.QuadraticCurve;
import ie.ralvolin.game.graphics.geometry.Vector2;
import ie.ralvolin.game.graphics.layout.Layout;
import ie.ralvolin.game.graphics.layout.LayoutManager;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.LinearLayout;
import ie.ralvolin.game.graphics.view.ScrollView;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.graphics.view.modifier.HorizontalLayoutModifier;
import ie.ralvolin.game.graphics.view.modifier.HorizontalWrapModifier;
import ie.ralvolin.game.graphics.view.modifier.VerticalWrapModifier;
import ie.ralvolin.game.graphics.view.touch.DragRecognizer;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ConfirmationOverlay;
import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;
import ie.ralvolin.thepryzmanor.nd.NameDropper;
import ie.ralvolin.thepryzmanor.nd.gamescreen.overlay.FirstGamePopup;
import ie.ralvolin.thepryzmanor.nd.gamescreen.overlay.GetReadyOverlay;
import ie.ralvolin.thepryzmanor.nd.message.gameplay.Clue;
import ie.ralvolin.thepryzmanor.nd.message.gameplay.Hint;
import ie.ralvolin.thepryzmanor.nd.message.gameplay.IncorrectGuess;
import ie.ralvolin.thepryzmanor.nd.message.gameplay.Skip;
import ie.ralvolin.thepryzmanor.nd.message.setup.AvailablePlaymodes;
import ie.ralvolin.thepryzmanor.nd.message.setup.ClueGiverPackage;
import ie.ralvolin.thepryzmanor.nd.model.Role;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GiverScreen extends BasePlayScreen implements Animation.Listener, DragDropController.Listener
{
    public static final String TAG = "ND Giver Screen";
    /**
     * Y positions and durations used by hintAnimation when onHintListClicked opens or closes the
     * hint menu.
     */
    public static final float HINT_MENU_REVEAL = 600.0f;
    public static final float HINT_MENU_REVEAL_DURATION = 0.25f;
    public static final float HINT_MENU_HIDE = -253.0f;
    public static final float HINT_MENU_HIDE_DURATION = 0.25f;
    protected View target;
    protected Label bloonCount;
    protected ScrollView clueViews;
    protected View highValueTray;
    protected View mediumValueTray;
    protected View lowValueTray;
    protected Label topic;
    protected View seeSentClues;
    protected ScrollView sentClues;
    protected ScrollView hintList;
    protected Label guesserName;
    protected Label visibleGuess;
    protected View visibleGuessPrevious;
    protected View visibleGuessNext;
    /**
     * Index into incorrectGuesses of the guess shown in visibleGuess; it is only meaningful once
     * at least one guess has arrived.
     */
    protected int visibleGuessIndex;
    protected View tube;
    protected View hintsMenuOverlay;
    protected View hintsMenuShade;
    protected boolean showingHintList;
    protected boolean showingSentClues;
    protected ClueGiverPackage roundData;
    /**
     * Slides the hint menu container; its target and x are set in onLayoutConstructed, so only its
     * y and duration change on each toggle.
     */
    protected MoveAnimation hintAnimation;
    /**
     * Card position recorded in onDragStart and read back in onViewReleasedOutsideDropTarget to
     * return the card.
     */
    private Vector2 cardPosition;

    public GiverScreen(Game game, ClueGiverPackage roundData, MessageStream stream)
    {
        super(game, roundData.getTime(), roundData.getPowerups(), "clue-giver", stream);
        this.roundData = roundData;

        // Created with a null target because the view it moves exists only after the layout is
        // built.
        hintAnimation = new MoveAnimation(this, null, 0.0f, HINT_MENU_REVEAL);
    }

    /**
     * Fills the built layout with the round's data and times how long that takes. Clue trays are
     * laid out before the rest of the screen.
     */
    @Override
    public void onLayoutConstructed(LayoutManager layoutManager, Layout layout)
    {
        super.onLayoutConstructed(layoutManager, layout);
        long start = System.nanoTime();

        LayoutManager lm = getLayoutManager();
        layoutClueTrays();

        topic.setText(roundData.getArticle());
        bloonCount.setText(String.valueOf(roundData.getReward()));
        guesserName.setText(roundData.getPartner().getUsername() + "'s guesses");
        // Both guess arrows start disabled; setVisibleGuess enables them once guesses exist.
        visibleGuessNext.setInteractive(false);
        visibleGuessPrevious.setInteractive(false);
        clueViews.scrollToLeft(false);
        showingSentClues = false;

        LinearLayout hints = (LinearLayout)hintList.getViewById("hints");
        for(Hint h : roundData.getHints())
        {
            // Each hint card's identifier is the hint ID as text, which getHintByID parses back
            // when the card is tapped.
            View cardView = generateCardView(templateHintCard, hints, h.getText(), String.valueOf(h.getID()));
            cardView.marginTop = 20.0f;
        }

        hintList.layout();
        hintList.scrollToTop(false);
        View hintMenu = lm.getViewById("hint-menu-container");
        hintAnimation.setTarget(hintMenu);
        // The menu's current x is kept, so toggling only moves it vertically.
        hintAnimation.setX(hintMenu.x);
        showingHintList = false;

        Logger.info(TAG, "Dynamic screen content loaded in " + (System.nanoTime() - start) / (float)1e6 + "ms.");
        getAvatar().setPlayer(roundData.getPartner());
        lm.getSceneRoot().layout();
    }

    /**
     * Splits clues by cost into three trays, then shrinks a tray's cards when its widest row is
     * wider than the available width.
     */
    protected void layoutClueTrays()
    {
        List<View> trays = Arrays.asList(highValueTray, mediumValueTray, lowValueTray);
        List<List<Clue>> trayClues = new ArrayList<>();
        for(int i = 0; i < trays.size(); ++i)
            trayClues.add(new ArrayList<Clue>());

        // Finds the highest cost (top) and the second-highest distinct cost (nextTop). For costs
        // 5, 3, 1, 3 the walk gives top 5 and nextTop 3.
        int top = 0;
        int nextTop = 0;
        int bottom = Integer.MAX_VALUE;

        for(Clue c : roundData.getClues())
        {
            int v = c.getCost();
            if(v > top)
            {
                nextTop = top;
                top = v;
            }
            else if(v > nextTop && v < top)
                nextTop = v;

            if(v < bottom)
                bottom = v;
        }

        // Costs above nextTop go to the high tray, costs equal to it to the medium tray, and the
        // rest to the low tray. With 5, 3, 1, 3 that gives [5], [3, 3], [1]. With 5, 4, 3, 1 both
        // 3 and 1 land in the low tray. If every clue has the same positive cost, nextTop stays 0
        // and all of them go to the high tray.
        for(Clue c : roundData.getClues())
            trayClues.get(c.getCost() > nextTop ? 0 : c.getCost() == nextTop ? 1 : 2).add(c);

        for(int trayIndex = 0; trayIndex < trays.size(); ++trayIndex)
        {
            View tray = trays.get(trayIndex);
            List<LinearLayout> rows = tray.getViewById("tray").getViewsByType(LinearLayout.class);
            layoutClueRows(rows, trayClues.get(trayIndex));
            tray.layout();
            // The first row's laid-out width is the width limit, so each tray needs at least one
            // LinearLayout row.
            float maxWidth = rows.get(0).width;
            float maxCurrentWidth = 0.0f;

            for(View row : rows)
            {
                float currentWidth = 0.0f;
                for(View card : row.getChildren())
                    currentWidth += card.getTotalWidth();

                if(currentWidth > maxCurrentWidth)
                    maxCurrentWidth = currentWidth;
            }

            if(maxCurrentWidth > maxWidth)
            {
                // Example: a 300-wide tray whose widest row totals 400 gives a factor of 0.75 for
                // every card in that tray.
                float factor = maxWidth / maxCurrentWidth;
                resizeClueCards(tray, factor);
            }
        }

        clueViews.layout();

        // Runs after the full clueViews layout pass, so that pass still uses the modifier to place
        // the rows; later layouts of these rows run without it.
        for(int trayIndex = 0; trayIndex < trays.size(); ++trayIndex)
            for(LinearLayout row : trays.get(trayIndex).getViewById("tray").getViewsByType(LinearLayout.class))
                row.removeModifier(HorizontalLayoutModifier.class);
    }

    /**
     * Spreads clues across the rows so their total text lengths stay close, then creates a
     * draggable card for each one. The clues list is sorted in place.
     */
    protected void layoutClueRows(List<LinearLayout> rows, List<Clue> clues)
    {
        List<List<Clue>> clueRowLists = new ArrayList<>();
        for(int row = 0; row < rows.size(); ++row)
            clueRowLists.add(new ArrayList<Clue>());

        int[] rowLengths = new int[rows.size()];
        // Sorts by text length, longest first, so the greedy step below places the large clues
        // first.
        Collections.sort(clues, new Comparator<Clue>() {
            @Override
            public int compare(Clue clue, Clue clue2)
            {
                return clue2.getText().length() - clue.getText().length();
            }
        });

        // Greedily add clues to the row of least length
        for(Clue c : clues)
        {
            // Ties go to the lowest row index. Lengths 10, 8, 5, 4 across two rows fill row 0 with
            // 10 and 4 (total 14) and row 1 with 8 and 5 (total 13).
            int smallest = 0;
            int currentLeast = Integer.MAX_VALUE;
            for(int i = 0; i < rows.size(); ++i)
            {
                if(rowLengths[i] < currentLeast)
                {
                    currentLeast = rowLengths[i];
                    smallest = i;
                }
            }
            clueRowLists.get(smallest).add(c);
            rowLengths[smallest] += c.getText().length();
        }

        // Shuffling the row lists, and each row below, keeps the longest clues from always
        // appearing first or in the same place.
        Collections.shuffle(clueRowLists);

        // Generate the card views for each clue, at random
        for(int i = 0; i < rows.size(); ++i)
        {
            List<Clue> clueRow = clueRowLists.get(i);
            Collections.shuffle(clueRow);
            for(Clue c : clueRow)
            {
                // The card identifier is the clue ID as text; onClueClicked resolves it through
                // getClueByID.
                View cardView = generateCardView(templateClueCard, rows.get(i), c.getText(), String.valueOf(c.getID()));
                DragRecognizer recognizer = new DragRecognizer(cardView);
                DragDropController controller = new DragDropController(recognizer, cardView);
                // The tube is the only drop target, and this screen receives the drag callbacks.
                controller.getDropTargets().add(tube);
                controller.getPublisher().registerListener(this);
                cardView.addRecognizer(recognizer);
            }
        }
    }

    /**
     * Applies the per-tray resize to all three trays with the same factor.
     */
    protected void resizeClueCards(float factor)
    {
        for(View tray : Arrays.asList(highValueTray, mediumValueTray, lowValueTray))
            resizeClueCards(tray, factor);
    }

    protected void resizeClueCards(View tray, float factor)
    {
        for(View view : tray.getViewById("tray").getViewsByType(LinearLayout.class))
        {
            for(View card : view.getChildren())
                scaleView(card, factor);

            // Each row is marked for layout so the single tray.layout() below re-flows the scaled
            // cards.
            view.setNeedsLayout();
        }
        tray.layout();
    }

    /**
     * Scales a view and its whole subtree. A dimension governed by a wrap modifier is left alone,
     * and only fixed dimensions are multiplied: a fixed 120 by 40 card at factor 0.75 becomes 90
     * by 30.
     */
    protected void scaleView(View view, float factor)
    {
        if(!view.hasModifier(HorizontalWrapModifier.class))
            view.setWidth(view.width * factor);

        if(!view.hasModifier(VerticalWrapModifier.class))
            view.setHeight(view.height * factor);

        view.setNeedsLayout();

        List<View> subviews = view.getChildren();
        for(View v : subviews)
            scaleView(v, factor);
    }

    /**
     * Returns null when the identifier is not a decimal integer; a null identifier makes
     * Integer.parseInt throw NumberFormatException, so it also yields null.
     */
    protected Clue getClueByID(String identifier)
    {
        Clue result = null;
        try
        {
            result = getClueByID(Integer.parseInt(identifier));
        }
        catch(NumberFormatException e)
        {
            return null; // Swallow, return null
        }
        return result;
    }

    /**
     * Linear search through the round's clues; the first clue with a matching ID wins.
     */
    protected Clue getClueByID(int id)
    {
        List<Clue> clues = roundData.getClues();
        for(int i = 0; i < clues.size(); ++i)
        {
            Clue c = clues.get(i);
            if(c.getID() == id)
                return c;
        }
        return null;
    }

    /**
     * Same parsing rule as the clue lookup: a non-numeric or null identifier yields null.
     */
    protected Hint getHintByID(String identifier)
    {
        Hint result = null;
        try
        {
            result = getHintByID(Integer.parseInt(identifier));
        }
        catch(NumberFormatException e)
        {
            return null; // Swallow, return null
        }
        return result;
    }

    protected Hint getHintByID(int id)
    {
        List<Hint> hints = roundData.getHints();
        for(int i = 0; i < hints.size(); ++i)
        {
            Hint c = hints.get(i);
            if(c.getID() == id)
                return c;
        }
        return null;
    }

    /**
     * Rebuilds the screen from playedClues: each played clue is added to the sent-clues strip
     * again, and its tray card is hidden.
     */
    protected void resumeGameState()
    {
        // The map is keyed by the same ID text that the tray cards carry as their identifier.
        if(playedClues.size() > 0)
        {
            // Make a map of (ID, Clue) of played clues
            Map<String, Clue> clueCardIdentifiers = new TreeMap<>();
            for(Clue c : playedClues)
            {
                clueCardIdentifiers.put(String.valueOf(c.getID()), c);
                addSentClue(c);
            }

            List<View> trays = Arrays.asList(highValueTray, mediumValueTray, lowValueTray);
            for(View tray : trays)
            {
                List<LinearLayout> rows = tray.getViewById("tray").getViewsByType(LinearLayout.class);
                for(LinearLayout row : rows)
                {
                    List<View> rowCards = row.getChildren();
                    for(View rowCard : rowCards)
                    {
                        // Removing the entry means each played clue hides at most one card.
                        Clue played = clueCardIdentifiers.remove(rowCard.identifier);
                        if(played != null)
                            rowCard.setVisible(false);

                        // Stops scanning once every played clue has been matched. If some clue has
                        // no card, the loops simply run to the end.
                        if(clueCardIdentifiers.size() == 0)
                            return;
                    }
                }
            }
        }
    }

    /**
     * Reached by tapping a card and by dropping one inside the tube. The playedClues check stops
     * the same clue from being sent twice.
     */
    public void onClueClicked(View sender)
    {
        Clue c = getClueByID(sender.identifier);
        if(c == null || playedClues.contains(c))
            return;

        Logger.activity(TAG, "Sent Clue");

        // Send the clue, and show feedback
        send(c);
        playedClues.add(c);
        // The clue's cost is charged against the round time through spendTime.
        spendTime(c.getCost());
        addSentClue(c);

        sender.setInteractive(false);
        // Moves the card itself into the target view; animateCard detaches it when the animation
        // ends, so it leaves its tray.
        animateCard(sender, target);
        seeSentClues.setVisible(true);
    }

    public void onHintClicked(View sender)
    {
        Hint h = getHintByID(sender.identifier);
        if(h == null)
            return;

        Logger.activity(TAG, "Sent Hint");

        // Sends a copy so the hint held in roundData is not altered when a guess ID is attached.
        Hint playedHint = new Hint(h);
        // Ties the hint to the guess currently shown, not always the newest one. When no guesses
        // exist, the hint carries no guess ID.
        if(incorrectGuesses.size() > 0)
            playedHint.setGuessID(incorrectGuesses.get(visibleGuessIndex).getId());

        send(playedHint);
        playedHints.add(playedHint);

        View target = getLayoutManager().getViewById("hint-animation-target");
        // A fresh non-interactive copy of the card is animated, so the original stays in the hint
        // list and can be tapped again.
        animateCard(generateCardView(templateHintCard, sender, h.getText(), sender.identifier)
                .setInteractive(false), target);
    }

    public void onSkipClicked(View sender)
    {
        Logger.activity(TAG, "Skipped Topic");

        // Kept as a local so the anonymous overlay can call the screen's send method.
        GiverScreen me = this;
        ConfirmationOverlay overlay = new ConfirmationOverlay(getGame(), "skip-confirm")
        {
            @Override
            public void onConfirm()
            {
                // Runs only after the player confirms; the skip is sent, then the overlay is
                // popped.
                Sound.Play(getAssetContext(), "SkipTopic");
                me.send(new Skip());
                popModalScreen();
            }
        };

        presentModalScreen(overlay);
    }

    public void onReportClicked(View sender)
    {
        Logger.activity(TAG, "Tapped Report");

        GiverScreen me = this;
        ConfirmationOverlay overlay = new ConfirmationOverlay(getGame(), "flag")
        {
            @Override
            public void onConfirm()
            {
                // After confirming, the overlay is popped and the screen's own back handling runs,
                // which closes an open panel first or else leaves the screen.
                popModalScreen();
                me.onBackPressed();
            }
        };

        presentModalScreen(overlay);
    }

    /**
     * Reparents the view into target and flies it to the target's inner centre; when the animation
     * ends the card is removed and the tube sound plays.
     */
    protected void animateCard(View view, View target)
    {
        target.addChild(view, true);
        CardSendAnimation animation = new CardSendAnimation(this, view, new Vector2(target.getInnerWidth() / 2.0f, target.getInnerHeight() / 2.0f));

        animation.addListener(new Animation.Listener()
        {
            @Override
            public void animationDidBegin(Animation animation)
            {
            }

            @Override
            public void animationDidEnd(Animation animation)
            {
                // The listener reads the card from the animation, so each call detaches its own
                // card.
                View card = ((CardSendAnimation)animation).getCard();
                card.getParent().removeChild(card);
                Sound.Play(GiverScreen.this.getAssetContext(), "TubeClueInject");
            }
        });

        animation.start();
    }

    /**
     * Puts a non-interactive copy of the clue into the sent-clues row with the fewest cards, then
     * scrolls that strip back to the left.
     */
    protected void addSentClue(Clue c)
    {
        List<View> rows = sentClues.getViewById("clue-rows").getChildren();
        int shortestRow = 0;
        // Needs at least one row. Ties go to the lowest index: child counts 3, 2, 2 pick row 1.
        int shortestRowSize = rows.get(shortestRow).getChildren().size();
        for(int i = 1; i < rows.size(); ++i)
        {
            int size = rows.get(i).getChildren().size();
            if(size < shortestRowSize)
            {
                shortestRow = i;
                shortestRowSize = size;
            }
        }

        // The copy has a null identifier, so it never resolves to a clue.
        generateCardView(templateClueCard, rows.get(shortestRow), c.getText(), null)
                .setInteractive(false)
                .setNeedsLayout();

        sentClues.layout();
        sentClues.scrollToLeft(true);
    }

    public void onHighTabClicked(View sender)
    {
        highValueTray.setVisible(true);
        mediumValueTray.setVisible(false);
        lowValueTray.setVisible(false);
    }

    public void onMediumTabClicked(View sender)
    {
        mediumValueTray.setVisible(true);
        highValueTray.setVisible(false);
        lowValueTray.setVisible(false);
    }

    public void onLowTabClicked(View sender)
    {
        lowValueTray.setVisible(true);
        mediumValueTray.setVisible(false);
        highValueTray.setVisible(false);
    }

    /**
     * Toggles the sent-clues panel by scrolling clueViews fully right to show it or left to hide
     * it.
     */
    public void onSlideClicked(View sender)
    {
        showingSentClues = !showingSentClues;
        if(showingSentClues)
            clueViews.scrollToRight(true);
        else
            clueViews.scrollToLeft(true, 0.75f);
    }

    /**
     * Toggles the hint menu: the slide, the close button, the list, and the overlay and shade all
     * follow showingHintList.
     */
    public void onHintListClicked(View sender)
    {
        showingHintList = !showingHintList;
        if(showingHintList)
            Logger.activity(TAG, "Opened Hint List");
        else
            Logger.activity(TAG, "Closed Hint List");

        hintAnimation.setDuration(showingHintList ? HINT_MENU_REVEAL_DURATION : HINT_MENU_HIDE_DURATION);
        // 600 is used when opening and -253 when closing; both durations are 0.25.
        hintAnimation.setY(showingHintList ? HINT_MENU_REVEAL : HINT_MENU_HIDE);
        hintAnimation.start();

        getLayoutManager().getViewById("closeHints").setVisible(showingHintList);

        hintList.setVisible(showingHintList);
        hintList.scrollToTop(false);
        hintList.setInteractive(showingHintList);

        hintsMenuOverlay.setVisible(showingHintList);
        hintsMenuShade.setVisible(showingHintList);
    }

    /**
     * Out-of-range indexes are ignored, which covers an empty guess list. The arrows are enabled
     * only where another guess exists: with 3 guesses, index 0 enables only next, and index 1
     * enables both.
     */
    protected void setVisibleGuess(int index)
    {
        int numGuesses = incorrectGuesses.size();
        if(index < 0 || index >= numGuesses)
            return;

        visibleGuess.setText(incorrectGuesses.get(index).getText());
        visibleGuessNext.setInteractive(index < numGuesses - 1);
        visibleGuessPrevious.setInteractive(index > 0);
    }

    public void onPreviousGuessClicked(View sender)
    {
        Logger.activity(TAG, "Cycled Through Previous Guesses");

        // The index is changed before the call, so the label and the arrows follow the new index.
        if(visibleGuessIndex > 0)
            setVisibleGuess(--visibleGuessIndex);
    }

    public void onNextGuessClicked(View sender)
    {
        Logger.activity(TAG, "Cycled Through Previous Guesses");

        if(visibleGuessIndex < incorrectGuesses.size() - 1)
            setVisibleGuess(++visibleGuessIndex);
    }

    /**
     * The base handler runs first, then the view jumps to the last entry of incorrectGuesses and
     * plays the eject sound.
     */
    @Override
    public void onIncorrectGuess(MessageStream stream, IncorrectGuess message)
    {
        super.onIncorrectGuess(stream, message);

        Logger.activity(TAG, "Partner Guessed Incorrectly");

        visibleGuessIndex = incorrectGuesses.size() - 1;
        setVisibleGuess(visibleGuessIndex);
        Sound.Play(getAssetContext(),"TubeClueEject");
    }

    /**
     * Back closes the sent-clues panel first, then the hint list, and only then falls through to
     * the base behaviour. A null sender is passed because neither toggle reads it.
     */
    @Override
    public void onBackPressed()
    {
        Logger.activity(TAG, "Tapped Back Button");

        if(showingSentClues)
            onSlideClicked(null);
        else if(showingHintList)
            onHintListClicked(null);
        else
            super.onBackPressed();
    }

    //region BasePlayScreen Overrides

    @Override
    protected Role getRole()
    {
        return Role.GIVER;
    }

    @Override
    protected TPMPlayer getPartner()
    {
        return roundData.getPartner();
    }

    @Override
    protected void showGetReadyMessage()
    {
        presentModalScreen(new GetReadyOverlay(getGame(), roundData.getArticle()));
    }

    /**
     * Only on the player's first game: shows the first giver popup and clears the first-game flag.
     */
    @Override
    protected void startRound()
    {
        NameDropper game = ((NameDropper)getGame());
        if(game.getAvailablePlayModes().isFirstGame())
        {
            FirstGamePopup popup = new FirstGamePopup(getGame(), FirstGamePopup.Type.GIVER_0)
            {
                @Override
                public void onBackPressed()
                {
                    // When that popup is dismissed with back, a WaitComponent with 15.0f starts,
                    // and its trigger presents the second giver popup.
                    WaitComponent component = new WaitComponent(GiverScreen.this, 15.0f)
                    {
                        @Override
                        public void trigger()
                        {
                            GiverScreen.this.presentModalScreen(new FirstGamePopup(getGame(), FirstGamePopup.Type.GIVER_15));
                        }
                    };
                    component.start();

                    super.onBackPressed();
                }
            };

            presentModalScreen(popup);
            // The flag is cleared right after the popup is presented and the updated playmodes are
            // handed back to the game.
            AvailablePlaymodes pm = game.getAvailablePlayModes();
            pm.setFirstGame(false);
            game.setAvailablePlayModes(pm);
        }
    }

    //endregion

    //region DragDropController.Listener

    @Override
    public void onDragStart(DragDropController controller, View card)
    {
        // Records the start position before any movement, for the return animation.
        cardPosition = new Vector2(card.x, card.y);
    }

    @Override
    public void onViewDraggedOntoDropTarget(DragDropController controller, View card, View target1)
    {

    }

    @Override
    public void onViewDraggedAwayFromDropTarget(DragDropController controller, View card, View target1)
    {

    }

    @Override
    public void onViewReleasedInsideDropTarget(DragDropController controller, View card, View target1)
    {
        // A drop inside the tube sends the clue exactly as a tap would.
        onClueClicked(card);
    }

    @Override
    public void onViewReleasedOutsideDropTarget(DragDropController controller, final View card)
    {
        // Returns the card over 0.5 by translating its local transform by the offset back to the
        // recorded start.
        TranslateAnimation animation = new TranslateAnimation(card.localTransform, this, 0.5f);
        animation.setTranslation(cardPosition.x - card.x, cardPosition.y - card.y);
        animation.addListener(new Animation.Listener()
        {
            @Override
            public void animationDidBegin(Animation animation)
            {

            }

            @Override
            public void animationDidEnd(Animation animation)
            {
                // The position is written into x and y and the transform is reset, so the offset
                // is not applied twice.
                card.x = cardPosition.x;
                card.y = cardPosition.y;
                card.localTransform.reset();
            }
        });
        animation.start();
    }

    //endregion

    private static class CardSendAnimation extends Animation
    {
        /**
         * Card being flown, with the start captured when the animation starts and the end given by
         * the caller.
         */
        private View card;
        private Vector2 startPoint;
        private Vector2 endPoint;

        public CardSendAnimation(GameScreen screen, View card, Vector2 endPoint)
        {
            super(screen, new QuadraticCurve(), 0.75f);
            this.card = card;
            this.endPoint = endPoint;
        }

        @Override
        public void start()
        {
            super.start();
            // The start point is read when the animation starts, not when it is built, so it is
            // the card's position at that moment.
            this.startPoint = new Vector2(card.x, card.y);
        }

        @Override
        protected boolean animate(double delta, double progress)
        {
            this.card.x = (float)this.getCurve().easeIn(progress, this.startPoint.x, this.endPoint.x);
            // y uses twice the progress, so the card moves vertically faster than horizontally; at
            // progress 0.5 the y input is already 1.0.
            this.card.y = (float)this.getCurve().easeIn(progress * 2.0, this.startPoint.y, this.endPoint.y);
            return true;
        }

        @Override
        public void finish()
        {
            super.finish();
            // Plays the tube sound from the owning screen's assets when the animation finishes.
            Sound.Play(((GameScreen)this.getManager()).getAssetContext(),"TubeClueInject");
        }

        public View getCard()
        {
            return card;
        }
    }
}
