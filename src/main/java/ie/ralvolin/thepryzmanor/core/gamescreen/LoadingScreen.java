/*
 * Abstract screen that loads assets in the background. On the first loadContent it creates an
 * asset mapper and loader over basePath; on later calls it uses the asset manager's reloader and
 * no mapper. A background task starts these and sets loading. update then polls on the game loop
 * and, once they finish, installs every loaded asset and calls onLoaded the first time or
 * onReloaded afterwards. Back presses are ignored.
 */
package ie.ralvolin.thepryzmanor.core.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.asset.Asset;
import ie.ralvolin.game.asset.AssetManager;
import ie.ralvolin.game.asset.BulkAssetWorker;
import ie.ralvolin.game.asset.loader.BulkAssetLoader;
import ie.ralvolin.game.asset.loader.GameAssetLoader;
import ie.ralvolin.game.asset.mapper.GameAssetMapper;
import ie.ralvolin.game.core.task.BackgroundTaskExecutor;
import ie.ralvolin.game.core.task.Task;
import ie.ralvolin.game.gamescreen.ViewController;

import java.util.Map;

public abstract class LoadingScreen extends ViewController {

    private static final String TAG = "GL Loading Screen";

    protected String basePath;
    protected boolean initialized,
                      loading, reloading;

    private BulkAssetWorker mapper;
    private BulkAssetLoader loader;

    public LoadingScreen(Game parent, String layoutPath, String basePath) {
        super(parent, false, layoutPath);
        this.basePath = basePath;
        this.initialized = false;
    }

    @Override
    public void loadContent() {
        AssetManager manager = getGame().getAssetManager();
        loading = false;
        // A reload is any loadContent after a first load has finished.
        reloading = initialized;
        if(initialized) {
            mapper = null;
            loader = manager.getReloader();
        } else {
            mapper = new GameAssetMapper(
                    getGame(),
                    getGame().getFileIO(),
                    basePath
            );
            loader = new GameAssetLoader(
                    getGame(),
                    getGame().getFileIO(),
                    basePath,
                    23
            );
        }
        // Final copies let the task spot that loadContent ran again before the task did.
        final BulkAssetWorker fMapper = mapper;
        final BulkAssetLoader fLoader = loader;
        new Task(BackgroundTaskExecutor.getInstance()) {
            @Override
            public void run() {
                // A stale task returns without starting anything, leaving the newer task to do the
                // work.
                if(fMapper != mapper || fLoader != loader)
                    return;
                if(!reloading) {
                    mapper.start();
                }
                loader.start();
                loading = true;

            }

        }.start();
        super.loadContent();
    }

    @Override
    public boolean update(double delta) {
        boolean redraw = super.update(delta);
        // A first load waits for both the mapper and the loader, while a reload checks only the
        // loader. loading stays false until the task has started them.
        if((reloading || (mapper != null && mapper.isFinished()))
                && (loader != null && loading) && loader.isFinished()) {
            for(Map.Entry<AssetManager.AssetInfo, Asset> entry :
                    loader.getLoadedAssets().entrySet()) {
                entry.getValue().install(entry.getKey());
            }
            if(reloading) {
                onReloaded();
            } else {
                // Set before onLoaded, so the next loadContent takes the reload path.
                initialized = true;
                onLoaded();
            }
            reloading = false;
            loading = false;
        }
        return redraw;
    }

    public abstract void onLoaded();
    public void onReloaded() {
        // By default, a finished reload removes this screen from the game's screen stack.
        getGame().popScreen();
    }

    @Override
    public void onBackPressed() { /* Nothing */ }

}
