/*
 * Pairs a player with that player's round record, both decoded from a Parcel in that order. The
 * record's chosen option stays unresolved until Round calls assignOption on it with the round's
 * options after decoding.
 */
package ie.ralvolin.thepryzmanor.sol.model;

import ie.ralvolin.game.networking.core.Serializable;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;

public class RoundWinner implements Serializable {

    private TPMPlayer player;
    private RoundRecord record;

    @Override
    public void serialize(Parcel parcel) throws ParcelOverflowException {

    }

    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException
    {
        player = parcel.getObject(TPMPlayer.class);
        record = parcel.getObject(RoundRecord.class);
    }


    public TPMPlayer getPlayer()
    {
        return player;
    }


    /**
     * The record's option links are the ones set by the last assignOption call that Round made on
     * it.
     */
    public RoundRecord getRecord()
    {
        return record;
    }
}
