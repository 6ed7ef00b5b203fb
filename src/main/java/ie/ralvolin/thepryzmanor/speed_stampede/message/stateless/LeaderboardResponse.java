/*
 * Carries a leaderboard read from the server: deserialize builds a fresh Leaderboard from the
 * parcel, and getLeaderboard then returns it.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.message.stateless;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.thepryzmanor.core.model.Leaderboard;
import ie.ralvolin.thepryzmanor.speed_stampede.message.SpeedStampedeMessageMap;

/**
 * Response containing the leaderboard for the speed_stampede game.
 */
public class LeaderboardResponse extends Response
{
  /**
   * Null until deserialize runs, and each later deserialize replaces it rather than refilling it.
   */
  protected Leaderboard leaderboard;

  /**
   * Default initialiser
   */
  public LeaderboardResponse()
  {
    super(SpeedStampedeMessageMap.LEADERBOARD_REQUEST.getAddress());
  }

  @Override
  public void deserialize(Parcel parcel) throws ParcelUnderflowException,
      FieldTypeMismatchException
  {
    // A new instance for each parse keeps entries from an earlier parse out of the result;
    // Leaderboard reads its own fields from the parcel.
    leaderboard = new Leaderboard();
    this.leaderboard.deserialize(parcel);
  }

  /**
   * @return The leaderboard
   */
  public Leaderboard getLeaderboard()
  {
    return this.leaderboard;
  }

}
