/*
 * Holds the rules of a match: the gameplay time, the stamps in play, point bounds and decay
 * values, a stampede time, selectable powerups and guess verifiers keyed by descriptor. Values
 * come either from the full constructor or from a parcel. Only the parcel path supplies verifiers,
 * so guess can resolve a descriptor only after deserialize. The stamp order is shuffled on decode.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.message.setup;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.core.model.SelectablePowerup;
import ie.ralvolin.thepryzmanor.speed_stampede.message.SpeedStampedeMessageMap;
import ie.ralvolin.thepryzmanor.speed_stampede.model.LocalGuessVerifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameSettings extends Message {
    protected int gameplayTime;
    protected List<Integer> stamps;
    /**
     * Filled only by deserialize; it stays empty for instances built with the argument
     * constructor.
     */
    protected List<LocalGuessVerifier> verifiers = new ArrayList<>();
    private List<SelectablePowerup> powerups = new ArrayList<>();

    protected int minPoints;
    protected int maxPoints;
    protected int pointsDecrement;
    protected int pointsTimeDelta;
    protected int stampedeTime;

    public GameSettings()
    {
        super(SpeedStampedeMessageMap.GAME_SETTINGS.getAddress());
    }

    /**
     * Takes maxPoints before minPoints, the same order in which deserialize reads them.
     */
    public GameSettings(
            int gameplayTime,
            List<Integer> stamps,
            int maxPoints,
            int minPoints,
            int pointsDecrement,
            int pointsTimeDelta ,
            int stampedeTime,
            List<SelectablePowerup> powerups)
    {
        super(SpeedStampedeMessageMap.GAME_SETTINGS.getAddress());
        this.gameplayTime = gameplayTime;
        this.stamps = stamps;
        this.minPoints = minPoints;
        this.maxPoints = maxPoints;
        this.pointsDecrement = pointsDecrement;
        this.pointsTimeDelta = pointsTimeDelta;
        this.powerups = powerups;
        this.stampedeTime = stampedeTime;
    }

    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
        super.deserialize(parcel);
        this.gameplayTime = parcel.getInt();
        this.stamps = parcel.getIntList();
        this.maxPoints = parcel.getInt();
        this.minPoints = parcel.getInt();
        this.pointsDecrement = parcel.getInt();
        this.pointsTimeDelta = parcel.getInt();
        parcel.getList(this.powerups, SelectablePowerup.class);
        this.stampedeTime = parcel.getInt();
        parcel.getList(this.verifiers, LocalGuessVerifier.class);
        // Shuffles the decoded stamps in place after all the reads. getStamps then returns them in
        // random order, and two decodes of the same data may give different orders.
        Collections.shuffle(stamps);
    }

    public int getGameplayTime()
    {
        return this.gameplayTime;
    }

    /**
     * Divides the stored integer by 1000 as a float, so a stored 2500 is returned as 2.5.
     */
    public float getStampedeTime() {
        return (float) stampedeTime / 1000.0f;
    }

    public List<Integer> getStamps()
    {
        return this.stamps;
    }

    public int getMaxPoints()
    {
        return this.maxPoints;
    }
    public int getMinPoints()
    {
        return this.minPoints;
    }

    public int getPointsDecrement()
    {
        return this.pointsDecrement;
    }

    public int getPointsTimeDelta() {
        return this.pointsTimeDelta;
    }

    /**
     * Scans the verifiers in order and lets the first one whose descriptor ID equals the argument
     * judge the stamp. If none matches, the result is UNKNOWN; an empty verifier list gives
     * UNKNOWN too.
     */
    public LocalGuessVerifier.Result guess(int descriptor, int stamp) {
        for(int i=0;i<verifiers.size();i++){
            if(verifiers.get(i).getDescriptorID()==descriptor){
                return verifiers.get(i).guess(stamp);
            }
        }
        return LocalGuessVerifier.Result.UNKNOWN;
    }

    public List<SelectablePowerup> getPowerups() {
        return powerups;
    }
}
