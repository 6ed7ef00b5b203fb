package ie.ralvolin.game.asset.loader;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.asset.AssetManager;
import ie.ralvolin.game.asset.decoder.FontDecoder;
import ie.ralvolin.game.asset.decoder.LayoutDecoder;
import ie.ralvolin.game.asset.decoder.MusicDecoder;
import ie.ralvolin.game.asset.decoder.SoundDecoder;
import ie.ralvolin.game.asset.decoder.SpriteSheetDecoder;
import ie.ralvolin.game.asset.resource.FileResourceLoader;
import ie.ralvolin.game.audio.Music;
import ie.ralvolin.game.audio.Sound;
import ie.ralvolin.game.core.io.file.FileIO;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.graphics.layout.LayoutAsset;
import ie.ralvolin.game.graphics.layout.ParameterizedTemplate;
import ie.ralvolin.game.graphics.texturing.SpriteSheet;
import ie.ralvolin.game.graphics.texturing.text.FontGenerator;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Provides the means to load assets.
 * A base asset path should be supplied which will be the location for all assets contained within the game.
 * A loading filter may also be supplied after with properties reflecting the assets to be loaded.
 * Remember, the {@link #start()} method must be applied to begin loading.
 */
public class GameAssetLoader extends GroupAssetLoader {

    /**
     * These are bit flags to be combined with |. LOAD_ALL sets every defined bit.
     */
    public final static int LOAD_LAYOUTS = 0x1;
    public final static int LOAD_SOUNDS = 0x2;
    public final static int LOAD_MUSIC = 0x4;
    public final static int LOAD_SPRITESHEETS = 0x8;
    public final static int LOAD_CORE_SPRITESHEETS = 0x10;
    public final static int LOAD_FONTS = 0x20;

    public final static int LOAD_ALL = 0xFF;

    private Game game;
    private FileIO fileIO;
    private String basePath;
    private int loadFilter = LOAD_ALL;

    /**
     * Constructs an instance of the game asset loader with a particular load filter.
     * @param game The in use context reference of the game.
     * @param fileIO An initialized instance of the FileIO layer.
     * @param basePath The base path of all game assets.
     * @param loadFilter A set of flags dictating which groups of assets to be loaded. Use LOAD_ALL to load all assets.
     */
    public GameAssetLoader(Game game, FileIO fileIO, String basePath, int loadFilter) {
        this.game = game; this.fileIO = fileIO; this.basePath = basePath;
        this.loadFilter = loadFilter;
    }

    /**
     * Constructs an instance of the game asset loader.
     * By default, all assets will be loaded using this contructor.
     * @param game The in use context reference of the game.
     * @param fileIO An initialized instance of the FileIO layer.
     * @param basePath The base path of all game assets.
     */
    public GameAssetLoader(Game game, FileIO fileIO, String basePath) {
        this(game, fileIO, basePath, LOAD_ALL);
    }

    @Override
    public synchronized void start() {
        // TODO: This can be made a field, right?
        FileResourceLoader loader = new FileResourceLoader(fileIO);
        // Each call appends new loaders to the group, so start() should run once.
        AssetManager assetManager = game.getAssetManager();

        if((loadFilter & LOAD_LAYOUTS) == LOAD_LAYOUTS) {
            String layoutPath = basePath + File.separator + "layout";
            // This loader also recurses into layout/templates and picks up any files there that
            // match the layout extensions.
            add(new DirectoryAssetLoader<>(layoutPath, LayoutAsset.class,
                    Arrays.asList(LayoutDecoder.FILE_EXTENSIONS), assetManager, fileIO));

            layoutPath = basePath + File.separator + "layout/templates";
            add(new DirectoryAssetLoader<>(layoutPath, ParameterizedTemplate.class,
                    Arrays.asList(ParameterizedTemplate.FILE_EXTENSIONS), assetManager, fileIO));
        }

        // The full sprite sheet set takes precedence, and the core subset is used only when the
        // full set is not requested.
        if((loadFilter & LOAD_SPRITESHEETS) == LOAD_SPRITESHEETS) {
            String spriteSheetPath = chooseClosestAssetPath(basePath + File.separator + "graphics", game);
            add(new DirectoryAssetLoader<>(spriteSheetPath, SpriteSheet.class,
                    Arrays.asList(SpriteSheetDecoder.FILE_EXTENSIONS), assetManager, fileIO));
        } else if((loadFilter & LOAD_CORE_SPRITESHEETS) == LOAD_CORE_SPRITESHEETS) {
            // This loads the core subdirectory of the chosen resolution directory, or
            // graphics/core when none was chosen.
            String spriteSheetPath = chooseClosestAssetPath(basePath + File.separator + "graphics", game) + "/core";
            add(new DirectoryAssetLoader<>(spriteSheetPath, SpriteSheet.class,
                    Arrays.asList(SpriteSheetDecoder.FILE_EXTENSIONS), assetManager, fileIO));
        }

        if((loadFilter & LOAD_SOUNDS) == LOAD_SOUNDS) {
            String soundPath = basePath + File.separator + "audio/sounds";
            add(new DirectoryAssetLoader<>(soundPath, Sound.class,
                    Arrays.asList(SoundDecoder.FILE_EXTENSIONS), assetManager, fileIO));
        }

        if((loadFilter & LOAD_MUSIC) == LOAD_MUSIC) {
            String musicPath = basePath + File.separator + "audio/music";
            add(new DirectoryAssetLoader<>(musicPath, Music.class,
                    Arrays.asList(MusicDecoder.FILE_EXTENSIONS), assetManager, fileIO));
        }

        if ((loadFilter & LOAD_FONTS) == LOAD_FONTS) {
            String fontPath = "font";
            add(new DirectoryAssetLoader<>(fontPath, FontGenerator.class,
                    Arrays.asList(FontDecoder.FILE_EXTENSIONS), assetManager, fileIO));
        }

        // This must run after the add() calls so that every loader added above gets started.
        super.start();
    }

    @Override
    public synchronized boolean isFinished() {
        return super.isFinished();
    }

    @Override
    public synchronized int getPendingLoadCount() {
        return super.getPendingLoadCount();
    }

    /**
     * Searches the array of resolution directory names and returns
     * the closest resolution in accordance to screen resolution.
     * @param resolutionList String array of file names of the available resolution list.
     * @param game The referenced game instance.
     * @return The directory with the most appropriate resolution. Null if no suitable resolution was found.
     */
    public static String chooseClosestResolution(String[] resolutionList, Game game) {
        int screenWidth = game.getSuite().getScreen().getWidth();
        int screenHeight = game.getSuite().getScreen().getHeight();

        // Ensure width and height are in correct order;
        if(screenHeight > screenWidth) {
            int temp = screenHeight;
            screenHeight = screenWidth;
            screenWidth = temp;
        }

        Logger.debug("Game Asset Loader", "Got Screen Dimensions " + screenWidth + " x " + screenHeight);

        // World dimensions are 1600 x 1000.
        float pxWorldWidthRatio = (float)screenWidth / 1600.0F;
        float pxWorldHeightRatio = (float)screenHeight / 1000.0F;
        int pxWidthOfWorld = Math.round(Math.min(pxWorldWidthRatio, pxWorldHeightRatio) * 1600.0F);

        // MAX_VALUE makes the first entry always win. With an empty list, the method returns null.
        int closestResolution = Integer.MAX_VALUE;
        String resDirectory = null;

        for(String resolution : resolutionList) {
            // Directory names must start with an integer width before "x", e.g. "1280x800" gives
            // 1280. Any other name throws NumberFormatException.
            int resWidth = Integer.parseInt(resolution.split("x")[0]);

            int compare = Math.abs(resWidth - pxWidthOfWorld) - Math.abs(closestResolution - pxWidthOfWorld);
            // Strictly less keeps the earlier entry on a tie.
            if(compare < 0) {
                closestResolution = resWidth;
                resDirectory = resolution;
            }
        }

        return resDirectory;
    }

    /**
     * Searches the given assets path for resolution directories
     * and returns the path of the one that is closest in
     * accordance to the device's screen resolution.
     * @param assetsPath The path to search.
     * @param game Reference to the game for context.
     * @return Assets path with the most suitable resolution. Throws a RuntimeException if the assets path cannot be listed.
     */
    public static String chooseClosestAssetPath(String assetsPath, Game game) {
        String[] resolutionList;
        try {
            // This lists through the game's FileIO, not through a loader's own instance.
            resolutionList = game.getFileIO().listAssets(assetsPath);
        } catch (IOException e) {
            throw new RuntimeException("Invalid assets path.", e);
        }

        String resDirectory = chooseClosestResolution(resolutionList, game);

        // With no resolution directory chosen, the base path itself is used.
        return (resDirectory != null) ? assetsPath + File.separator + resDirectory : assetsPath;
    }
}
