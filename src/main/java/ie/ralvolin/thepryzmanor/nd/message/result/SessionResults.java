/*
 * Incoming message for the RESULT address that sums up a finished session. deserialize fills a
 * player list and a list of RoundResult entries, then reads an int time bonus, an int total score
 * and a screen-type code. Both lists are created in the constructor and filled in place by
 * getList, and the getters return those same lists. The screen-type code is mapped onto
 * ResultScreenType, whose constants each carry a fixed int code.
 */
package ie.ralvolin.thepryzmanor.nd.message.result;

import ie.ralvolin.game.networking.core.utilities.Coded;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;
import ie.ralvolin.thepryzmanor.nd.message.NameDropperMessageMap;

import java.util.ArrayList;
import java.util.List;

public class SessionResults extends Message {

    private int timeBonus;
    protected int totalScore;
    private ResultScreenType type;
    private List<TPMPlayer> players;
    List<RoundResult> rounds;

    public SessionResults() {
        super(NameDropperMessageMap.RESULT.getAddress());
        this.players = new ArrayList<TPMPlayer>();
        rounds = new ArrayList<RoundResult>();
    }

    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
        // The read order is fixed (players, rounds, time bonus, total score, screen type), and
        // reading out of that order would misparse every later field.
        parcel.getList(players, TPMPlayer.class);
        parcel.getList(this.rounds, RoundResult.class);
        this.timeBonus = parcel.getInt();
        this.totalScore = parcel.getInt();
        // RESULTS_NORMAL is passed as the default here, and no null check follows, unlike
        // RoundResult, which throws when its code is unmatched.
        this.type = parcel.getCode(ResultScreenType.values(), ResultScreenType.RESULTS_NORMAL);
    }

    public List<RoundResult> getRounds() {
        return rounds;
    }

    public int getTimeBonus() {
        return timeBonus;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public List<TPMPlayer> getPlayers() {
        return players;
    }

    public ResultScreenType getResultScreenType() {
        return type;
    }

    //===============================================================================================
    // INNER CLASSES
    //===============================================================================================

    public enum ResultScreenType implements Coded {
        RESULTS_NORMAL(0),
        RESULTS_FRIENDS(1),
        RESULTS_FIRST_GAME(2);

        private int code;

        ResultScreenType(int code) {
            this.code = code;
        }

        @Override
        public int getCode() {
            return code;
        }
    }
}
