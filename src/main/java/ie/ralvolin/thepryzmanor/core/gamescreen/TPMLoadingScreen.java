/*
 * Loading screen that first queues the sprite sheets found in a "loading" folder under the closest
 * matching graphics path. It then runs the inherited background loading and starts a
 * LoadingAnimation over loadingSprites when that list is not empty. The supplied task runs once
 * the first load completes.
 */
package ie.ralvolin.thepryzmanor.core.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.asset.decoder.SpriteSheetDecoder;
import ie.ralvolin.game.asset.loader.DirectoryAssetLoader;
import ie.ralvolin.game.asset.loader.GameAssetLoader;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.task.Task;
import ie.ralvolin.game.graphics.animation.LoadingAnimation;
import ie.ralvolin.game.graphics.texturing.SpriteSheet;
import ie.ralvolin.game.graphics.view.View;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class TPMLoadingScreen extends LoadingScreen {

    private static final String TAG = "TPM Loading Screen";

    /**
     * Set to the same value as the inherited basePath in the constructor.
     */
    protected String basePath;
    protected List<View> loadingSprites;
    protected Task onFinishedLoading;

    public TPMLoadingScreen(Game parent, String layoutPath, String basePath, Task onFinishedLoading) {
        super(parent, layoutPath, basePath);
        this.loadingSprites = new ArrayList<>();
        this.basePath = basePath;
        this.onFinishedLoading = onFinishedLoading;
        // The layout is disposed when the screen unloads.
        getLayoutManager().setDisposeOnUnload(true);
    }

    @Override
    public void loadContent() {
        String graphicsPath = GameAssetLoader.chooseClosestAssetPath(
                basePath + File.separator + "graphics",
                getGame()
        ) + File.separator + "loading";
        try {
            // Each map key is loaded as one SpriteSheet from its set's file names, in the set's
            // sorted order.
            Map<String, TreeSet<String>> sheets = DirectoryAssetLoader.ListAssets(
                    getGame().getFileIO(),
                    graphicsPath,
                    Arrays.asList(SpriteSheetDecoder.FILE_EXTENSIONS)
            );
            for(Map.Entry<String, TreeSet<String>> entry : sheets.entrySet()) {
                getAssetContext().load(entry.getKey(), SpriteSheet.class, new ArrayList(entry.getValue()));
            }
        } catch (IOException e) {
            // A failed listing is only logged; loading goes on without these sheets.
            Logger.error(TAG, "Failed to List Contents of Loading Directory: " + e.getMessage());
        }
        super.loadContent();
        if(loadingSprites.size() > 0) {
            new LoadingAnimation(this, loadingSprites, loadingSprites.size(), true).start();
        }
    }

    @Override
    public void onLoaded() {
        // Reloads do not run this task; they use the inherited onReloaded instead.
        onFinishedLoading.start();
    }

}
