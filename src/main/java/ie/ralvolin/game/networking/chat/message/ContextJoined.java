/*
 * Response decoded when a chat context is joined, holding a welcome text, the existing messages
 * and the current participants. The lists are created empty in the constructor so decoding can
 * fill them in place and getters never return null.
 */
package ie.ralvolin.game.networking.chat.message;

import ie.ralvolin.game.networking.chat.ChatMessageMap;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.game.networking.message.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContextJoined extends Response {

    private String message;

    private List<ChatMessage> messages;
    private List<ChatParticipant> participants;

    public ContextJoined() {
        super(ChatMessageMap.CONTEXT_JOIN_RESPONSE.getAddress());

        this.messages = new ArrayList<>();
        this.participants = new ArrayList<>();
    }

    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
        this.message = parcel.getString();

        // Order matters: messages then participants, after the welcome string; getList appends
        // into the existing lists.
        parcel.getList(messages, ChatMessage.class);
        parcel.getList(participants, ChatParticipant.class);

        // Sorting uses ChatMessage.compareTo, so messages end up in ascending id order whatever
        // order they arrived in.
        Collections.sort( this.messages );
    }

    public String getWelcomeMessage() {
        return this.message;
    }

    public List<ChatMessage> getMessages() {
        return messages;
    }

    public List<ChatParticipant> getParticipants() {
        return participants;
    }

}
