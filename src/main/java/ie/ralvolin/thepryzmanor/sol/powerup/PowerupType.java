/*
 * Lists the powerup kinds with their wire codes; RoundRecord uses INVALID (-1) to mean that no
 * powerup was used.
 */
package ie.ralvolin.thepryzmanor.sol.powerup;

import ie.ralvolin.game.networking.core.utilities.Coded;

public enum PowerupType implements Coded
{
    INVALID(-1), PRECISE_SLICE(0), DOUBLE_DIP(1), BIG_SLICE(2);

    private int code;
    PowerupType(int code) { this.code = code; }
    public int getCode() { return code; }
}
