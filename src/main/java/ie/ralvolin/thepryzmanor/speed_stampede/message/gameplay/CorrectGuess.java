/*
 * A response to a correct guess, carrying the points awarded as one int after the base Response
 * fields.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.message.gameplay;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.thepryzmanor.speed_stampede.message.SpeedStampedeMessageMap;

public class CorrectGuess extends Response {

    protected int points;

    public CorrectGuess() {
        super(SpeedStampedeMessageMap.CORRECT_GUESS.getAddress());
    }

    /**
     * Builds the response locally with the points already set, without parsing.
     */
    public CorrectGuess(int points) {
        super(SpeedStampedeMessageMap.CORRECT_GUESS.getAddress());
        this.points = points;
    }

    @Override
    public void deserialize(Parcel data) throws ParcelUnderflowException, FieldTypeMismatchException {
        // The base fields are read first because they come before points in the parcel; reading
        // points first would consume the wrong bytes.
        super.deserialize(data);
        points = data.getInt();
    }

    public int getPoints() {
        return points;
    }

}
