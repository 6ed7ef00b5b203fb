package ie.ralvolin.thepryzmanor.speed_stampede.model;

import ie.ralvolin.game.networking.core.utilities.Coded;

/**
 * Coded object describing the various types of power-up classes available in
 * speed_stampede
 */
public enum PowerupType implements Coded
{
  // Invalid Power-up
  INVALID(-1),

  // General Power-up Types
  SWAP(0), DICTIONARY(1), ALL_YOU_CAN_EAT(2), NIGHT_VISION(3);

  private int typeID;

  /**
   * These codes must match the ones carried in parcels. -1 is the fallback PowerupFactory uses for
   * unknown codes.
   */
  PowerupType(int typeID)
  {
    this.typeID = typeID;
  }

  @Override
  public int getCode()
  {
    return this.typeID;
  }
}
