package ie.ralvolin.thepryzmanor.nd.model;

/**
 * Name Dropper player roles.
 */
public enum Role {
    /**
     * An individual who knows the in-sequence article whose title must be guessed.
     * The Clue Giver must provide Clues, ideally allowing the Guesser to guess the article.
     */
    GIVER,

    /**
     * An individual who does not know the in-sequence article whose title must be guessed.
     * The Article Guesser receives Clues from the Clue Giver and attempts to
     * ascertain the article being sought.
     */
    GUESSER
}
