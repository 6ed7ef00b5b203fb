/*
 * Displays a stamp image inside a border, sizing itself to the image's shape. The image sits in a
 * child sprite that is kept first in the child list. The stamp view draws a border texture picked
 * by the image's aspect ratio. When a texture is set, the view is resized within its original
 * size, and its padding is set as fractions of the new size, so the image fills the inner area.
 * Stamp IDs load their texture by name from the asset context. Click recognizers and interactivity
 * are passed on to the child sprite.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.view;

import android.graphics.Color;

import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.geometry.Vector2;
import ie.ralvolin.game.graphics.layout.LayoutAttributes;
import ie.ralvolin.game.graphics.texturing.TextureRegion;
import ie.ralvolin.game.graphics.view.Frame;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.Solid;
import ie.ralvolin.game.graphics.view.Sprite;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.graphics.view.modifier.HorizontalMatchModifier;
import ie.ralvolin.game.graphics.view.modifier.Modifier;
import ie.ralvolin.game.graphics.view.modifier.VerticalMatchModifier;
import ie.ralvolin.game.graphics.view.touch.ClickRecognizer;
import ie.ralvolin.game.graphics.view.touch.GestureRecognizer;

import java.util.List;

public class Stamp extends Sprite {

    /**
     * Aspect ratio limits for choosing a border: at or above 1.8 (or at or below 1/1.8) a stamp
     * counts as extra wide or tall, and at or above 1.2 (or at or below 1/1.2) as rectangular.
     */
    protected static final float SKEWED_ASPECT_RATIO_LIMIT = 1.8f;
    protected static final float SQUARE_ASPECT_RATIO_LIMIT = 1.2f;

    public static final int NULL_ID = -1;

    /**
     * Layout attribute key; when true, a resized stamp keeps the area of its original frame.
     */
    protected static final String MAINTAIN_AREA_KEY = "maintainArea";

    protected int value = 0;

    protected Sprite child;
    protected ClickRecognizer clickRecognizer;
    protected int stampID = NULL_ID;

    private boolean maintainArea = false;
    /**
     * Sizes before any texture is applied; if both are still zero, the first layout captures the
     * measured size instead.
     */
    protected float originalWidth = width;
    protected float originalHeight = height;

    private Solid nightVisionOverlay;

    public Stamp(ViewController controller, View parent, Frame frame, LayoutAttributes attributes) {
        super(controller, parent, frame, attributes);

        maintainArea = attributes.getValue(MAINTAIN_AREA_KEY, false);
    }

    @Override
    public void loadContent() {
        super.loadContent();

        // Applies an ID that was set before content loaded, so its texture gets loaded now.
        if (stampID != NULL_ID) {
            setStampID(stampID);
        }
    }

    @Override
    public View layout() {
        for (View child : getChildren()) {
            // Modifiers are added only if none exists yet, so repeated layouts don't stack them.
            // "corners" is given the size of the frame passed as child and centred in it, and its
            // negative margins stretch it over the padding.
            if (child.identifier != null && child.identifier.equalsIgnoreCase("corners") && !child.hasModifier(Modifier.class)) {
                child.addModifier(new Modifier(5) {
                    @Override
                    public void apply(Frame frame, Frame child, List<? extends Frame> children) {
                        frame.width = child.width;
                        frame.height = child.height;

                        frame.x = child.width / 2f;
                        frame.y = child.height / 2f;

                        frame.marginBottom = -child.paddingBottom;
                        frame.marginLeft = -child.paddingLeft;
                        frame.marginRight = -child.paddingRight;
                        frame.marginTop = -child.paddingTop;
                    }
                });
            } else if (child.identifier != null && child.identifier.equalsIgnoreCase("cornerValue") && !child.hasModifier(Modifier.class)) {
                child.addModifier(new Modifier(5) {
                    @Override
                    public void apply(Frame frame, Frame child, List<? extends Frame> children) {
                        // "cornerValue" reaches 35% into the padding. Example: inner width 100,
                        // padding 10 per side gives margins of -3.5, width 100 + 7 = 107 and x
                        // 53.5.
                        frame.marginBottom = -child.paddingBottom * 0.35f;
                        frame.marginLeft = -child.paddingLeft * 0.35f;
                        frame.marginRight = -child.paddingRight * 0.35f;
                        frame.marginTop = -child.paddingTop * 0.35f;

                        frame.width = child.getInnerWidth() - (frame.marginLeft + frame.marginRight);
                        frame.height = child.getInnerHeight() - (frame.marginTop + frame.marginBottom);

                        frame.x = frame.width / 2;
                        frame.y = frame.height / 2;
                    }
                });
            }
        }

        super.layout();

        if (originalHeight == 0 && originalWidth == 0) {
            originalWidth = width;
            originalHeight = height;
        }

        return this;
    }

    public void setValue(int value) {
        this.value = value;

        View valueBase = getViewById("cornerValue");
        Label valueLabel = (Label) getViewById("value");

        // The corner badge appears only for positive values, but the label text is set and made
        // visible whenever the label exists.
        if (valueBase != null) {
            valueBase.setVisible(value > 0);
        }

        if (valueLabel != null) {
            valueLabel.setText(String.valueOf(value));
            valueLabel.setVisible(true);
        }
    }

    public int getValue() {
        return value;
    }

    protected void addChildSprite() {
        if (child == null) {
            // Created with no parent and then parented by hand. It is inserted at index 0 so that
            // RevealStamp can place its cover at index 1. It takes over the current interactivity
            // and any stored click recognizer.
            child = new Sprite(controller, null, null, Frame.fill(this));

            children.add(0, child);

            child.setParent(this);
            child.setNeedsLayout();
            child.loadContent();

            child.setInteractive(interactive);

            if (clickRecognizer != null) {
                child.addRecognizer(clickRecognizer);
            }
        }
    }

    public Sprite getChildSprite() {
        return child;
    }

    public TextureRegion getStampTexture() {
        return child == null ? null : child.getTexture();
    }

    public void setStampID(int stampID) {
        // NULL_ID clears the texture and size instead of loading anything.
        if (stampID == NULL_ID) {
            reset();
            return;
        }

        if (child == null)
        {
            addChildSprite();
        }

        this.stampID = stampID;

        // The texture name is the decimal ID, e.g. ID 42 loads "42".
        setStampTexture(getViewController().getAssetContext().load(String.valueOf(this.stampID), TextureRegion.class));
    }

    /**
     * Copies only the ID; the texture is loaded again from the asset context.
     */
    public void setStamp(Stamp stamp) {
        setStampID(stamp.stampID);
    }

    public void reset() {
        if (child != null) {
            child.setTexture(null);
        }

        stampID = NULL_ID;

        // The padding from the last texture is kept and added to the original size.
        width = originalWidth + paddingLeft + paddingRight;
        height = originalHeight + paddingBottom + paddingTop;
    }

    public int getStampID() {
        return stampID;
    }

    /**
     * Keeps the full width or height and shrinks the other side, so that the area inside the
     * border padding matches the texture's ratio. Example: 100x100 frame with a 200x100 texture is
     * LANDSCAPE_WIDE, so wRatio is 0.8669 and hRatio is 0.7048. The height becomes 100 / 2 *
     * 0.8669 / 0.7048 ≈ 61.5, giving an inner area of 86.7 x 43.3. Equal ratios leave the size
     * unchanged.
     */
    public static Vector2 calculateDimensions(TextureRegion stampTexture, float width, float height, boolean maintainArea) {
        Vector2 newDimensions = new Vector2(width, height);
        float refRatio = width / height;
        float texRatio = stampTexture.width / stampTexture.height;
        BorderType type = getBorderType(stampTexture);

        float wRatio = 1f - (type.getHorizontalPadding() * 2f);
        float hRatio = 1f - (type.getVerticalPadding() * 2f);

        if (texRatio > refRatio) {
            newDimensions.y = width / texRatio * wRatio / hRatio;
        } else if (texRatio < refRatio) {
            newDimensions.x = height * texRatio * hRatio / wRatio;
        }

        if (maintainArea) {
            // With maintainArea, both sides are scaled by the square root of the area ratio; in
            // the example, sqrt(10000 / 6150) ≈ 1.275 gives about 127.5 x 78.4.
            float originalArea = width * height;
            float newArea = newDimensions.x * newDimensions.y;

            double scale = Math.sqrt(originalArea / newArea);

            newDimensions.x *= scale;
            newDimensions.y *= scale;
        }

        return newDimensions;
    }

    /**
     * Example: a ratio of 1.5 falls between 1.2 and 1.8, which gives LANDSCAPE. Ratios strictly
     * between 1/1.2 and 1.2 give SQUARE.
     */
    public static BorderType getBorderType(TextureRegion stampTexture) {
        float texRatio = stampTexture.width / stampTexture.height;
        BorderType type;

        if (texRatio >= SKEWED_ASPECT_RATIO_LIMIT) {
            type = BorderType.LANDSCAPE_WIDE;
        } else if (texRatio >= SQUARE_ASPECT_RATIO_LIMIT) {
            type = BorderType.LANDSCAPE;
        } else if (texRatio <= 1f / SKEWED_ASPECT_RATIO_LIMIT) {
            type = BorderType.PORTRAIT_TALL;
        } else if (texRatio <= 1f / SQUARE_ASPECT_RATIO_LIMIT) {
            type = BorderType.PORTRAIT;
        } else {
            type = BorderType.SQUARE;
        }

        return type;
    }

    public void setStampTexture(TextureRegion stampTexture) {
        if (stampTexture != null) {
            // The size is restored first so that each texture is fitted to the original frame and
            // not to the previous texture's size. A null texture changes nothing.
            width = originalWidth;
            height = originalHeight;

            Vector2 dimensions = calculateDimensions(stampTexture, originalWidth, originalHeight, maintainArea);

            BorderType type = getBorderType(stampTexture);

            if (child == null) {
                addChildSprite();
            }

            child.setTexture(stampTexture);

            setTexture(controller.getAssetContext().load(type.getTexture(), TextureRegion.class));

            width = dimensions.x;
            height = dimensions.y;

            // Padding is the border type's fraction of the new size on each side, which leaves
            // exactly the inner area that calculateDimensions fitted to the image.
            paddingRight = paddingLeft = width * type.getHorizontalPadding();
            paddingBottom = paddingTop = height * type.getVerticalPadding();

            child.setAll(Frame.fill(this));

            // The view is laid out at once with the new size and then marked for layout again.
            setNeedsLayout();

            layout();
            setNeedsLayout();
        }
    }

    @Override
    public View addRecognizer(GestureRecognizer recognizer) {
        View added = this;

        // A click recognizer is not attached to this view; it is kept and placed on the child
        // sprite, and on any child sprite created later. Only the latest one is kept, and this
        // view is returned.
        if (recognizer instanceof ClickRecognizer) {
            clickRecognizer = (ClickRecognizer) recognizer;

            if (child != null) {
                child.addRecognizer(clickRecognizer);
            }
        } else {
            added = super.addRecognizer(recognizer);
        }

        return added;
    }

    public void setNightVisionEnabled(boolean nightVisionEnabled) {
        // The overlay is created once, as a child of the stamp sprite filling it with a fixed
        // translucent colour; later calls only toggle its visibility.
        if (nightVisionOverlay == null) {
            if (child == null) {
                addChildSprite();
            }

            nightVisionOverlay = new Solid(controller, child, Frame.fill(child), Color.parseColor("#B301121A"));
            nightVisionOverlay.loadContent();
            nightVisionOverlay.addModifier(new HorizontalMatchModifier());
            nightVisionOverlay.addModifier(new VerticalMatchModifier());
        }

        nightVisionOverlay.setVisible(nightVisionEnabled);
    }

    @Override
    public View setInteractive(boolean interactive) {
        if (child != null) {
            child.setInteractive(interactive);
        }

        return super.setInteractive(interactive);
    }

    /**
     * Each border names its texture and the padding per side as a fraction of the stamp's width
     * and height.
     */
    protected static enum BorderType {

        SQUARE("stamp-square",0.110497236f, 0.110497236f),
        LANDSCAPE("stamp-rectangle-horizontal", 0.09756097f, 0.12861736f),
        PORTRAIT("stamp-rectangle-vertical", 0.1438849f, 0.110497236f),
        LANDSCAPE_WIDE("stamp-extrawide", 0.06655574f, 0.14760147f),
        PORTRAIT_TALL("stamp-extratall", 0.14760147f, 0.06655574f);

        private final String texture;
        private final float horizontalPadding;
        private final float verticalPadding;

        BorderType(String texture, float horizontalPadding, float verticalPadding) {
            this.texture = texture;
            this.horizontalPadding = horizontalPadding;
            this.verticalPadding = verticalPadding;
        }

        public String getTexture() {
            return texture;
        }

        public float getHorizontalPadding() {
            return horizontalPadding;
        }

        public float getVerticalPadding() {
            return verticalPadding;
        }
    }


}
