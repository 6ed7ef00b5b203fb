/*
 * Base for powerups identified by an integer id and the game endpoint they belong to. serialize
 * writes the endpoint code and then the id, and deserialize reads them back in that order. Reading
 * only happens on an instance whose endpoint is still INVALID, which is how the no-argument
 * constructor leaves it.
 */
package ie.ralvolin.thepryzmanor.core.model;

import ie.ralvolin.game.networking.core.Serializable;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.core.message.GameEndpoint;

/**
 * Base class for powerups in the game.
 * This class implements the serialization functions shared by all powerups.
 */

public class Powerup implements Serializable {
    protected int id;
    protected GameEndpoint game;

    public Powerup(int id, GameEndpoint game) {
        this.id = id;
        this.game = game;
    }

    public Powerup() {
        // INVALID marks the instance as unfilled, so deserialize will read its fields.
        this(0, GameEndpoint.INVALID);
    }

    @Override
    public void serialize(Parcel parcel) throws ParcelOverflowException {
        parcel.putCode(game);
        parcel.putInt(id);
    }

    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
        // An instance built with a real endpoint skips these two reads and keeps its own id and
        // endpoint.
        if(game == GameEndpoint.INVALID) {
            // An unknown code falls back to INVALID.
            game = parcel.getCode(GameEndpoint.values(), GameEndpoint.INVALID);
            id = parcel.getInt();
        }
    }

    public int getID() {
        return id;
    }

    public GameEndpoint getGame() {
        return game;
    }
}
