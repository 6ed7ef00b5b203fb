package ie.ralvolin.thepryzmanor.nd.model;

import ie.ralvolin.game.networking.core.utilities.Coded;

/**
 * Each code is the value sent on the wire. Renumbering a constant changes how received powerups
 * are decoded.
 */
public enum PowerupType implements Coded{
    /**
     * INVALID has no case in PowerupFactory's switch, so it falls through to a plain Powerup.
     */
    INVALID(-1),

    /**
     * Tip Off
     * Clue Giver: 2 hints given as clues.
     * Article Guesser: Starting letter of the article.
     */
    TIP_OFF(0),

    /**
     * Length
     * Clue Giver: Article showing character count of words.
     * Article Guesser: Word lengths shown in Master Board.
     */
    LENGTH(1),

    /**
     * Free Skip
     * Clue Giver: Free skip of one clue. Carried over to next article.
     * Article Guesser: Free skip of one guess. Carried over to next article.
     */
    FREE_SKIP(2);

    private int typeID;

    PowerupType(int typeID) {
        this.typeID = typeID;
    }

    @Override
    public int getCode() {
        return typeID;
    }
}
