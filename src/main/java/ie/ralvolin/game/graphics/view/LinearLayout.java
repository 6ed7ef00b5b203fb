package ie.ralvolin.game.graphics.view;

import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.layout.LayoutAttributes;
import ie.ralvolin.game.graphics.view.modifier.HorizontalLayoutModifier;
import ie.ralvolin.game.graphics.view.modifier.LayoutModifier;
import ie.ralvolin.game.graphics.view.modifier.VerticalLayoutModifier;

import java.util.Locale;

/**
 * A linear layout exists as a stacking container. Views can be inserted to a
 * linear layout, forming a vertical column, or a horizontal row.
 * 
 */
public class LinearLayout extends View {

    /** Specifies the linear layout gravity when being created from an attribute */
    public static final String GRAVITY_KEY     = "gravity";
    /** Specifies the linear layout orientation when being created from an attribute */
    public static final String ORIENTATION_KEY = "orientation";
    /** Predicate for reverse of the linear layout when being created from an attribute */
    public static final String REVERSE_KEY     = "reverse";

    /** Represents the various stacking orientations of a linear layout */
    public enum Orientation {

        /* -------------------------------- */
        /* Enum Types Definition            */
        /* -------------------------------- */

        /**
         * Constructs a vertical column of views
         */
        VERTICAL("vertical"),
        /**
         * Constructs a horizontal row of views
         */
        HORIZONTAL("horizontal");
    
        /* -------------------------------- */
        /* Static Methods                   */
        /* -------------------------------- */

        /**
         * Translates an orientation key to a orientation value.
         * 
         * @param value
         *            the orientation key
         * @return an orientation value, defaults to {@code VERTICAL} if it does not
         *         match
         */
        public static Orientation translate(String value) {
            return translate(value, Orientation.VERTICAL);
        }

        /**
         * Translates an orientation key to a orientation value.
         * 
         * @param value
         *            the orientation key
         * @param def
         *            the default orientation
         * @return an orientation value, defaults to {@code def} if it does not
         *         match
         */
        public static Orientation translate(String value, Orientation def) {
            // Matching is case-insensitive. Null or an unknown key yields def.
            Orientation result = def;
            if (value != null) {
                if (value.equalsIgnoreCase(HORIZONTAL.Key)) {
                    result = HORIZONTAL;
                } else if (value.equalsIgnoreCase(VERTICAL.Key)) {
                    result = VERTICAL;
                }
            }
            return result;
        }

        /* -------------------------------- */
        /* Members                          */
        /* -------------------------------- */

        /**
         * The key used to specify the orientation
         */
        public String Key;

        /* -------------------------------- */
        /* Constructor                      */
        /* -------------------------------- */

        /**
         * Constructs a new orientation value
         * 
         * @param key
         *            the key
         */
        Orientation(final String key) {
            Key = key;
        }
    }

    /** Represents the possible gravity values for the linear layout */
    public enum Gravity {

        /* -------------------------------- */
        /* Enum Types Definition            */
        /* -------------------------------- */

        /**
         * constant mapping of no gravity
         */
        NONE(0x000),
        /**
         * constant mapping of top gravity
         */
        TOP(0x0004),
        /**
         * constant mapping of bottom gravity
         */
        BOTTOM(0x0008),
        /**
         * constant mapping of left gravity
         */
        LEFT(0x0001),
        /**
         * constant mapping of right gravity
         */
        RIGHT(0x0002),
        /**
         * constant mapping of center vertical gravity
         */
        CENTER_VERTICAL(0x000C),
        /**
         * constant mapping of center horizontal gravity
         */
        CENTER_HORIZONTAL(0x0003),
        /**
         * constant mapping of center gravity
         */
        CENTER(0xF);

        /* -------------------------------- */
        /* Static Methods                   */
        /* -------------------------------- */

        /**
         * Translates a gravity, split by {@code '|'}, value (e.g. top|left) to an int
         * (e.g. 0x4 | 0x1)
         * 
         * @param value
         *            a {@code String} representing the value in the form {@code '[bottom|top|center][left|center|right]'}
         * @return an {@code int} representing the gravity flags
         */
        public static int translate(final String value) {
            return translate(value, CENTER_HORIZONTAL.Mask, CENTER_VERTICAL.Mask);
        }

        /**
         * Translates a gravity, split by {@code '|'}, value (e.g. top|left) to an int
         * (e.g. 0x4 | 0x1).<br/>
         * If the value does not state a horizontal or vertical gravity, the
         * respective default is added
         * 
         * @param value
         *            a {@code String} representing the value in the form {@code '[bottom|top|center][left|center|right]'}
         * @param defaultHorizontal
         *            the default horizontal gravity to use when no horizontal gravity flag is specified
         * @param defaultVertical
         *            the default vertical gravity to use when no
         *            vertical gravity flag is specified
         * @return an {@code int} representing the gravity flags
         */
        public static int translate(final String value,
                final int defaultHorizontal,
                final int defaultVertical) {
            // A null value leaves no bits set, so both defaults apply. The one-argument form then
            // returns 0xF, the same as CENTER.
            int gravity = NONE.Mask;

            // prevent a null string
            if (value != null) {
                gravity = 0;
                // The pattern is a regex character class because a bare | means alternation in
                // String.split. An empty value splits to one empty part, which matches no name and
                // is dropped.
                final String[] parts = value.split("[|]");
                for (String part : parts) {
                    try {
                        // Locale.US keeps uppercasing independent of the device locale, so names
                        // such as center_vertical still match the constants. An unknown name makes
                        // valueOf throw and is skipped, so "top|foo" yields just TOP.
                        gravity |= Gravity.valueOf(part.toUpperCase(Locale.US)).Mask;
                    } catch (Exception e) {
                        // ignore parts that are not gravity names
                    }
                }
            }
            // Horizontal bits are LEFT 0x1 and RIGHT 0x2, and vertical bits are TOP 0x4 and BOTTOM
            // 0x8. A center value sets both bits of its axis. A default is ORed in only for an
            // axis with no bit set. Example: "left" gives 0x1, which has no vertical bit, so the
            // one-argument form adds CENTER_VERTICAL 0xC, giving 0xD. "top|left" gives 0x5 and
            // stays 0x5.
            if ((Gravity.CENTER_HORIZONTAL.Mask & gravity) == 0) {
                gravity |= defaultHorizontal;
            }
            if ((Gravity.CENTER_VERTICAL.Mask & gravity) == 0) {
                gravity |= defaultVertical;
            }

            return gravity;
        }

        /* -------------------------------- */
        /* Members                          */
        /* -------------------------------- */

        /**
         * The gravity mask for this value
         */
        public int Mask;

        /* -------------------------------- */
        /* Constructor                      */
        /* -------------------------------- */

        /**
         * Constructor
         * 
         * @param mask
         *            the gravity mask
         */
        private Gravity(final int mask) {
            Mask = mask;
        }
    }

    private LayoutModifier currentModifier = null;

    /**
     * Creates a new linear layout with default orientation and gravity
     * 
     * @param viewController
     *            the view controller handling this
     * @param parent
     *            the parent of the view
     * @param frame
     *            the view frame
     */
    public LinearLayout(final ViewController viewController,
            final View parent,
            final Frame frame) {
        super(viewController, parent, frame);
        // Without attributes the layout stacks vertically, centred on both axes (CENTER, 0xF), and
        // is not reversed.
        currentModifier = new VerticalLayoutModifier(Gravity.CENTER.Mask, false);
        super.addModifier(currentModifier);
    }

    /**
     * Initialises a new linear layout.
     * 
     * @param viewController
     *            the view controller handling this
     * @param parent
     *            the parent of the view
     * @param frame
     *            the view frame
     * @param attributes
     *            the layout attributes
     */
    public LinearLayout(ViewController viewController,
            View parent,
            Frame frame,
            LayoutAttributes attributes) {
        super(viewController, parent, frame, attributes);

        Orientation orientation = Orientation.translate(attributes.getValue(ORIENTATION_KEY));
        // translate never returns null here because its default is VERTICAL. The default label
        // falls through to the vertical case.
        switch (orientation) {
        default:
        case VERTICAL:
            // Gravity comes from the gravity attribute, centred on any axis it omits. Reverse
            // defaults to false.
            currentModifier = new VerticalLayoutModifier(Gravity.translate(attributes.getValue(GRAVITY_KEY)),
                    attributes.getValue(REVERSE_KEY, false));
            break;
        case HORIZONTAL:
            currentModifier = new HorizontalLayoutModifier(Gravity.translate(attributes.getValue(GRAVITY_KEY)),
                    attributes.getValue(REVERSE_KEY, false));
        }

        super.addModifier(currentModifier);
    }

    /**
     * Gets the current orientation of the linear layout
     * 
     * @return the current orientation
     */
    public Orientation getOrientation() {
        // Orientation is not stored but read off the modifier type, so any modifier other than a
        // vertical one reports HORIZONTAL.
        return currentModifier instanceof VerticalLayoutModifier ? Orientation.VERTICAL : Orientation.HORIZONTAL;
    }

    /**
     * Sets the orientation of the linear layout.
     * 
     * @param orientation
     *            an orientation value
     */
    public void setOrientation(final Orientation orientation) {
        // Setting the current orientation again does nothing.
        if (orientation != getOrientation()) {
            LayoutModifier newModifier;

            if (orientation == Orientation.HORIZONTAL) {
                // The replacement keeps the current gravity mask and reverse setting, so only the
                // stacking axis changes.
                newModifier = new HorizontalLayoutModifier(currentModifier.getGravity(),
                        currentModifier.isReversed());
            } else {
                newModifier = new VerticalLayoutModifier(currentModifier.getGravity(),
                        currentModifier.isReversed());
            }

            // The old modifier is removed before the new one is added, leaving a single stacking
            // modifier in the list.
            modifiers.remove(currentModifier);
            currentModifier = newModifier;
            addModifier(newModifier);
        }
    }

    /**
     * Gets the gravity of this layout
     * 
     * @return an {@code int} gravity mask
     */
    public int getGravity() {
        return currentModifier.getGravity();
    }

    /**
     * Sets the gravity mask that affects this layout
     * 
     * @param gravity
     *            an {@code int} gravity mask
     */
    public void setGravity(final int gravity) {
        // The mask goes to the modifier as given, without the per-axis defaults that translate
        // adds. A relayout is requested only when the mask differs from the current one.
        if (gravity != getGravity()) {
            currentModifier.setGravity(gravity);
            setNeedsLayout();
        }
    }

    /**
     * Sets the gravity enum that affects this layout
     * 
     * @param gravity
     *            an enum gravity mask
     */
    public void setGravity(final Gravity gravity) {
        setGravity(gravity.Mask);
    }

}
