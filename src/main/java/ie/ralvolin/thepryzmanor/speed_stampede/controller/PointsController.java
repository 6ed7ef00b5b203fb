/*
 * Counts down while the points on offer drop in fixed steps. `init` derives the total countdown
 * time from the points range and the step size. On each update, `handleUpdate` works out how many
 * steps have passed and passes the resulting value to `setPointValue`. That method plays a sound,
 * updates the label and pulses it only when the value changes. The segment sprite shrinks through
 * each step, showing how long remains before the next drop.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.controller;

import ie.ralvolin.game.audio.Sound;
import ie.ralvolin.game.gamescreen.GameScreen;
import ie.ralvolin.game.graphics.animation.Animation;
import ie.ralvolin.game.graphics.animation.ScaleAnimation;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.SegmentSprite;
import ie.ralvolin.thepryzmanor.core.controller.CountdownController;
import ie.ralvolin.thepryzmanor.speed_stampede.SpeedStampede;

/**
 * {@link CountdownController} subclass that displays progressively lower point
 * values until the countdown ends
 */
public class PointsController extends CountdownController
{
    /**
     * The segment spans the 300 degrees between these angles. It always ends at `END_ANGLE` and
     * grows backwards from there.
     */
    public static final float START_ANGLE = 30;
    public static final float END_ANGLE = 330;
    /**
     * Sentinel meaning no value has been shown yet. It lets the first value appear without the
     * decrease sound.
     */
    private static final int UNINITIALIZED = -1;

    protected SegmentSprite segment;
    protected Label pointsDisplay;

    protected long totalTime;

    protected int maxPoints;
    protected int minPoints;
    protected int pointsDecrement;

    /**
     * Stored in milliseconds, converted from the seconds given to `init`.
     */
    protected long decrementTimeDelta;

    protected int value = UNINITIALIZED;

    private static final double UPDATE_INTERVAL = 0.02;

    public PointsController(GameScreen parent, SegmentSprite segment, Label pointsDisplay)
    {
        super(parent, UPDATE_INTERVAL);

        this.segment = segment;
        this.pointsDisplay = pointsDisplay;
    }

    /**
     * Initialize the controller with the given time and points data
     * 
     * @param decrementTimeDelta in seconds
     */
    public void init(int maxPoints,
                     int minPoints,
                     int pointsDecrement,
                     int decrementTimeDelta)
    {
        this.maxPoints = maxPoints;
        this.minPoints = minPoints;
        this.pointsDecrement = pointsDecrement;

        this.decrementTimeDelta = decrementTimeDelta * 1000;

        // Integer division drops any partial step. Example: max 100, min 10, step 20 gives 90 / 20
        // = 4 steps; at 5 seconds each that is 20000 ms. A step size of zero throws
        // `ArithmeticException`.
        this.totalTime =
                ((maxPoints - minPoints) / pointsDecrement) *
                        decrementTimeDelta *
                        1000L;

        super.init(totalTime);
    }

    /**
     * Replaces the current points display
     */
    public void setPointsDisplay(Label pointsDisplay)
    {
        this.pointsDisplay = pointsDisplay;
        // Resetting the sentinel makes the new label show the current value straight away, without
        // the decrease sound.
        this.value = UNINITIALIZED;

        handleUpdate(getTimeLeft());
    }

    /**
     * @return the current points value
     */
    public int getCurrentPoints()
    {
        return value;
    }

    @Override
    protected void handleUpdate(long millisLeft)
    {
        // At zero the label shows `minPoints` and the segment is emptied. `value` is left
        // unchanged, so `getCurrentPoints` still returns the last step's value.
        if (millisLeft <= 0)
        {
            this.pointsDisplay.setText(String.valueOf(this.minPoints));
            segment.setSegment(END_ANGLE, 0);
        }
        else
        {
            // Example: total 20000 ms, steps of 5000 ms, 12000 ms left means 8000 ms have elapsed.
            // That is step 1, giving 100 - 20 = 80 points.
            int stagesPassed = (int) ((this.totalTime - millisLeft) / this.decrementTimeDelta);

            setPointValue(this.maxPoints - (this.pointsDecrement * stagesPassed));

            // Evaluated left to right as the remainder times the degrees per millisecond. Example:
            // 12000 % 5000 = 2000, and 2000 × 0.06 = 120°, so the segment starts at 210°. It
            // shrinks to nothing at each step boundary.
            float sweepAngle = (millisLeft %
                    this.decrementTimeDelta *
                    (300f / this.decrementTimeDelta));
            segment.setSegment(END_ANGLE - sweepAngle, sweepAngle);
        }
    }

    protected void setPointValue(int value)
    {
        // don't redraw or change the text unless the value changes
        if (value != this.value || this.value == UNINITIALIZED)
        {
            // The sound plays only for changes after the first displayed value.
            if (this.value != UNINITIALIZED)
            {
                Sound.Play(((GameScreen) getManager()).getAssetContext(),
                        SpeedStampede.STAMP_VALUE_DECREASED);
            }

            this.pointsDisplay.setText(String.valueOf(value));

            // The label grows to 1.5 times its size and shrinks back over two chained 0.3
            // animations. It is red during the grow phase and gets its original colour back when
            // that phase ends.
            ScaleAnimation expand =
                    new ScaleAnimation(this.pointsDisplay.localTransform,
                            1,
                            1.5f,
                            getManager(),
                            0.3f);
            ScaleAnimation shrink =
                    new ScaleAnimation(this.pointsDisplay.localTransform,
                            1.5f,
                            1,
                            getManager(),
                            0.3f);
            expand.addListener(new Animation.Listener()
            {
                @Override
                public void animationDidEnd(Animation animation)
                {
                    pointsDisplay.setOriginalColor();
                }

                @Override
                public void animationDidBegin(Animation animation)
                {
                    // opaque red (0xFFFF0000)
                    pointsDisplay.setColour(-65536);
                }
            });
            expand.chain(shrink).start();

            // Recorded last so the comparison above sees the previously shown value.
            this.value = value;
        }
    }
}
