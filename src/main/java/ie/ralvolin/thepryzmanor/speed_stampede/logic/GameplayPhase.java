/*
 * Tracks the guessing step: it holds the stamps still in play and forwards guess results, stamp
 * removals, progress and powerup activations to listeners registered on its two publishers.
 * Correct guesses and explicit removals take the stamp out of the list, while decoy and distractor
 * guesses leave it in place. setStamps must be called before either removal path runs.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.logic;

import ie.ralvolin.game.core.utilities.Publisher;
import ie.ralvolin.thepryzmanor.core.model.Powerup;
import ie.ralvolin.thepryzmanor.speed_stampede.model.AllYouCanEat;
import ie.ralvolin.thepryzmanor.speed_stampede.model.Descriptor;
import ie.ralvolin.thepryzmanor.speed_stampede.model.NightVision;

import java.util.List;

public class GameplayPhase extends Phase
{
    public interface GameplayListener
    {
        void onCorrectGuess(GameplayPhase phase, SpeedStampedePlayer correctGuesser,
                            SpeedStampedePlayer artist,
                            Descriptor guessedDescriptor, int stampID, int correctGuesses);
        void onDecoyGuessed(GameplayPhase phase, SpeedStampedePlayer decoyGuesser,
                            SpeedStampedePlayer decoyOwner,
                            Descriptor decoyDescriptor, int stampID, int decoyGuesses);
        void onDistractorGuessed(GameplayPhase phase, SpeedStampedePlayer distractorGuesser,
                                 Descriptor guessedDescriptor, int stampID);
        void onStampRemoved(GameplayPhase phase, int stampID);
        void onProgressUpdated(GameplayPhase phase, List<SpeedStampedePlayer> player);
    }

    public interface PowerupListener
    {
        void onAllYouCanEatActivated(GameplayPhase phase, AllYouCanEat powerup,
                                     SpeedStampedePlayer player);
        void onNightVisionActivated(GameplayPhase phase, NightVision powerup,
                                    SpeedStampedePlayer player);
    }

    /**
     * Default for stampedeTime, used until setStampedeTime replaces it.
     */
    protected static final int STAMPEDE_OVERLAY_TIME = 5;
    private List<Integer> stamps;
    /**
     * Held here rather than in Phase, so the start time this class sets and returns is separate
     * from the one Phase.getRemainingTime reads.
     */
    private long startTime;
    private float stampedeTime = STAMPEDE_OVERLAY_TIME;
    private Publisher<GameplayListener> gameplayPublisher;
    private Publisher<PowerupListener> powerupPublisher;

    public GameplayPhase(List<SpeedStampedePlayer> players)
    {
        super(players);
        gameplayPublisher = new Publisher<>();
        powerupPublisher = new Publisher<>();
    }

    public void onCorrectGuess(SpeedStampedePlayer correctGuesser, SpeedStampedePlayer artist,
                               Descriptor guessedDescriptor, int guessedStampID, int correctGuesses)
    {
        // Listeners are notified before the stamp is removed, so during the callbacks getStamps
        // still contains the guessed stamp.
        for (GameplayListener listener : gameplayPublisher.getListeners())
        {
            listener.onCorrectGuess(this, correctGuesser, artist, guessedDescriptor, guessedStampID,
                                    correctGuesses);
        }

        // The Integer cast selects List.remove(Object), so the value is removed rather than an
        // index: for stamps [7, 3] and ID 3 the 3 is removed, whereas remove(3) as an index would
        // throw.
        stamps.remove((Integer) guessedStampID);
    }

    public void onDecoyGuessed(SpeedStampedePlayer guesser, SpeedStampedePlayer decoyOwner,
                               Descriptor guessedDescriptor, int guessedStampID, int decoyGuesses)
    {
        for (GameplayListener listener : gameplayPublisher.getListeners())
        {
            listener.onDecoyGuessed(this, guesser, decoyOwner, guessedDescriptor, guessedStampID,
                                    decoyGuesses);
        }
    }

    public void onDistractorGuessed(SpeedStampedePlayer guesser, Descriptor guessedDescriptor,
                                    int stampID)
    {
        for (GameplayListener listener : gameplayPublisher.getListeners())
        {
            listener.onDistractorGuessed(this, guesser, guessedDescriptor, stampID);
        }
    }

    protected void onStampRemoved(int stampID)
    {
        // Unlike onCorrectGuess, removal comes first, so listeners already see the list without
        // the stamp; an ID not in the list leaves it unchanged and listeners are still told.
        stamps.remove((Integer) stampID);
        for (GameplayListener listener : gameplayPublisher.getListeners())
        {
            listener.onStampRemoved(this, stampID);
        }
    }

    /**
     * Package-private, so only code in this package can report progress.
     */
    void onProgressUpdated(List<SpeedStampedePlayer> players)
    {
        for (GameplayListener listener : gameplayPublisher.getListeners())
        {
            listener.onProgressUpdated(this, players);
        }
    }

    public List<Integer> getStamps()
    {
        return stamps;
    }

    public void setStamps(List<Integer> stamps)
    {
        this.stamps = stamps;
    }

    public float getStampedeTime()
    {
        return stampedeTime;
    }

    public void setStampedeTime(float stampedeTime)
    {
        this.stampedeTime = stampedeTime;
    }

    public Publisher<GameplayListener> getGameplayPublisher()
    {
        return gameplayPublisher;
    }


    public Publisher<PowerupListener> getPowerupPublisher()
    {
        return powerupPublisher;
    }

    @Override
    public long getStartTime()
    {
        return startTime;
    }

    @Override
    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    @Override
    public void onPowerupActivated(Powerup powerup, SpeedStampedePlayer player)
    {
        // Runs for any player, local or not; the base call marks the powerup as used only when the
        // player is local.
        super.onPowerupActivated(powerup, player);

        int size = powerupPublisher.getListenerCount();
        for (int i = 0; i < size; i++)
        {
            // Each listener gets the callback matching the powerup type; a powerup of any other
            // type reaches no listener.
            if (powerup instanceof AllYouCanEat)
                powerupPublisher.getListener(i).onAllYouCanEatActivated(this,
                        (AllYouCanEat) powerup, player);
            else if (powerup instanceof NightVision)
                powerupPublisher.getListener(i).onNightVisionActivated(this,
                        (NightVision) powerup, player);
        }
    }
}
