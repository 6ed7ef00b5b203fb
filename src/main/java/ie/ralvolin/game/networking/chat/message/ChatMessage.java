/*
 * Chat message model: the constructors build an outgoing message under the NEW_MESSAGE address
 * carrying just its text, while deserialize fills a received message with id, sender id, sent date
 * and text and precomputes a display timestamp. The sender object is not read from the parcel and
 * must be attached afterwards with setParticipant, for example by matching getSenderID against
 * known participants; ordering by id lets lists of messages be sorted into arrival order.
 */
package ie.ralvolin.game.networking.chat.message;

import ie.ralvolin.game.networking.chat.ChatMessageMap;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class ChatMessage extends Message implements Comparable<ChatMessage> {

    private int id;
    private int participantID;
    /**
     * Short US-style date and time text for the sent date, built once in deserialize and otherwise
     * null.
     */
    private String received;
    private Date sent;
    private String text;

    /**
     * Stays null until setParticipant is called, so getSender returns null for a freshly decoded
     * message.
     */
    private ChatParticipant participant;

    public ChatMessage() {
        super(ChatMessageMap.NEW_MESSAGE.getAddress());
    }

    public ChatMessage(String text) {
        this();

        this.text = text;
    }

    /**
     * Only the text follows the base fields on the way out; id, sender and date are not written.
     */
    @Override
    public void serialize(Parcel parcel) throws ParcelOverflowException {
        super.serialize(parcel);
        parcel.putString(this.text);
    }

    /**
     * Fields are read in wire order: id, sender id, sent date, text; changing this order breaks
     * decoding.
     */
    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
        super.deserialize(parcel);
        this.id = parcel.getInt();
        this.participantID = parcel.getInt();
        this.sent = parcel.getDate();
        this.text = parcel.getString();

        // Formatting needs sent to be set, so it must come after getDate.
        this.received = DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.SHORT, Locale.US )
                .format( this.sent );
    }

    public int getID() {
        return id;
    }

    public int getSenderID() {
        return participantID;
    }

    public ChatParticipant getSender() {
        return participant;
    }

    public void setParticipant(ChatParticipant participant) {
        this.participant = participant;
    }

    public Date getSentDate() {
        return sent;
    }

    public String getText() {
        return text;
    }

    /**
     * Sorts ascending by id, for example id 3 before id 7 because 3 - 7 is negative.
     */
    @Override
    public int compareTo(ChatMessage other) {
        return this.id - other.id;
    }

}
