/*
 * Lists the server endpoints, each with a numeric code and a display name. The code is stored as a
 * short and returned by both getCode and getID, with INVALID at -1 and CHAT at 128.
 */
package ie.ralvolin.thepryzmanor.core.message;

import ie.ralvolin.game.networking.core.Endpoint;
import ie.ralvolin.game.networking.core.utilities.Coded;

public enum GameEndpoint implements Coded, Endpoint {

    INVALID         (-1,  "Invalid"),
    SYSTEM          (0,   "System"),
    AUTH            (1,   "Authentication"),
    SLICE_OF_LIFE   (2,   "Slice of Life"),
    NAME_DROPPER    (3,   "Name Dropper"),
    VAULT           (4,   "Vault"),
    SALON           (5,   "Salon"),
    PLAYER          (6,   "Player"),
    SPEED_STAMPEDE  (7,   "Speed Stampede"),
    CHAT            (128, "Chat");

    private short code;
    private String name;

    private GameEndpoint(int code, String name) {
        // Narrowing to short keeps every listed code unchanged, since all lie between -1 and 128.
        this.code = (short)code;
        this.name = name;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public short getID() {
        return code;
    }

    public String getName() {
        return name;
    }

}
