/*
 * Reads a power-up type code from a parcel, creates the matching speed_stampede Powerup subclass,
 * and lets that object read the rest of its data. getPowerup returns the result after deserialize,
 * and null before it has run.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.model;

import ie.ralvolin.game.networking.core.Serializable;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.core.message.GameEndpoint;
import ie.ralvolin.thepryzmanor.core.model.Powerup;

/**
 * Serializable class containing logic for creating the appropriate power-up
 * depending on the type.
 */
public class PowerupFactory implements Serializable
{
  private Powerup powerup;

  @Override
  public void serialize(Parcel parcel) throws ParcelOverflowException
  {
    // nothing to send
  }

  @Override
  public void deserialize(Parcel parcel) throws ParcelUnderflowException,
      FieldTypeMismatchException
  {
    // INVALID is passed as the fallback for codes that match no PowerupType value.
    PowerupType type = parcel.getCode(PowerupType.values(),
        PowerupType.INVALID);

    switch (type)
    {
    case SWAP:
      this.powerup = new Swap();
      break;
    case DICTIONARY:
      this.powerup = new Dictionary();
      break;
    case ALL_YOU_CAN_EAT:
      this.powerup = new AllYouCanEat();
      break;
    case NIGHT_VISION:
      this.powerup = new NightVision();
      break;
    default:
      // INVALID lands here, so it becomes a plain Powerup with code -1 instead of a subclass.
      this.powerup = new Powerup(type.getCode(), GameEndpoint.SPEED_STAMPEDE);
    }

    // This runs after the switch, so whichever object was created reads its own fields from the
    // parcel data that follows the type code.
    powerup.deserialize(parcel);
  }

  /**
   * @return The generated power-up
   */
  public Powerup getPowerup()
  {
    return this.powerup;
  }

}
