/*
 * Discovers the game's assets under a base path by running one directory mapper for each asset
 * kind (layouts, layout templates, sprite sheets, sounds and music) and reports their combined
 * progress. start must be called first: it builds the five workers, binds each to the game's asset
 * manager and a subfolder of the base path, and starts them in turn. isFinished and
 * getPendingLoadCount then poll those workers, and all three methods synchronize on the same
 * instance.
 */
package ie.ralvolin.game.asset.mapper;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.asset.BulkAssetWorker;
import ie.ralvolin.game.asset.decoder.LayoutDecoder;
import ie.ralvolin.game.asset.decoder.MusicDecoder;
import ie.ralvolin.game.asset.decoder.SoundDecoder;
import ie.ralvolin.game.asset.decoder.SpriteSheetDecoder;
import ie.ralvolin.game.asset.loader.GameAssetLoader;
import ie.ralvolin.game.audio.Music;
import ie.ralvolin.game.audio.Sound;
import ie.ralvolin.game.core.io.file.FileIO;
import ie.ralvolin.game.graphics.layout.LayoutAsset;
import ie.ralvolin.game.graphics.layout.ParameterizedTemplate;
import ie.ralvolin.game.graphics.texturing.SpriteSheet;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Directory Mapper Task
 *
 * This task will use the App FileIO implementation to find all
 * assets on disk in the provided directory and adding their URIs
 * to the AssetManager.
 */
public class GameAssetMapper implements BulkAssetWorker {

    private Game game;
    private FileIO fileIO;
    private String basePath;
    private List<BulkAssetWorker> mappers;

    public GameAssetMapper(Game game, FileIO fileIO, String basePath) {

        this.game = game;
        this.fileIO = fileIO;
        this.basePath = basePath;
    }

    public synchronized void start() {

        // A fresh list on each call replaces the workers from any earlier start, so their progress
        // is no longer polled.
        this.mappers = new ArrayList<BulkAssetWorker>();

        String layoutPath = basePath + File.separator + "layout";
        String templatePath = basePath + File.separator + "layout/templates";
        // Only the graphics folder is chosen through the loader, which picks among candidate paths
        // using the game; the other four folders are fixed subpaths of the base path.
        String graphicsPath = GameAssetLoader.chooseClosestAssetPath(basePath + File.separator + "graphics", game);
        String soundsPath = basePath + File.separator + "audio/sounds";
        String musicPath = basePath + File.separator + "audio/music";

        mappers.add(new DirectoryAssetMapper<LayoutAsset>(game.getAssetManager(), fileIO, layoutPath, LayoutAsset.class, Arrays.asList(LayoutDecoder.FILE_EXTENSIONS)));
        mappers.add(new DirectoryAssetMapper<ParameterizedTemplate>(game.getAssetManager(), fileIO, templatePath, ParameterizedTemplate.class, Arrays.asList(ParameterizedTemplate.FILE_EXTENSIONS)));
        mappers.add(new DirectoryAssetMapper<SpriteSheet>(game.getAssetManager(), fileIO, graphicsPath, SpriteSheet.class, Arrays.asList(SpriteSheetDecoder.FILE_EXTENSIONS)));
        mappers.add(new DirectoryAssetMapper<Sound>(game.getAssetManager(), fileIO, soundsPath, Sound.class, Arrays.asList(SoundDecoder.FILE_EXTENSIONS)));
        mappers.add(new DirectoryAssetMapper<Music>(game.getAssetManager(), fileIO, musicPath, Music.class, Arrays.asList(MusicDecoder.FILE_EXTENSIONS)));

        // Each worker lists its folder and queues background mapping when it is started here, so
        // polling progress only makes sense after this loop.
        for (BulkAssetWorker mapper : mappers) {
            mapper.start();
        }
    }

    public synchronized boolean isFinished() {

        // Stays false until start has built the workers, so an unstarted mapper never reports
        // finished; otherwise the first unfinished worker ends the check early.
        boolean finished = false;

        if (mappers != null) {
            for (BulkAssetWorker mapper : mappers) {
                if (!mapper.isFinished())
                    return false;
            }
            finished = true;
        }

        return finished;
    }

    public synchronized int getPendingLoadCount() {

        int count = 0;

        // Sums the pending counts of all five workers; each worker's count also drains its own
        // finished tasks into the asset map, so calling this has side effects.
        for (int i = 0; i < mappers.size(); i++) {
            count += mappers.get(i).getPendingLoadCount();
        }

        return count;
    }
}
