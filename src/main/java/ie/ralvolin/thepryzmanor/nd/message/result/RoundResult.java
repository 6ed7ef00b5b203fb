/*
 * A Serializable value rather than a Message, which SessionResults reads as the items of its
 * rounds list. deserialize reads a string article, then an int reward, then an int result code,
 * and maps that code onto the Result enum. serialize writes nothing. Each Result constant carries
 * a fixed int code, and the constants are handed to Decoder.decode together with the int read from
 * the parcel.
 */
package ie.ralvolin.thepryzmanor.nd.message.result;

import ie.ralvolin.game.networking.core.Serializable;
import ie.ralvolin.game.networking.core.utilities.Coded;
import ie.ralvolin.game.networking.core.utilities.Decoder;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;

public class RoundResult implements Serializable {

    private String article;
    private Result result;
    private int reward;

    public RoundResult() {
    }

    @Override
    public void serialize(Parcel parcel) throws ParcelOverflowException {
    }

    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
        this.article = parcel.getString();
        this.reward = parcel.getInt();
        int resultInt = parcel.getInt();
        // null is passed as the fallback, so a code that matches no constant, such as 7, leaves
        // result null, and the check below then rejects it.
        result = Decoder.decode(Result.values(), resultInt, null);
        if (result == null) {
            // The code is cast to byte for the exception, so a code above 127 is reported wrapped;
            // for example, 300 appears as 44.
            throw new FieldTypeMismatchException(Result.class, (byte) resultInt);
        }
    }

    public Result getResult() {
        return result;
    }

    public int getReward() {
        return reward;
    }

    public String getArticle() {
        return article;
    }

    //===============================================================================================
    // INNER CLASSES
    //===============================================================================================

    public enum Result implements Coded {
        SUCCESS(0),
        SKIPPED(1),
        TIMEOUT(2),
        LOST_PLAYER(3);

        private int code;

        Result(int code) {
            this.code = code;
        }

        @Override
        public int getCode() {
            return code;
        }
    }
}
