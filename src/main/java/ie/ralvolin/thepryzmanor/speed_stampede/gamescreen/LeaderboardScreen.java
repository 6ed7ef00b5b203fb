/*
 * Fills a fixed set of leaderboard row views from a Leaderboard model when the screen's content
 * loads, and offers a way back into play. The row views are first ordered by the number in their
 * "position" label and the model is sorted. The i-th entry then fills the i-th row, stopping at
 * whichever list is shorter. A row whose entry has no winner keeps its template content.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.core.gamescreen.view.Avatar;
import ie.ralvolin.thepryzmanor.core.model.Leaderboard;
import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class LeaderboardScreen extends ViewController {
  protected Leaderboard leaderboard;
  protected List<View> entries;
  private static final String TAG = "Speed Stampede Leaderboard";

  public LeaderboardScreen(Game parent, Leaderboard leaderboard) {
    super(parent, false, "leaderboards");
    this.leaderboard = leaderboard;
    this.entries = new ArrayList<>();
  }

  @Override
  public void loadContent() {
    super.loadContent();

    if (leaderboard != null) {
      // Sort the positional views by the number in their position label, so that each entry view
      // lines up with the leaderboard entry of the same rank.
      Collections.sort(entries, new Comparator<View>() {
        @Override
        public int compare(View lhs, View rhs) {
          // Integer.parseInt throws NumberFormatException if any position label is not a plain
          // integer.
          return Integer.parseInt(((Label) lhs.getViewById("position")).getText())
              - Integer.parseInt(((Label) rhs.getViewById("position")).getText());
        }
      });

      // Dates are shown as month/day only, in the device's default time zone.
      final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd", Locale.US);
      dateFormat.setTimeZone(TimeZone.getDefault());

      leaderboard.sort();

      for (int i = 0; i < leaderboard.size() && i < entries.size(); i++) {
        Leaderboard.LeaderboardEntry entry = leaderboard.get(i);
        View entryBaseView = entries.get(i);

        TPMPlayer player;

        // Only the first winner is shown; a null or empty winners list leaves the row untouched.
        if (entry.winners != null && entry.winners.size() > 0) {
          player = entry.winners.get(0);
        } else {
          player = null;
        }

        if (player != null) {
          ((Label) entryBaseView.getViewById("bloon")).setText(String.valueOf(entry.score));
          ((Label) entryBaseView.getViewById("name")).setText(player.getUsername());
          ((Avatar) entryBaseView.getViewById("profile")).setPlayer(player);
          ((Label) entryBaseView.getViewById("date")).setText(dateFormat.format(entry.date));
        }
      }
    }
  }

  public void onPlayClicked(View sender) {
    Logger.activity(TAG, "Tapped Play Button");
    // Runs the main menu's play action as if its button had been tapped. The cast needs the menu
    // to be the current screen once popToScreen returns.
    getGame().popToScreen(MainMenu.class);
    ((MainMenu) game.getCurrentScreen()).onPlayClicked(null);
  }
}
