/*
 * Loads an image resource into a Texture: it checks that the resource can be read and has usable
 * dimensions, then uploads it on a thread chosen for the caller. On the GL thread the upload runs
 * at once. From the game thread it is queued on the GL executor and the method returns without
 * waiting. From any other thread, decodeLock lets only one texture be in flight: the worker
 * prepares the texture and queues the upload, and the next worker waits until that upload's task
 * clears the flag. Off the GL thread, the returned texture may not be uploaded yet.
 */
package ie.ralvolin.game.asset.decoder;

import ie.ralvolin.game.GameSuite;
import ie.ralvolin.game.asset.AssetManager;
import ie.ralvolin.game.core.io.Resource;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.task.GLTaskExecutor;
import ie.ralvolin.game.core.task.Task;
import ie.ralvolin.game.graphics.texturing.ResourceTexture;
import ie.ralvolin.game.graphics.texturing.Texture;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TextureDecoder implements AssetDecoder<Texture> {
    public static final String TAG = "Texture Decoder";

    /**
     * Used as both a flag and a monitor. It is set while a worker's upload is pending, cleared by
     * the GL task or by a failed prepare, and notified so that one waiting worker can go on.
     */
    private final AtomicBoolean decodeLock = new AtomicBoolean(false);

    private GameSuite suite;

    public TextureDecoder(GameSuite suite) {
        this.suite = suite;
    }

    @Override
    public Texture decode(List<Resource> resources) throws DecodeException {
        if (resources.size() != 1) {
            throw new DecodeException("Texture Decoder Requires Single Resource Input");
        }

        final Resource resource = resources.get(0);

        if (!resource.canRead()) {
            throw new DecodeException("Unable to Read Texture Resource");
        }

        Logger.debug(TAG, "Decoding Texture from URL " + resource.getURI());

        final ResourceTexture texture = new ResourceTexture(resource);
        // Dimensions are read before anything else so that invalid images are rejected before any
        // upload is queued.
        texture.readDimensions();

        // A width or height of zero or less fails the decode, and no upload is queued.
        if (texture.getInputWidth() <= 0 || texture.getInputHeight() <= 0) {
            throw new DecodeException("Unable to Process Texture Resource", null, resource);
        }

        // Upload directly on the GL thread, otherwise hand the upload to the GL executor;
        // other threads decode one texture at a time, guarded by decodeLock
        if (suite.isGLThread()) {
            texture.reload();
        } else if (suite.isGameThread()) {
            new Task(GLTaskExecutor.getInstance()) {
                @Override
                public void run() {
                    texture.reload();
                }
            }.start();
        } else {
            synchronized (decodeLock) {
                // The loop checks the flag again after each wakeup. wait releases the monitor,
                // which lets the GL task enter and clear the flag.
                while (decodeLock.get()) {
                    try {
                        decodeLock.wait();
                    } catch (InterruptedException e) {
                        // Restores the thread's interrupt status before reporting the interruption
                        // as a DecodeException.
                        Thread.currentThread().interrupt();
                        throw new DecodeException("Interrupted While Waiting to Decode Texture");
                    }
                }

                decodeLock.set(true);

                try {
                    // prepare runs on this worker thread while the flag is held; only reload is
                    // passed to the GL executor.
                    texture.prepare();

                    new Task(GLTaskExecutor.getInstance()) {
                        @Override
                        public void run() {
                            // The task takes the same monitor because notify may only be called by
                            // the thread holding it. The finally block clears the flag even if
                            // reload throws; otherwise every later worker decode would wait
                            // forever.
                            synchronized (decodeLock) {
                                try {
                                    texture.reload();
                                } catch (Exception e) {
                                    // Intentionally Blank
                                } finally {
                                    decodeLock.set(false);
                                    decodeLock.notify();
                                }
                            }
                        }
                    }.start();

                } catch (RuntimeException e) {
                    // If prepare or the task start throws, no GL task will clear the flag, so it
                    // is cleared here and a waiter notified before rethrowing.
                    decodeLock.set(false);
                    decodeLock.notify();
                    throw new DecodeException("Unable to Prepare Texture Resource", e, resource);
                }
            }
        }

        return texture;
    }

    @Override
    public List<AssetManager.AssetInfo> getAssetList(List<Resource> resources) throws DecodeException {
        if (resources.size() != 1) {
            throw new DecodeException("Texture Decoder Expects 1 Resource");
        }

        // One entry whose key and single source are the resource URI.
        return Arrays.asList(new AssetManager.AssetInfo(
                new AssetManager.AssetKey(resources.get(0).getURI(), Texture.class),
                Arrays.asList(resources.get(0).getURI()), this, null));
    }

    @Override
    public Class<Texture> getAssetClass() {
        return Texture.class;
    }
}
