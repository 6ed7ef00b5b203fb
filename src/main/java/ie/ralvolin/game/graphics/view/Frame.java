/*
 * Rectangle with layout margins and padding, where x and y mark the centre. Margins shift where
 * the frame sits: getX, getY and the lower-left corner add the left and bottom margins, and total
 * sizes include them. Padding only shrinks the inner area that fill hands to children.
 */
package ie.ralvolin.game.graphics.view;

import ie.ralvolin.game.graphics.geometry.Rectangle;

public class Frame extends Rectangle {
    public float paddingLeft = 0;
    public float paddingRight = 0;
    public float paddingTop = 0;
    public float paddingBottom = 0;
    
    public float marginLeft = 0;
    public float marginRight = 0;
    public float marginTop = 0;
    public float marginBottom = 0;
    
    public Frame(float x, float y, float width, float height) {
        super(x, y, width, height);
    }
    
    public Frame() {
        this(0, 0, 0, 0);
    }
    
    /**
     * Copies position, size, margins and padding into a new frame.
     */
    public Frame(Frame source) {
        this(source.x, source.y, source.width, source.height);
        this.setMargin(source.marginLeft, source.marginRight, source.marginTop, source.marginBottom);
        this.setPadding(source.paddingLeft, source.paddingRight, source.paddingTop, source.paddingBottom);
    }
    
    public void setMargin(float left, float right, float top, float bottom) {
        marginLeft = left;
        marginRight = right;
        marginTop = top;
        marginBottom = bottom;
    }
    
    public void setMargin(float margin) {
        setMargin(margin, margin, margin, margin);
    }
    
    public void setPadding(float left, float right, float top, float bottom) {
        paddingLeft = left;
        paddingRight = right;
        paddingTop = top;
        paddingBottom = bottom;
    }
    
    /**
     * Builds an unmargined frame the size of the source's inner area, centred on half that size so
     * its lower-left corner is at 0, 0: width 10 with padding 1 on each side gives width 8 centred
     * at x = 4.
     */
    public static Frame fill(Frame source) {
	    return new Frame(source.getInnerWidth()/2,
                source.getInnerHeight()/2,
                source.getInnerWidth(),
                source.getInnerHeight());
    }
    
    /**
     * Overwrites every field in place and returns this for chaining.
     */
    public Frame setAll(Frame source) {
    	this.x = source.x;
    	this.y = source.y;
    	this.width = source.width;
    	this.height = source.height;
    	this.paddingTop = source.paddingTop;
    	this.paddingBottom = source.paddingBottom;
    	this.paddingLeft = source.paddingLeft;
    	this.paddingRight = source.paddingRight;
    	this.marginTop = source.marginTop;
    	this.marginBottom = source.marginBottom;
    	this.marginLeft = source.marginLeft;
    	this.marginRight = source.marginRight;
    	return this;
    }
    
    
    public void setPadding(float padding) {
        setPadding(padding, padding, padding, padding);
    }
    
    public float getTotalWidth() {
        return width+marginLeft+marginRight;
    }
    
    public float getTotalHeight() {
        return height+marginTop+marginBottom;
    }
    
    public float getInnerWidth() {
        return width-paddingLeft-paddingRight;
    }
    
    public float getInnerHeight() {
        return height-paddingTop-paddingBottom;
    }
    
    public float getY() {
        return y+marginBottom;
    }
    
    public float getX() {
        return x+marginLeft;
    }

    @Override
    public float lowerLeftX() {
        // Centre minus half the width, shifted by the left margin: x 5, width 4 and marginLeft 1
        // give 4.
        return x+marginLeft-width/2;
    }

    @Override
    public float lowerLeftY() {
        return y+marginBottom-height/2;
    }
}
