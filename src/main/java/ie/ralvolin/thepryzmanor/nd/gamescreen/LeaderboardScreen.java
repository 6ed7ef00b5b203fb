/*
 * Shows a leaderboard on the "leaderboards" layout. loadContent sorts the leaderboard and writes
 * each entry's score, date and up to two winners into the row view at the same index in entries.
 * The play button goes back to the menu and asks it for play modes again.
 */
package ie.ralvolin.thepryzmanor.nd.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.core.gamescreen.view.Avatar;
import ie.ralvolin.thepryzmanor.core.model.Leaderboard;
import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class LeaderboardScreen extends ViewController {
	private static final String TAG = "Speed Stampede Leaderboard";
	
	protected Leaderboard leaderboard;
	/**
	 * Row views filled by index in loadContent; an entry is shown only if a row exists at its
	 * index.
	 */
	protected List<View>  entries;
	
	public LeaderboardScreen(Game parent, Leaderboard leaderboard) {
		super(parent, false, "leaderboards");
		this.leaderboard = leaderboard;
		entries = new ArrayList<View>();
	}
	
	@Override
	public void loadContent() {
		super.loadContent();
		if (leaderboard != null) {
			// Dates show only month and day, formatted with the US locale in the default time
			// zone.
			SimpleDateFormat format = new SimpleDateFormat("MM/dd", Locale.US);
			format.setTimeZone(TimeZone.getDefault());
			
			leaderboard.sort();

			// Both sizes cap the number of rows written: 5 entries and 3 rows fill 3 rows.
			for (int i = 0; i < leaderboard.size() && i < entries.size(); i++) {
				Leaderboard.LeaderboardEntry entry = leaderboard.get(i);
				View entryBaseView           = entries.get(i);
				
				List<TPMPlayer> players = entry.winners;
				
				((Label)entryBaseView.getViewById("bloon")).setText(String.valueOf(entry.score));
				((Label)entryBaseView.getViewById("date")).setText(format.format(entry.date));
				
				// Only the first two winners are shown, in name1/profile1 and name2/profile2.
				for (int j = 0; j < 2 && j < players.size(); j++) {
					((Label) entryBaseView.getViewById("name" + (j + 1))).setText(players.get(j).getUsername());
					((Avatar)entryBaseView.getViewById("profile" + (j + 1))).setPlayer(players.get(j));
				}
			}
		}
	}

	public void onPlayClicked(View sender) {
		// After popping back, the current screen is cast to MenuScreen so that it can run the
		// play-mode request again.
		game.popToScreen(MenuScreen.class);
		((MenuScreen)game.getCurrentScreen()).requestAvailableModes();
	}
}
