/*
 * Fills a past-round summary view from a Round and reports its button taps to a Listener. bind
 * shows exactly one of the discuss, play-today and play buttons, writes the title and date, and
 * creates an OptionController for each option that has a matching child view. It then either shows
 * the recorded result icon and slice percentages or hides the percentage backgrounds. For today's
 * round, once it has been played, it also attaches a timer driven from the round's publish time.
 */
package ie.ralvolin.thepryzmanor.sol.controller;

import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.graphics.layout.ClickAdapter;
import ie.ralvolin.game.graphics.layout.Template;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.graphics.view.touch.ClickRecognizer;
import ie.ralvolin.thepryzmanor.core.controller.ClockController;
import ie.ralvolin.thepryzmanor.sol.model.ImageData;
import ie.ralvolin.thepryzmanor.sol.model.Option;
import ie.ralvolin.thepryzmanor.sol.model.Round;
import ie.ralvolin.thepryzmanor.sol.model.RoundRecord;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Past Game View Controller
 * 
 * Controller Class for the Past Game Layout Files
 * Bind to the View created from the template
 * 
 */
public class PastGameController {
	private static final String TAG = "Past Game Controller";
	
	public interface Listener {
		public void onDiscussSelected(final PastGameController controller, final Round round);
		public void onPlaySelected(final PastGameController controller, final Round round);
	}
	
	private Round round;
	private Listener listener;
	
    /**
     * TreeMap with no comparator: Option keys must be Comparable, and lookups by a result's option
     * match through compareTo.
     */
    private Map<Option, OptionController> controllers;
	
	private View root;
	
    public PastGameController(final View root, final Round round, final Listener listener) {
    	this.root = root;
    	this.round = round;
        this.listener = listener;
    }
    
    /**
     * Both play buttons end up in onPlayClicked, so the listener cannot tell them apart.
     */
    public void onDiscussClicked(final View v) {
    	if (listener != null) listener.onDiscussSelected(this, round);
    }
    
    public void onPlayClicked(final View v) {
    	if (listener != null) listener.onPlaySelected(this, round);
    }
    
    public void showIconForResult(final RoundRecord.Result result) {
    	final View container = root.getViewById("result");

        // Hides every result icon first so that at most one stays visible; a result other than the
        // four handled ones leaves none shown.
        for (int i = 0; i < container.getChildren().size(); i++) {
        	container.getChild(i).setVisible(false);
        }
        
        if (result == RoundRecord.Result.OFF) {
        	container.getViewById("off").setVisible(true);
        }
		else if (result == RoundRecord.Result.VERY_CLOSE || result == RoundRecord.Result.CLOSE) {
        	container.getViewById("close").setVisible(true);
        }
		else if (result == RoundRecord.Result.WON) {
        	container.getViewById("won").setVisible(true);
        }
    }
    
    protected void hidePercentageIndicators() {
    	// Needs the controllers map from bind; it is only called from bind after the map is
    	// filled.
    	for (OptionController controller : controllers.values()) {
    		controller.showPercentage(false);
    	}
    }

    public void bind() {
    	// Bind the Buttons to their Methods
        try {
        	final View discussButton = root.getViewById("discussButton");
        	final View playTodayButton = root.getViewById("playTodayButton");
        	final View playButton = root.getViewById("playButton");
        	
			// The three visibility tests cover every case exactly once: a played round shows
			// discuss, an unplayed round today shows play-today, and an earlier unplayed round
			// shows play.
			discussButton.addRecognizer(new ClickRecognizer(new ClickAdapter(this, getClass().getMethod("onDiscussClicked", View.class)), discussButton)).setVisible(round.hasBeenPlayed());
			playTodayButton.addRecognizer(new ClickRecognizer(new ClickAdapter(this, getClass().getMethod("onPlayClicked", View.class)), playTodayButton)).setVisible(round.isTodaysRound() && !round.hasBeenPlayed());
			playButton.addRecognizer(new ClickRecognizer(new ClickAdapter(this, getClass().getMethod("onPlayClicked", View.class)), playButton)).setVisible(!round.isTodaysRound() && !round.hasBeenPlayed());
		} catch (NoSuchMethodException e) {
			Logger.wtf(TAG, "Unable to Bind to OnClick Method: " + e.getMessage());
		}
       
        // Set the Title
        ((Label)root.getViewById("title")).setText(round.getTitle());
        
        // Full month name and two-digit day with English month names, in the device's default time
        // zone.
        final SimpleDateFormat dateForm = new SimpleDateFormat("MMMM dd", Locale.US);
		dateForm.setTimeZone(TimeZone.getDefault());
		
		final String formattedDate = dateForm.format(round.getPlayTime());
        
        // Set the Date Label
		((Label)root.getViewById("date")).setText(formattedDate);
        
        // Set the Result Text and Percentage Labels
        final List<View> itemViews = root.getViewById("options").getChildren();
        
        controllers = new TreeMap<Option, OptionController> ();
        
        // Option i is paired with child view i of options; surplus options are logged and get no
        // controller.
        for (int i = 0; i < round.getOptions().size(); i++) {
        	final Option option = round.getOptions().get(i);
        	
            OptionController controller = null;
            
            if (itemViews.size() > i) {
	            // No listener is passed, so OptionController's null check ignores taps on these
	            // option images.
	            controller = new OptionController(option, itemViews.get(i), ImageData.CroppingContext.PAST_GAMES, null);
	            controller.bind();
            } else {
            	Logger.wtf(TAG, "Not Enough Item Views to Display Available Options");
            	continue;
            }
            
            controllers.put(option, controller);
        }
        
        if (round.hasBeenPlayed()) {
        	// Show an Icon for the result of older games
        	
        	showIconForResult(round.getRecord().getResult());
        	
	        // Show the Actual Slice Sizes if older games
	        
	        if (round.hasResults()) {
	        	for (int i = 0; i < round.getResults().size(); i++) {
	        		Option.Split split = round.getResults().get(i);
	        		
	        		OptionController controller = controllers.get(split.getOption());
	        		
	        		// Results for options without a controller, such as surplus options, are
	        		// skipped.
	        		if (controller == null) continue;
	        		
	        		controller.showPercentage(true);
	        		controller.setPercentage(split.getValue(), round.getDecimalPlaces());
	        	}
	        } else {
	        	// Played rounds with no results and unplayed rounds both hide all percentage
	        	// backgrounds.
	        	this.hidePercentageIndicators();
	        }
        } else {
        	this.hidePercentageIndicators();
        }
        
        // Only for today's round after it has been played, and only if root has no timer view yet.
        // The options' translation is reset before they move down by 30, so a repeated shift would
        // not add up.
        if (round.hasBeenPlayed() && round.isTodaysRound() && root.getViewById("timer") == null) {
        	// Show a Timer, moving the options down to make space for it
        	
        	root.getViewById("options").getLocalTransform().resetTranslation().translate(0, 30);
        	
        	final Template timerTemplate = root.getViewController().getLayoutManager().getTemplate("timer");
        	final View timerView = root.attach(timerTemplate);
        	
        	final ClockController timer = new ClockController(root.getViewController(), ((Label)timerView.getViewById("hours-digits")), ((Label)timerView.getViewById("minutes-digits")), null);
			
			timer.start(round.getPublishTime());
        }
    }
}
