/*
 * Answer to a guess submission: a result code and, only on success, the updated round. deserialize
 * reads the code first and reads a Round only when the code is SUCCESS. Both getters mean anything
 * only after deserialize has run, and getUpdatedRound stays null for every other code.
 */
package ie.ralvolin.thepryzmanor.sol.message.gameplay;

import ie.ralvolin.game.networking.core.utilities.Coded;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.thepryzmanor.sol.message.SliceOfLifeMessageMap;
import ie.ralvolin.thepryzmanor.sol.model.Round;

public class SubmissionResponse extends Response {
    private Code code;
    private Round round;

    public SubmissionResponse() {
        super(SliceOfLifeMessageMap.SUBMISSION_RESPONSE.getAddress());
    }

    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
        // Code.UNKNOWN is passed as the fallback value, alongside the full list of constants to
        // match against.
        code = parcel.getCode(Code.values(), Code.UNKNOWN);
        if(code == Code.SUCCESS) {
            round = parcel.getObject(Round.class);
        }
    }

    public Code getResultCode() {
        return code;
    }
    public Round getUpdatedRound() { return round; }

    /**
     * Wire codes 0 to 4 come from the server, while UNKNOWN uses -1, outside that range.
     */
    public static enum Code implements Coded {
        SUCCESS(0), SERVER_ERROR(1), INVALID_GAME(2), POWERUP_NOT_OWNED(3),
        POWERUP_NOT_AVAILABLE(4), UNKNOWN(-1);

        private int code;

        Code(int code) {
            this.code = code;
        }

        @Override
        public int getCode() {
            return code;
        }
    }
}
