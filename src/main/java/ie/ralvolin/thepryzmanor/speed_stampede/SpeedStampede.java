/*
 * Runs the Speed Stampede game and loads the sprite sheet for the current round's block. The
 * constructor registers the game's message values, adds the `Stamp` view package to `ViewInjector`
 * and configures an HTTP image cache. `getStartScreen` returns a loading screen whose completion
 * task shows `MainMenu`. When that screen is reloaded mid-game, it reloads the block before
 * popping. `loadBigBlock` keeps one `stampContext` at a time and releases the previous one before
 * each load. `setStateMachine` and `unloadContent` also release it, so `loadBigBlock` must run
 * again after either call before the block is usable.
 */
package ie.ralvolin.thepryzmanor.speed_stampede;

import ie.ralvolin.game.GameSuite;
import ie.ralvolin.game.asset.Asset;
import ie.ralvolin.game.asset.AssetContext;
import ie.ralvolin.game.asset.resource.ResourceLoadMonitor;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.task.Task;
import ie.ralvolin.game.gamescreen.GameScreen;
import ie.ralvolin.game.graphics.layout.ViewInjector;
import ie.ralvolin.game.graphics.texturing.SpriteSheet;
import ie.ralvolin.game.networking.api.API;
import ie.ralvolin.game.networking.message.MessageMap;
import ie.ralvolin.thepryzmanor.core.ReloadableGame;
import ie.ralvolin.thepryzmanor.core.cache.HTTPImageCache;
import ie.ralvolin.thepryzmanor.core.gamescreen.LoadingScreen;
import ie.ralvolin.thepryzmanor.core.gamescreen.TPMLoadingScreen;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.MainMenu;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.StateMachine;
import ie.ralvolin.thepryzmanor.speed_stampede.message.SpeedStampedeMessageMap;
import ie.ralvolin.thepryzmanor.speed_stampede.view.Stamp;

import java.util.ArrayList;
import java.util.List;

public class SpeedStampede extends ReloadableGame
{
    public static final int MAX_OPPONENTS = 3;

    public static final String LOADING_PANEL_SLIDE = "LoadingPanelSlide";

    public static final String DRAG_DESCRIPTOR_OFF = "DragDescriptorOff";
    public static final String DROP_DESCRIPTOR_INTO_TARGET = "DropDescriptorIntoTarget";

    public static final String STAMP_VALUE_DECREASED = "StampValueDecreased";

    public static final String[] SLIDE_STAMP_ONTO_BOARD = {
            "SlideStampOntoBoard1",
            "SlideStampOntoBoard2",
            "SlideStampOntoBoard3",
            "SlideStampOntoBoard4" };

    public static final String CORRECT_GUESS_SOUND = "CorrectGuess";

    public static final String INCORRECT_GUESS_SOUND = "IncorrectGuess";

    public static final String TIMER_LOOP = "TimerLoop";

    public static final String TIMER_FINISH = "TimerFinish";

    public static final String TIME_UP = "TimeUp";

    public static final String PLAYER_TIME_OUT = "PlayerTimeOut";

    public static final String MATCHING_COMPLETE = "MatchingComplete";

    public static final String YOU_WIN = "YouWin";

    public static final String SETUP_MUSIC = "speed-stampede-setup-phase";
    public static final String GAMEPLAY_MUSIC = "speed-stampede-gameplay-phase";

    public static final String TRASH_STAMP = "TrashStamp";

    public static final String IMAGE_CACHE_DIRECTORY = "SpeedStampedeImageCache";
    /**
     * Passed to `setExpireTime` on the image cache built in the constructor.
     */
    public static final long IMAGE_CACHE_EXPIRE = 86400000L;

    public static final String SS_PLAY_COUNT = "ss_play_count";

    /**
     * Together with `API_CONTROLLER`, these name the two API actions whose URLs become the sheet
     * descriptor URI and the image URI for a non-tutorial block.
     */
    private static final String BIGBLOCK_SHEET_ACTION = "bigSheet";
    private static final String BIGBLOCK_IMAGE_ACTION = "bigImage";
    private static final String API_CONTROLLER = "SpeedStampede";

    /**
     * The default maximum resolution. Only a load started at this value or above gets one retry at
     * `LOW_RES_BLOCK_SIZE` when it fails.
     */
    private static final int HIGH_RES_BLOCK_SIZE = 2048;
    private static final int LOW_RES_BLOCK_SIZE = 1024;

    /**
     * Camera world widths below this value start the load at `LOW_RES_BLOCK_SIZE`, so that load
     * gets no retry.
     */
    private static final int HIGH_RES_BLOCK_LOWER_BOUND = 1024;

    /**
     * Block IDs compared case-insensitively in `loadBigBlock`; they load bundled tutorial files
     * instead of calling the API.
     */
    private static final String TUTORIAL_S1_BLOCK_ID = "-1";

    private static final String TUTORIAL_S2_BLOCK_ID = "-2";

    /**
     * Holds the sprite sheet for the current block, keyed by block ID. It is replaced on each load
     * and released on unload or when the state machine changes.
     */
    private AssetContext stampContext;

    /**
     * Read by the loading screen's reload handler to decide whether a block must be reloaded
     * before returning to play.
     */
    private StateMachine state;

    public SpeedStampede(GameSuite suite)
    {
        super(suite);

        MessageMap.getInstance().put(SpeedStampedeMessageMap.values());

        ViewInjector.addPackage(Stamp.class.getPackage());

        // The cache instance is not stored here; it is only built and given its expiry time.
        new HTTPImageCache(getSuite(), IMAGE_CACHE_DIRECTORY)
                .setExpireTime(IMAGE_CACHE_EXPIRE);
    }

    @Override
    public LoadingScreen getStartScreen()
    {

        // Shared by the first load and the reload path. A failed block reload therefore falls back
        // to a fresh main menu.
        final Task after = new Task(this)
        {
            @Override
            public void run()
            {
                // `onCreate` runs before `setScreen`, so the menu is built before it becomes
                // current.
                GameScreen menu = new MainMenu(SpeedStampede.this);
                menu.onCreate();
                setScreen(menu);
            }
        };

        return new TPMLoadingScreen(this,
                "speed_stampede/layout/gamescreens/loading.xml",
                "speed_stampede",
                after)
        {
            @Override
            public void onReloaded()
            {
                // Runs `pop()` once the block is ready, or straight away when there is nothing to
                // reload.
                final Task pop = new Task(SpeedStampede.this)
                {
                    @Override
                    public void run()
                    {
                        pop();
                    }
                };

                // The checks run in this order because `loadBigBlock` calls `equalsIgnoreCase` on
                // the block ID. A null state or a null ID would otherwise throw.
                if (state != null
                        && state.getState() != StateMachine.State.INITIALIZING
                        && state.getDescriptorPhase().getBlockID() != null)
                {
                    // Uses the width-based overload with no progress listener. A failure after any
                    // retry shows the main menu through `after`.
                    loadBigBlock(state, pop, after, null);
                }
                else
                {
                    pop.start();
                }
            }
        };
    }

    public void loadBigBlock(final StateMachine state,
                             final Task onComplete,
                             final Task onFailure,
                             final ResourceLoadMonitor.Listener listener,
                             int maxResolution)
    {
        // Only one block context is live; loading a new block frees the old block's assets first.
        if (stampContext != null)
        {
            stampContext.release();
        }

        stampContext = getAssetManager().newAssetContext();

        final List<String> uris = new ArrayList<>();

        final Task subOnFailure;

        // The resolution does not change the URIs. It only decides whether a failure triggers one
        // more attempt at 1024. That attempt passes the caller's `onFailure` through unchanged, so
        // there is at most one retry. Example: a load at 2048 fails, retries at 1024, and if that
        // fails too, `onFailure` runs.
        if (maxResolution >= HIGH_RES_BLOCK_SIZE)
        {
            subOnFailure = new Task(this)
            {
                @Override
                public void run()
                {
                    loadBigBlock(state,
                                 onComplete,
                                 onFailure,
                                 listener,
                                 LOW_RES_BLOCK_SIZE);
                }
            };
        }
        else
        {
            subOnFailure = onFailure;
        }

        // The block ID must be non-null here. IDs "-1" and "-2" map to packaged tutorial files.
        if (state.getDescriptorPhase().getBlockID().equalsIgnoreCase(TUTORIAL_S1_BLOCK_ID))
        {
            uris.add("speed_stampede/tutorial/tutorial_s1.xml");
            uris.add("speed_stampede/tutorial/tutorial_s1.jpg");
        }
        else if (state.getDescriptorPhase().getBlockID().equalsIgnoreCase(TUTORIAL_S2_BLOCK_ID))
        {
            uris.add("speed_stampede/tutorial/tutorial_s2.xml");
            uris.add("speed_stampede/tutorial/tutorial_s2.jpg");
        }
        else
        {
            API api = API.getInstance();

            // `String.replace` swaps every occurrence of "http" for "api", so a URL starting
            // "https" becomes one starting "apis".
            uris.add(api.url(API_CONTROLLER, BIGBLOCK_SHEET_ACTION, state.getDescriptorPhase().getBlockID()).replace(
                    "http",
                    "api"));
            uris.add(api.url(API_CONTROLLER, BIGBLOCK_IMAGE_ACTION, state.getDescriptorPhase().getBlockID()).replace(
                    "http",
                    "api"));
        }

        final Task innerOnFailure = subOnFailure;
        // The asset is keyed by the block ID and built from two URIs: the sheet descriptor first,
        // then the image.
        stampContext.load(String.valueOf(state.getDescriptorPhase().getBlockID()),
                          SpriteSheet.class,
                          uris,
                          new AssetContext.AssetLoadCallback()
                          {

                              @Override
                              public void onAssetLoaded(Asset asset)
                              {
                                  onComplete.start();
                              }

                              @Override
                              public void onAssetLoadFailure(Exception exception)
                              {
                                  // Failures are logged before the retry or the caller's failure
                                  // task starts.
                                  Logger.wtf("Game", exception);
                                  innerOnFailure.start();
                              }

                              @Override
                              public void onAssetLoadProgress(double progress)
                              {
                                  // The listener is optional. Progress is forwarded with a null
                                  // first argument.
                                  if (listener != null)
                                  {
                                      listener.onProgressUpdated(null, progress);
                                  }
                              }
                          });
    }

    @Override
    public void unloadContent()
    {
        // Released before `super.unloadContent()`. The field is not cleared, so a later
        // `loadBigBlock` releases it again.
        if (stampContext != null)
        {
            stampContext.release();
        }

        super.unloadContent();
    }

    public void loadBigBlock(final StateMachine state,
                             final Task onComplete,
                             final Task onFailure,
                             final ResourceLoadMonitor.Listener listener)
    {
        // Needs a current screen with a camera. Example: a width of 800 is below 1024, so the load
        // starts at 1024 and has no retry.
        int maxRes = HIGH_RES_BLOCK_SIZE;
        int width = getCurrentScreen().getCamera().getWorldPixelWidth();
        if (width < HIGH_RES_BLOCK_LOWER_BOUND)
        {
            maxRes = LOW_RES_BLOCK_SIZE;
        }
        loadBigBlock(state,
                     onComplete,
                     onFailure,
                     listener,
                     maxRes);
    }

    public void setStateMachine(StateMachine state)
    {
        // Nothing is released when setting the first state machine. Nulling the field afterwards
        // keeps `unloadContent` and `loadBigBlock` from releasing the same context again.
        if (this.state != null && stampContext != null)
        {
            stampContext.release();
            stampContext = null;
        }

        this.state = state;
    }
}
