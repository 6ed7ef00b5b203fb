package ie.ralvolin.game.networking.core;

/**
 * Endpoints represent any connectable networking actor, identified
 * by the value returned from getID().
 *
 */
public interface Endpoint {

    /**
     * IDs are 16-bit, so at most 65536 distinct values.
     */
    short getID();

}
