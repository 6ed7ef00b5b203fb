/*
 * Decodes one lobby change: the kind of change, the player it concerns and a new wait estimate,
 * read in that order after the base message fields. The nested Type enum maps each kind to an
 * integer code, so the parcel can turn a number from the wire back into a constant.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.message.matching;

import ie.ralvolin.game.networking.core.utilities.Coded;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;
import ie.ralvolin.thepryzmanor.speed_stampede.message.SpeedStampedeMessageMap;

public class MatchUpdate extends Message {
    private Type type;
    private TPMPlayer player;
    private int waitEstimate;

    public MatchUpdate()
    {
        super(SpeedStampedeMessageMap.MATCH_UPDATE.getAddress());
    }

    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
        super.deserialize(parcel);
        // Looks up the kind among Type.values() by its code, with PLAYER_LEFT passed as the second
        // argument.
        this.type = parcel.getCode(Type.values(), Type.PLAYER_LEFT);
        this.player = parcel.getObject(TPMPlayer.class);
        this.waitEstimate = parcel.getInt();
    }

    public Type getUpdateType(){
        return this.type;
    }

    public TPMPlayer getPlayer(){
        return this.player;
    }

    public int getWaitEstimate() {
        return this.waitEstimate;
    }

    public enum Type implements Coded
    {
        /**
         * The parcel compares decoded numbers against these codes, 0 and 1, so changing a code
         * changes which constant a given number maps to.
         */
        PLAYER_LEFT(0), PLAYER_JOINED(1);

        private int code;

        Type(int code)
        {
            this.code = code;
        }

        @Override
        public int getCode()
        {
            return this.code;
        }
    }
}
