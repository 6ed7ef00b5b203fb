/*
 * Swap power-up that reads the base power-up fields and then one int, the swapped stamp ID, from a
 * parcel. getSwappedStampID returns that value, which is 0 before deserialize runs.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.model;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.core.message.GameEndpoint;
import ie.ralvolin.thepryzmanor.core.model.Powerup;

/**
 * The Swap power-up for speed_stampede
 */
public class Swap extends Powerup
{
  private int swappedStampID;

  /**
   * Default initialiser
   */
  public Swap()
  {
    super(PowerupType.SWAP.getCode(), GameEndpoint.SPEED_STAMPEDE);
  }

  @Override
  public void deserialize(Parcel parcel) throws ParcelUnderflowException,
      FieldTypeMismatchException
  {
    // The base fields must be read first, because they come before the stamp ID in the parcel.
    super.deserialize(parcel);
    swappedStampID = parcel.getInt();
  }

  /**
   * @return The ID of the swapped stamp
   */
  public int getSwappedStampID()
  {
    return this.swappedStampID;
  }
}
