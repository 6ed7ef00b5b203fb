/*
 * Chat participant model pairing a Player with a JOINED or LEFT status and a local flag marking
 * the current user. Locally built participants start as JOINED; decoded ones take player and
 * status from the parcel, while the current-player flag is never read from it and is set only
 * locally.
 */
package ie.ralvolin.game.networking.chat.message;

import ie.ralvolin.game.networking.authentication.model.Player;
import ie.ralvolin.game.networking.chat.ChatMessageMap;
import ie.ralvolin.game.networking.core.utilities.Coded;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;

public class ChatParticipant extends Message {

    /**
     * Status values carry wire codes 0 and 1, which the parcel uses to map a decoded integer back
     * to a constant.
     */
    public enum Status implements Coded {

        JOINED(0),
        LEFT(1);

        private int code;

        Status(int code) {
            this.code = code;
        }

        @Override
        public int getCode() {
            return this.code;
        }

    }

    private Player player;
    private Status status;
    private boolean isCurrentPlayer;

    public ChatParticipant() {
        super(ChatMessageMap.NEW_PARTICIPANT.getAddress());
    }

    public ChatParticipant(Player player) {
        this(player, false);
    }

    /**
     * A newly built participant is always JOINED; status changes later go through setStatus.
     */
    public ChatParticipant(Player player, boolean isCurrentPlayer) {
        this();

        this.player = player;
        this.status = Status.JOINED;
        this.isCurrentPlayer = isCurrentPlayer;
    }

    /**
     * Reads the player object first, then the status code, with LEFT passed as the fallback value;
     * isCurrentPlayer is left unchanged.
     */
    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
        this.player = parcel.getConcreteObject(Player.class);
        this.status = parcel.getCode(Status.values(), Status.LEFT);
    }

    public Player getPlayer() {
        return this.player;
    }

    public Status getStatus() {
        return this.status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public boolean isCurrentPlayer() {
        return this.isCurrentPlayer;
    }

    public void setCurrentPlayer(boolean isCurrentPlayer) {
        this.isCurrentPlayer = isCurrentPlayer;
    }

}
