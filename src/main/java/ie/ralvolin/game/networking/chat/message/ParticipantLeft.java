/*
 * Decoded notice that a chat participant has left, carrying just that participant's integer id
 * read from the parcel.
 */
package ie.ralvolin.game.networking.chat.message;

import ie.ralvolin.game.networking.chat.ChatMessageMap;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;

public class ParticipantLeft extends Message {

    private int id;

    public ParticipantLeft() {
        super(ChatMessageMap.PARTICIPANT_LEFT.getAddress());
    }

    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
        // The id stays 0 until a parcel has been decoded.
        this.id = parcel.getInt();
    }

    public int getParticipantID() {
        return this.id;
    }

}
