package ie.ralvolin.thepryzmanor.speed_stampede.model;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.core.message.GameEndpoint;
import ie.ralvolin.thepryzmanor.core.model.Powerup;

/**
 * The All You Can Eat power-up for speed_stampede
 */
public class AllYouCanEat extends Powerup
{
  private int duration;

  /**
   * Default initialiser
   */
  public AllYouCanEat()
  {
    super(PowerupType.ALL_YOU_CAN_EAT.getCode(), GameEndpoint.SPEED_STAMPEDE);
  }

  @Override
  public void deserialize(Parcel parcel) throws ParcelUnderflowException,
      FieldTypeMismatchException
  {
    // The shared power-up fields come first in the parcel, so they must be read before the
    // duration.
    super.deserialize(parcel);
    duration = parcel.getInt();
  }

  /**
   * @return the duration of the effect of this powerup before wearing off (in
   *         seconds).
   */
  public float getDuration()
  {
    // The parcel value is in milliseconds. Float division keeps the fraction, so 2500 becomes 2.5
    // seconds.
    return this.duration / 1000.0f;
  }
}
