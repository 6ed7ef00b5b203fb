package ie.ralvolin.thepryzmanor.nd.message.setup;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.thepryzmanor.nd.message.NameDropperMessageMap;

/**
 * Playmodes available to the connected Player.
 * Sent: After successfully signing in.
 */
public class AvailablePlaymodes extends Response{
    /**
     * The four flags are read in the fixed order prizes, friends, bot, first game.
     */
    private boolean prizes;
    private boolean friends;
    private boolean bot;
    /**
     * The first-game flag is protected and has a setter, so the client can change it after the
     * message is read.
     */
    protected boolean firstGame;

    public AvailablePlaymodes() {
        super(NameDropperMessageMap.AVAILABLE_PLAYMODES.getAddress());
    }

    /**
     * Reading in any other order would swap the meaning of the flags, since all four are booleans.
     */
    @Override
    public void deserialize(Parcel transportable) throws ParcelUnderflowException, FieldTypeMismatchException {
        prizes = transportable.getBoolean();
        friends = transportable.getBoolean();
        bot = transportable.getBoolean();
        firstGame = transportable.getBoolean();
    }

    /**
     * @return Whether the Player is eligible to play games for prizes.
     */
    public boolean canPlayForPrizes() {
        return prizes;
    }

    /**
     * @return Whether the Player can elect to play with a nominated friend.
     */
    public boolean canPlayWithFriends() {
        return friends;
    }

    /**
     * @return Whether the Player can elect to play with the bot.
     */
    public boolean canPlayWithBot() {
        return bot;
    }

    /**
     * @return Whether this is the Player's first Name Dropper game.
     */
    public boolean isFirstGame() {
        return firstGame;
    }

    public void setFirstGame(boolean firstGame) {
        this.firstGame = firstGame;
    }
}
