package ie.ralvolin.game.graphics.view;

import ie.ralvolin.game.core.utilities.UnitConverter;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.layout.LayoutAttributes;
import ie.ralvolin.game.graphics.texturing.TextureRegion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A TILED SPRITE can be used as a repeated texture for creating backgrounds, patterns and grids.
 */
public class TiledSprite extends View {

    public static final String TILE_WIDTH_KEY = "tileWidth";
    public static final String TILE_HEIGHT_KEY = "tileHeight";

    // -------------------------------------------------------------------------
    // ATTRIBUTES
    // -------------------------------------------------------------------------

    private List<TextureRegion> regions;
    private List<String> regionURIs;

    public float tileWidth, tileHeight;

    // -------------------------------------------------------------------------
    // CONSTRUCTORS
    // -------------------------------------------------------------------------

    /**
     * Constructs a TILED SPRITE with the given tile size.
     * @param controller view controller
     * @param parent     parent view object
     * @param region     tile texture region (not used)
     * @param frame      frame rectangle
     * @param tileWidth  width of tiled rectangles
     * @param tileHeight height of tiled rectangles
     */
    public TiledSprite(ViewController controller,
                       View parent,
                       TextureRegion region,
                       Frame frame,
                       float tileWidth,
                       float tileHeight) {
        // The region argument is not stored.
        super(controller, parent, frame);

        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        regionURIs = new ArrayList<String>();
    }

    /**
     * Constructs a TILED SPRITE from an XML definition (including tiled texture regions).
     * @param controller view controller
     * @param parent     parent view object
     * @param frame      frame rectangle
     * @param attributes layout attribute list
     */
    public TiledSprite(ViewController controller,
                       View parent,
                       Frame frame,
                       LayoutAttributes attributes) {
        super(controller, parent, frame, attributes);

        // Tile width and height must be present before they are parsed.
        attributes.require(TILE_WIDTH_KEY, TILE_HEIGHT_KEY);

        // Get width and height of tiles
        tileWidth = UnitConverter.parseFloat(attributes.getValue(TILE_WIDTH_KEY));
        tileHeight = UnitConverter.parseFloat(attributes.getValue(TILE_HEIGHT_KEY));

        // The texture attribute is a comma-separated list. Each entry is loaded as its own region.
        regionURIs = new ArrayList<String>(Arrays.asList(attributes.getValue("texture").split(",")));
    }

    // -------------------------------------------------------------------------
    // LIFECYCLE METHODS
    // -------------------------------------------------------------------------

    @Override
    public void loadContent() {
        // Load regions, trimming one pixel from each edge
        regions = new ArrayList<TextureRegion>();
        for (int i = 0; i < regionURIs.size(); i++) {
            TextureRegion region = getViewController().getAssetContext().load(regionURIs.get(i), TextureRegion.class);
            // Regions that fail to load are skipped.
            if(region != null) {
                // Converts normalised u1 and v1 to pixels and trims 1 pixel from each edge. With
                // u1 = 0.25 on a texture 512 wide and a region 64 wide, the tile starts at x = 129
                // and is 62 wide.
                regions.add(new TextureRegion(
                        region.texture,
                        region.u1 * region.texture.width + 1,
                        region.v1 * region.texture.height + 1,
                        region.width - 2,
                        region.height - 2));
            }
        }

        // Regions are ready before the base load runs.
        super.loadContent();
    }

    @Override
    public void draw() {
        super.draw();
        if(!regions.isEmpty()) {
            // Get number of tiles in horizontal (x) and vertical (y)
            float nX = width / tileWidth;
            float nY = height / tileHeight;
            getViewController().getGame().getGraphicsContext().tiledSprite(regions.get(0), getColour(), 0, 0, width, height, nX, nY);
        }
    }
}
