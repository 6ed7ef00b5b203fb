package ie.ralvolin.thepryzmanor.nd.message.setup;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.core.model.SelectablePowerup;
import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;
import ie.ralvolin.thepryzmanor.nd.message.NameDropperMessageMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Information provided to the Article Guesser.
 * Includes: Article Guesser's partner, round length, and non-starting Powerups.
 * Sent:     As first game message for the Article Guesser.
 */
public class ArticleGuesserPackage extends Message {
    /**
     * Fields are filled only by deserialize and stay null or zero until a parcel has been read.
     */
    private TPMPlayer partner;
    private int time;
    private List<SelectablePowerup> powerups;

    public ArticleGuesserPackage() {
        super(NameDropperMessageMap.ARTICLE_GUESSER_PACKAGE.getAddress());
        powerups = new ArrayList<>();
    }

    /**
     * The read order must match the order the sender writes: partner, time, then the powerup list.
     */
    @Override
    public void deserialize(Parcel transportable) throws ParcelUnderflowException, FieldTypeMismatchException {
        partner = transportable.getObject(TPMPlayer.class);
        time = transportable.getInt();
        // getList appends into the list created in the constructor, so getPowerups returns that
        // same live list.
        transportable.getList(powerups, SelectablePowerup.class);
    }

    /**
     * @return A TPMPlayer object representing the Article Guesser's partner.
     */
    public TPMPlayer getPartner() {
        return partner;
    }

    /**
     * @return The number of time units in which to guess the Article.
     */
    public int getTime() {
        return time;
    }

    /**
     * @return A List of SelectablePowerups that the Article Guesser can select from.
     */
    public List<SelectablePowerup> getPowerups() {
        return powerups;
    }

}
