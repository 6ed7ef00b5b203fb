/*
 * Dictionary power-up that carries a list of descriptors: deserialize reads the base power-up
 * fields first and then a list of Descriptor objects, which getDescriptors returns.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.model;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.core.message.GameEndpoint;
import ie.ralvolin.thepryzmanor.core.model.Powerup;

import java.util.ArrayList;
import java.util.List;

/**
 * The Dictionary power-up for speed_stampede
 */
public class Dictionary extends Powerup
{
  /**
   * Null until deserialize runs; getDescriptors hands out this same list, so callers share it.
   */
  private List<Descriptor> descriptors;

  /**
   * Default initialiser
   */
  public Dictionary()
  {
    super(PowerupType.DICTIONARY.getCode(), GameEndpoint.SPEED_STAMPEDE);
  }

  @Override
  public void deserialize(Parcel parcel) throws ParcelUnderflowException,
      FieldTypeMismatchException
  {
    // The base fields come first because the parcel holds them ahead of the list.
    super.deserialize(parcel);
    // A fresh list for each parse means getList fills an empty list, not one left from an earlier
    // message.
    this.descriptors = new ArrayList<Descriptor>();
    parcel.getList(descriptors, Descriptor.class);
  }

  /**
   * @return The subset of descriptors provided through the use of this power-up
   */
  public List<Descriptor> getDescriptors()
  {
    return this.descriptors;
  }
}
