/*
 * Holds one round's data decoded from a Parcel: its options, times, the player's own record,
 * result splits, winners and powerups. deserialize reads fields in a fixed order, then resolves
 * the record, each result split and each winner's record against this round's options list through
 * assignOption, so the options must be decoded before any of them. update merges a newer copy of
 * the same round into this one.
 */
package ie.ralvolin.thepryzmanor.sol.model;

import ie.ralvolin.game.networking.core.Serializable;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.core.model.SelectablePowerup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Round implements Serializable {

    private int id;
    private int roundID;
    private String title;
    private List<Option> options = new ArrayList<>();
    private int decimalPlaces;
    private Date playTime;
    private Date closeTime;
    private Date publishTime;
    private boolean isTodaysRound;
    private RoundRecord roundRecord;
    private List<Option.Split> results = new ArrayList<>();
    private List<RoundWinner> winners = new ArrayList<>();
    private List<SelectablePowerup> powerups = new ArrayList<>();


    @Override
    public void serialize(Parcel parcel) throws ParcelOverflowException {

    }

    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException
    {
        // Fields are read in wire order, so this sequence must match the order in which the sender
        // writes them.
        id = parcel.getInt();
        roundID = parcel.getInt();
        title = parcel.getString();
        parcel.getList(options, Option.class);
        decimalPlaces = parcel.getInt();
        playTime = parcel.getDate();
        closeTime = parcel.getDate();
        publishTime = parcel.getDate();
        isTodaysRound = parcel.getBoolean();

        // A null record means the player has not played this round, which is what hasBeenPlayed
        // checks.
        roundRecord = parcel.getObject(RoundRecord.class);
        if (roundRecord != null)
        {
            // Only the option ID travels with the record, so this links it to the Option object in
            // this round's list.
            roundRecord.assignOption(options);
            // Flags the player's chosen option, found by the ID match in assignOption, as
            // selected.
            roundRecord.getChosenOption().setSelected(true);
        }

        parcel.getList(results, Option.Split.class);
        // Each split also carries only an option ID and is linked to this round's options here.
        for (int i = 0; i < results.size(); i++)
        {
            results.get(i).assignOption(options);
        }

        parcel.getList(winners, RoundWinner.class);
        for (int i = 0; i < winners.size(); i++)
        {
            winners.get(i).getRecord().assignOption(options);
        }

        parcel.getList(powerups, SelectablePowerup.class);
    }



    /**
     * Merges a fresher copy: the record is taken only if the update has one, results only if
     * non-empty, and winners always.
     */
    public void update(Round updated)
    {
        if (updated.hasBeenPlayed())
        {
            // If the update has no record, the record already held here is kept.
            roundRecord = updated.roundRecord;
        }

        if (updated.hasResults())
        {
            // The results adopted from the update are relinked to this round's options, so
            // getOptions and the splits share the same Option objects.
            results = updated.results;
            for (int i = 0; i < results.size(); i++)
            {
                results.get(i).assignOption(options);
            }
        }
        // Replaced unconditionally, even with an empty list.
        winners = updated.winners;
    }



    /**
     * Returns the first int decoded, the id field, which is separate from roundID.
     */
    public int getSessionID()
    {
        return id;
    }


    public int getRoundID() { return roundID; }


    public String getTitle()
    {
        return title;
    }


    public List<Option> getOptions()
    {
        return options;
    }


    public int getDecimalPlaces()
    {
        return decimalPlaces;
    }


    public Date getPlayTime()
    {
        return playTime;
    }


    public Date getCloseTime()
    {
        return closeTime;
    }


    public Date getPublishTime()
    {
        return publishTime;
    }


    public boolean isTodaysRound()
    {
        return isTodaysRound;
    }


    public boolean hasBeenPlayed() { return roundRecord != null; }


    /**
     * True once at least one result split has been decoded or merged in.
     */
    public boolean hasResults()
    {
        return results.size() > 0;
    }


    public List<Option.Split> getResults()
    {
        return results;
    }


    public RoundRecord getRecord() { return roundRecord; }
    public void setRecord(RoundRecord record) { roundRecord = record; }


    public List<RoundWinner> getWinners()
    {
        return winners;
    }


    public List<SelectablePowerup> getPowerups() {
        return powerups;
    }
}
