/*
 * Shows a Pie as a touchable circle whose slice boundaries the user drags. setup binds the Pie,
 * trims the child views to one PieSlice per model slice, pairs them in order and attaches a
 * control template to each. A touch down picks the boundary nearest the touch angle and records it
 * per pointer in activeHandles. Drags then move that slice's end angle, and a touch up plays a
 * sound, reports the slice to the listener and releases the pointer. setup must run before touches
 * arrive, because pie and slices are read there.
 */
package ie.ralvolin.thepryzmanor.sol.view;

import ie.ralvolin.game.audio.Sound;
import ie.ralvolin.game.core.input.Input;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.geometry.OverlapTester;
import ie.ralvolin.game.graphics.geometry.Vector2;
import ie.ralvolin.game.graphics.layout.LayoutAttributes;
import ie.ralvolin.game.graphics.layout.Template;
import ie.ralvolin.game.graphics.view.Frame;
import ie.ralvolin.game.graphics.view.Sprite;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.graphics.view.ViewUtilities;
import ie.ralvolin.thepryzmanor.sol.model.Pie;

import java.util.Collections;
import java.util.TreeMap;

public class PieSprite extends Sprite
{
    public interface Listener
    {
        void sliceAdjusted(Pie.Slice slice);
    }


    public static final String HANDLE_GRAB_SOUND = "PieHandleGrab";
    public static final String HANDLE_RELEASE_SOUND = "PieHandleRelease";

    /**
     * Maps each touch pointer ID to the PieSlice it is dragging, so that several fingers can each
     * hold a boundary.
     */
    protected TreeMap<Integer, PieSlice> activeHandles = new TreeMap<>();

    protected PieSlice[] slices;
    private Pie pie;

    private Listener listener;

    public PieSprite(ViewController viewController, View parent, Frame scale, LayoutAttributes layoutAttributes)
    {
        super(viewController, parent, scale, layoutAttributes);
        setInteractive(true);
    }

    @Override
    protected boolean touchIntersects(Vector2 touchEvent)
    {
        // Converts the touch into view-local coordinates, then tests a circle centred at half the
        // width on both axes, with a radius of half the width scaled by touchScale.
        vector.copy(touchEvent);
        ViewUtilities.CalculatePositionInView(this, vector);
        float w = width / 2;
        return OverlapTester.pointInCircle(w, w, w * touchScale, vector.x, vector.y);
    }


    @Override
    public boolean handleTouchEvent(Input.TouchEvent touchEvent) {

        // Angle of the touch measured clockwise from the top, in the range [0, 360)
        float angle = (float)(Math.atan2(-touchEvent.y, touchEvent.x) * Vector2.TO_DEGREES + 90.0);
        // atan2 yields -180 to 180, so adding 90 can go negative. For example, x=-1 and y=1 gives
        // -135+90=-45, which is wrapped to 315.
        if (angle < 0.0f) angle += 360.0f;

        if (touchEvent.type == Input.TouchEvent.TOUCH_DOWN)
        {
            // With no slice views, a touch down is ignored and false is returned.
            if (getChildren().size() > 0)
            {
                Sound.Play(getViewController().getAssetContext(), HANDLE_GRAB_SOUND);
                Pie.Slice nearestSlice = pie.getNearest(angle);

                // The last slice's boundary is never grabbed; its previous slice is used instead.
                if (nearestSlice.nextSlice == null)
                {
                    nearestSlice = nearestSlice.previousSlice;
                }

                // Finds the view bound to the chosen model slice by identity. With no match, the
                // event falls through and false is returned.
                for (int i=0; i < slices.length; i++)
                {
                    PieSlice slice = slices[i];
                    if (slice.getSlice() == nearestSlice)
                    {
                        activeHandles.put(touchEvent.pointer, slice);
                        // Snaps the boundary to the touch right away, before any drag.
                        nearestSlice.setEndAngle(angle);
                        return true;
                    }
                }
            }
        }

        else if (touchEvent.type == Input.TouchEvent.TOUCH_DRAG)
        {
            if (activeHandles.containsKey(touchEvent.pointer))
            {
                Pie.Slice slice = activeHandles.get(touchEvent.pointer).getSlice();
                // A jump of more than half a turn means the drag crossed the top, so clamp to that edge
                if (Math.abs(slice.endAngle - angle) > 180.0f)
                {
                    // For example, with an end at 350 and a touch at 10, the jump is 340 and the
                    // touch is 180 or less, so the end is clamped to 360; with an end at 10 and a
                    // touch at 350, it is clamped to 0.
                    if (angle > 180.0f) slice.setEndAngle(0.0f);
                    else                slice.setEndAngle(360.0f);
                }
                else
                {
                    slice.setEndAngle(angle);
                }
                return true;
            }
        }

        else if (touchEvent.type == Input.TouchEvent.TOUCH_UP)
        {
            if (activeHandles.containsKey(touchEvent.pointer))
            {
                Sound.Play(getViewController().getAssetContext(), HANDLE_RELEASE_SOUND);
                if (listener != null)
                {
                    // Reports the slice before the pointer's entry is removed.
                    listener.sliceAdjusted(activeHandles.get(touchEvent.pointer).getSlice());
                }
                activeHandles.remove(touchEvent.pointer);
                return true;
            }
        }
        return false;
    }




    public void setup(Pie pie, Template controlTemplate)
    {
        this.pie = pie;

        // Drops surplus children from the end. At least pie.slices.length children must already
        // exist, each of them a PieSlice, for the casts below.
        while (getChildren().size() > pie.slices.length)
        {
            removeChild(getChild(getChildren().size()-1));
        }

        // slices keeps model order for touch lookup and for the big-slice toggles, even though the
        // child list is reversed next.
        slices = new PieSlice[pie.slices.length];
        for (int i = 0; i < pie.slices.length; i++)
        {
            PieSlice slice = (PieSlice)getChild(i);
            slice.setSlice(pie.slices[i]);
            slices[i] = slice;
        }

        // Reverses the child list in place, so the loop below walks the slice views in reverse
        // model order.
        Collections.reverse(getChildren());

        for (int i = 0; i < pie.slices.length; i++)
        {
            PieSlice slice = (PieSlice)getChild(i);
            // Each slice gets its own template instance, and its sprites are looked up by the ids
            // blade, handle and handle-BS.
            View sliceInformers = attach(controlTemplate);
            slice.setBladeAndHandles(
                    (Sprite) sliceInformers.getViewById("blade"),
                    (Sprite) sliceInformers.getViewById("handle"),
                    (Sprite) sliceInformers.getViewById("handle-BS"));
        }
    }


    /**
     * Switches every slice to the big-slice handle; setup must have filled slices first.
     */
    public void enableBigSlice()
    {
        for (int i = 0; i < slices.length; i++) slices[i].showBigSliceHandle();
    }


    public void disableBigSlice()
    {
        for (int i = 0; i < slices.length; i++) slices[i].showShortHandle();
    }


    public Pie getPie()
    {
        return pie;
    }

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }
}
