package ie.ralvolin.thepryzmanor.speed_stampede.model;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.core.message.GameEndpoint;
import ie.ralvolin.thepryzmanor.core.model.Powerup;

/**
 * The Night Vision power-up for speed_stampede
 */
public class NightVision extends Powerup
{
  private int duration;

  /**
   * Default initialiser
   */
  public NightVision()
  {
    super(PowerupType.NIGHT_VISION.getCode(), GameEndpoint.SPEED_STAMPEDE);
  }

  /**
   * The shared power-up fields come first in the parcel, so they must be read before the duration.
   */
  @Override
  public void deserialize(Parcel parcel) throws ParcelUnderflowException,
      FieldTypeMismatchException
  {
    super.deserialize(parcel);
    duration = parcel.getInt();
  }

  /**
   * @return the duration of the effect of this powerup before wearing off (in
   *         seconds).
   */
  public float getDuration()
  {
    // The parcel value is in milliseconds. Float division keeps the fraction, so 1500 becomes 1.5
    // seconds.
    return this.duration / 1000.0f;
  }
}
