/*
 * Enumerates three gender values, each carrying a fixed integer code exposed through the Coded
 * interface.
 */
package ie.ralvolin.thepryzmanor.core.model;

import ie.ralvolin.game.networking.core.utilities.Coded;

public enum Gender implements Coded {
    UNISEX(1),
    MALE(2),
    FEMALE(3);

    private int code;

    Gender(int code) {
        this.code = code;
    }

    @Override
    public int getCode() {
        return code;
    }
}
