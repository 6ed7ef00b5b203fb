package ie.ralvolin.thepryzmanor.nd.message.setup;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.core.model.SelectablePowerup;
import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;
import ie.ralvolin.thepryzmanor.nd.message.NameDropperMessageMap;
import ie.ralvolin.thepryzmanor.nd.message.gameplay.Clue;
import ie.ralvolin.thepryzmanor.nd.message.gameplay.Hint;

import java.util.ArrayList;
import java.util.List;

/**
 * Information provided to the Clue Giver.
 * Includes: Clue Giver's partner, round length, and non-starting Powerups.
 * Sent:     As first game message for the Clue Giver.
 */
public class ClueGiverPackage extends Message {
    /**
     * Fields stay null or zero until deserialize has read a parcel.
     */
    private TPMPlayer partner;
    private int time;
    private int reward;
    private String article;
    private List<Clue> clues;
    private List<Hint> hints;
    private List<SelectablePowerup> powerups;

    public ClueGiverPackage() {
        super(NameDropperMessageMap.CLUE_GIVER_PACKAGE.getAddress());
        clues = new ArrayList<>();
        hints = new ArrayList<>();
        powerups = new ArrayList<>();
    }

    /**
     * Base fields are read first, then this message's fields in the order the sender writes them.
     * Changing that order shifts every later field.
     */
    @Override
    public void deserialize(Parcel transportable) throws FieldTypeMismatchException, ParcelUnderflowException {
        super.deserialize(transportable);
        partner = transportable.getObject(TPMPlayer.class);
        time = transportable.getInt();
        reward = transportable.getInt();
        article = transportable.getString();
        // Each getList call appends into the list created in the constructor. The getters return
        // these same live lists, so callers share them.
        transportable.getList(clues, Clue.class);
        transportable.getList(hints, Hint.class);
        transportable.getList(powerups, SelectablePowerup.class);
    }

    /**
     * @return A TPMPlayer object representing the Clue Giver's partner.
     */
    public TPMPlayer getPartner() {
        return partner;
    }

    /**
     * @return Title of the article the Clue Giver needs to give clues for.
     */
    public String getArticle() {
        return article;
    }

    /**
     * @return The number of time units the Clue Giver has to give the clues.
     */
    public int getTime() {
        return time;
    }

    /**
     * @return Reward offered to the Clue Giver.
     */
    public int getReward() {
        return reward;
    }

    /**
     * @return A List of clues selected by the Clue Giver.
     */
    public List<Clue> getClues() {
        return clues;
    }

    /**
     * @return A List of hints selected by the Clue Giver.
     */
    public List<Hint> getHints() {
        return hints;
    }

    /**
     * @return A List of SelectablePowerups that the Clue Giver can select from.
     */
    public List<SelectablePowerup> getPowerups() {
        return powerups;
    }

}
