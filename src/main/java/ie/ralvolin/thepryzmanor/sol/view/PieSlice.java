/*
 * Draws one pie segment bound to a Pie.Slice, with an optional blade and two handle sprites: a
 * normal one and a big-slice one. update re-reads the slice's angles on each call, rotating the
 * blade's parent to the end angle and resizing the segment to match. showSlicer and hideSlicer
 * toggle the blade, and the bigSlice flag decides which handle is shown. setSlice and
 * setBladeAndHandles each hide the slicer for the last slice, so either call order ends with it
 * hidden.
 */
package ie.ralvolin.thepryzmanor.sol.view;

import ie.ralvolin.game.core.input.Input;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.geometry.OverlapTester;
import ie.ralvolin.game.graphics.layout.LayoutAttributes;
import ie.ralvolin.game.graphics.view.Frame;
import ie.ralvolin.game.graphics.view.SegmentSprite;
import ie.ralvolin.game.graphics.view.Sprite;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.sol.model.Pie;

public class PieSlice extends SegmentSprite
{
    private boolean slicerVisible;
    private Pie.Slice slice;
    private boolean bigSlice = false;

    private Sprite blade, handle, bsHandle;

    public PieSlice(ViewController viewController, View parent, Frame scale, LayoutAttributes layoutAttributes)
    {
        super(viewController, parent, scale, layoutAttributes);
    }

    @Override
    public boolean update(double deltaTime)
    {
        boolean updated = false;
        // A null blade means setBladeAndHandles has not run yet, so nothing is redrawn and false
        // is returned.
        if (blade != null)
        {
            // Rotating the blade's parent turns the whole attached control group to the slice's
            // end angle.
            blade.getParent().localTransform.reset().rotate(slice.getEndAngle());
            // The second argument is the sweep, not the end: a slice from 90 to 150 gives a sweep
            // of 60.
            setSegment(slice.getStartAngle(), slice.getEndAngle() - slice.getStartAngle());
            updated = true;
        }
        return updated;
    }


    public boolean handleTouched(Input.TouchEvent touchEvent)
    {
        // Hit-tests a circle centred on this sprite's x and y, with the handle's height as its
        // radius. It is always false while the slicer is hidden.
        return slicerVisible && OverlapTester.pointInCircle(x, y, handle.getHeight(), touchEvent.x, touchEvent.y);
    }



    public void setBladeAndHandles(Sprite blade, Sprite clickHandle, Sprite bsHandle)
    {
        this.blade = blade;
        handle = clickHandle;
        this.bsHandle = bsHandle;

        // Covers the case where setSlice ran before the sprites were attached.
        if (slice != null && slice.isLastSlice())
        {
            hideSlicer();
        }
    }


    public void showSlicer()
    {
        if (blade != null && handle != null)
        {
            blade.setVisible(true);
            handle.setVisible(!bigSlice);
            if (bsHandle != null) bsHandle.setVisible(bigSlice);
        }
        slicerVisible = true;
    }


    public void hideSlicer()
    {
        if (blade != null && handle != null)
        {
            blade.setVisible(false);
            handle.setVisible(false);
            if (bsHandle != null) bsHandle.setVisible(false);
        }
        slicerVisible = false;
    }

    public void setSlice(Pie.Slice slice)
    {
        this.slice = slice;
        if (slice.isLastSlice())
        {
            hideSlicer();
        }
    }


    public Pie.Slice getSlice() { return slice; }

    /**
     * Dereferences handle and slice without checks, so setSlice and setBladeAndHandles must both
     * have run first. Neither of these two methods changes slicerVisible.
     */
    public void showShortHandle()
    {
        bigSlice = false;
        handle.setVisible(!slice.isLastSlice());
        if (bsHandle != null) bsHandle.setVisible(false);
    }

    public void showBigSliceHandle()
    {
        bigSlice = true;
        handle.setVisible(false);
        if (bsHandle != null) bsHandle.setVisible(!slice.isLastSlice());
    }
}
