/*
 * Countdown that shows the time left as two-digit hours, minutes and seconds labels, refreshing
 * every 0.2 s of update time. A label's text is rewritten only when its value changes. blink
 * flashes the parent view of the first label that was given.
 */
package ie.ralvolin.thepryzmanor.core.controller;

import ie.ralvolin.game.component.IComponentManager;
import ie.ralvolin.game.graphics.animation.BlinkAnimation;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;

public class ClockController extends CountdownController {

    private final static double UPDATE_INTERVAL = 0.2;

    private Label hoursLabel, minutesLabel, secondsLabel;
    private int hours, minutes, seconds;
    private StringBuilder digitBuilder;

    public ClockController(IComponentManager manager, Label hoursLabel, Label minutesLabel, Label secondsLabel) {
        super(manager, UPDATE_INTERVAL);
        this.hoursLabel = hoursLabel;
        this.minutesLabel = minutesLabel;
        this.secondsLabel = secondsLabel;
        // The -1 values never match a real value, so the first update writes every label.
        hours = -1;
        minutes = -1;
        seconds = -1;
        digitBuilder = new StringBuilder();
    }

    @Override
    protected void handleUpdate(long millisLeft) {
        int hours, minutes, seconds;
        long wholeSeconds = millisLeft / 1000;
        // A partial second is rounded up, so 1500 ms shows as 2 s and 00 seconds appears only once
        // the time is fully used up. Negative time gives 0.
        int secondsLeft =
                (int)((millisLeft % 1000 > 0 ? 1 : 0) + wholeSeconds);
        // For 3725 s this gives 1 hour, 2 minutes and 5 seconds. Hours are not capped at 24.
        hours = (secondsLeft > 0 ? secondsLeft / 3600 : 0);
        minutes = (secondsLeft > 0 ? (secondsLeft / 60) % 60 : 0);
        seconds = (secondsLeft > 0 ? secondsLeft % 60 : 0);
        if(hoursLabel != null && this.hours != hours) {
            // The builder is shared by all three labels, so it is cleared before each one is
            // built.
            digitBuilder.delete(0, digitBuilder.length());
            if(hours < 10)
                digitBuilder.append('0');
            // substring(0) turns the builder's contents into a separate String before the builder
            // is reused.
            hoursLabel.setText(digitBuilder.append(hours).substring(0));
            this.hours = hours;
        }
        if(minutesLabel != null && this.minutes != minutes) {
            digitBuilder.delete(0, digitBuilder.length());
            if(minutes < 10)
                digitBuilder.append('0');
            minutesLabel.setText(digitBuilder.append(minutes).substring(0));
            this.minutes = minutes;
        }
        if(secondsLabel != null && this.seconds != seconds) {
            digitBuilder.delete(0, digitBuilder.length());
            if(seconds < 10)
                digitBuilder.append('0');
            secondsLabel.setText(digitBuilder.append(seconds).substring(0));
            this.seconds = seconds;
        }
    }

    public void blink(float duration, float frequency) {
        // Picks the parent of the hours label, else the minutes label, else the seconds label. If
        // all three are null, the call does nothing.
        blink((hoursLabel != null ? hoursLabel.parent :
               (minutesLabel != null ? minutesLabel.parent :
                (secondsLabel != null ? secondsLabel.parent : null))),
                duration, frequency);
    }

    public void blink(float duration) {
        blink(duration, 2f);
    }

    protected void blink(View view, float duration, float frequency) {
        if(view == null)
            return;
        BlinkAnimation animation = new BlinkAnimation(getManager(), view, duration, frequency);
        animation.start();
    }

}
