/*
 * Holds a player's entry for one round, decoded from a Parcel: the chosen option ID, result
 * splits, an outcome rating, prizes, bloons won, play time, a viewed flag and the powerup used.
 * Only the option's ID is decoded, so assignOption must be called with the round's options to
 * resolve the chosen Option and to link every split. Until then, getChosenOption returns null on a
 * freshly decoded record.
 */
package ie.ralvolin.thepryzmanor.sol.model;

import ie.ralvolin.game.networking.core.Serializable;
import ie.ralvolin.game.networking.core.utilities.Coded;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.sol.powerup.PowerupType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RoundRecord implements Serializable {

    /**
     * Outcome ratings with the integer codes carried on the wire, where NOT_CALCULATED uses -1.
     */
    public enum Result implements Coded
    {
        NOT_CALCULATED(-1), OFF(1), CLOSE(2), VERY_CLOSE(3), WON(4);

        private int code;
        Result(int code) {this.code = code;}
        public int getCode() {return this.code;}
    }


    private int resultID;
    private int optionID;
    private Option option;
    private List<Option.Split> splits = new ArrayList<>();
    private Result result;
    private List<Integer> prizes;
    private int bloonsWon;
    private Date playTime;
    private boolean viewed;
    private PowerupType powerup;

    @Override
    public void serialize(Parcel parcel) throws ParcelOverflowException { }


    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException
    {
        resultID = parcel.getInt();
        optionID = parcel.getInt();
        parcel.getList(splits, Option.Split.class);
        // NOT_CALCULATED is passed as the fallback value for this lookup.
        result = parcel.getCode(Result.values(), Result.NOT_CALCULATED);
        // Unlike splits, prizes has no initial list and takes whatever list the parcel returns.
        prizes = parcel.getIntList();
        bloonsWon = parcel.getInt();
        playTime = parcel.getDate();
        viewed = parcel.getBoolean();
        // INVALID is passed as the fallback, and powerupUsed treats INVALID as meaning that no
        // powerup was used.
        powerup = parcel.getCode(PowerupType.values(), PowerupType.INVALID);
    }


    /**
     * Does a linear search for the first option whose ID equals optionID. If none matches, option
     * keeps its previous value. The splits are linked in every case.
     */
    public void assignOption(List<Option> options)
    {
        for (int i = 0; i < options.size();i++)
        {
            if (options.get(i).getID() == optionID)
            {
                option = options.get(i);
                break;
            }
        }

        for (int i = 0; i < splits.size();i++)
        {
            splits.get(i).assignOption(options);
        }
    }


    public int getResultID()
    {
        return resultID;
    }


    public Option getChosenOption()
    {
        return option;
    }

    public int getChosenOptionID()
    {
        return optionID;
    }


    public List<Option.Split> getSplits()
    {
        return splits;
    }


    public List<Integer> getPrizes()
    {
        return prizes;
    }


    public int getBloonsWon()
    {
        return bloonsWon;
    }


    public Result getResult()
    {
        return result;
    }


    public Date getPlayTime()
    {
        return playTime;
    }


    public boolean hasBeenViewed() { return viewed; }


    /**
     * True for every powerup type except INVALID.
     */
    public boolean powerupUsed() { return powerup != PowerupType.INVALID; }

    public PowerupType getPowerup() { return powerup; }
}
