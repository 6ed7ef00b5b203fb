/*
 * Wraps an Android Bitmap and the OpenGL ES 2.0 texture made from it. reload calls prepare if
 * needed and then load, which checks the size against the GL limit, pads to powers of two, uploads
 * with a format matching the bitmap config and records the estimated bytes. dispose deletes the GL
 * texture, and unload schedules dispose as a task on GLTaskExecutor, but only while loaded. The
 * static MemoryTracker keeps the running byte total across all instances, increased in load and
 * decreased in dispose. The GLES20 calls act on whichever texture is bound to GL_TEXTURE_2D in the
 * current context.
 */
package ie.ralvolin.game.graphics.texturing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import ie.ralvolin.game.asset.Asset;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.task.GLTaskExecutor;
import ie.ralvolin.game.core.task.Task;

import java.util.Locale;

public class Texture extends Asset
{
    /**
     * Running total of estimated texture bytes; the synchronized methods keep updates from several
     * threads from being lost.
     */
    public static class MemoryTracker
    {
        private long numBytes;

        public synchronized void reset()
        {
            numBytes = 0;
        }

        public long getBytes()
        {
            return numBytes;
        }

        public synchronized void alloc(long bytes)
        {
            numBytes += bytes;
        }

        public synchronized void release(long bytes)
        {
            numBytes -= bytes;
        }

        @Override
        public String toString() {
            // Formats bytes as mebibytes, so 3,145,728 bytes prints as 3.00MB.
            return String.format(Locale.US, "%.2fMB", numBytes / (1024.0 * 1024.0));
        }
    }

    public static MemoryTracker MEMORY_TRACKER = new MemoryTracker();
    /**
     * 0 means not queried yet; getMaxTextureSize fills it on first use and every instance shares
     * the value.
     */
    protected static int MAX_TEXTURE_SIZE = 0;

    /**
     * Size of the current bitmap, which becomes a power of two once setCompatibleDimensions has
     * run.
     */
    public int width;
    public int height;
    public int textureId;

    protected int minFilter;
    protected int magFilter;
    protected boolean loaded;

    protected boolean prepared;

    protected Bitmap textureBitmap;
    /**
     * Bytes this texture added to the tracker, kept so that dispose subtracts exactly the same
     * amount.
     */
    private long memoryUsage;

    public Texture(Bitmap texture)
    {
        textureBitmap = texture;
        magFilter = minFilter = GLES20.GL_NEAREST;

        if (textureBitmap != null)
        {
            width = textureBitmap.getWidth();
            height = textureBitmap.getHeight();
        }

        loaded = false;
    }

    protected void load()
    {
        // The size check runs before padding, so with a limit of 1024 a 1000-pixel side passes and
        // is padded to 1024; a rejected texture is only logged and stays not loaded.
        if (!validTextureSize())
        {
            Logger.wtf("Texture", "Incompatible texture dimensions - width " + width + ", height " + height + ", max " + getMaxTextureSize());
        }
        else
        {
            int textureIds[] = new int[1];
            GLES20.glGenTextures(1, textureIds, 0);
            textureId = textureIds[0];

            setCompatibleDimensions();

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            Logger.debug("Texture", "Loading Bitmap with Config: " + textureBitmap.getConfig().toString());

            // Estimated cost is 2 bytes per pixel for ARGB_4444 and RGB_565, 1 for ALPHA_8 and 4
            // otherwise; a 256x256 ARGB_8888 texture counts 262,144 bytes.
            switch (textureBitmap.getConfig())
            {
                case ARGB_4444:
                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, textureBitmap, GLES20.GL_UNSIGNED_SHORT_4_4_4_4, 0);
                    memoryUsage = width * height * 2;
                    break;
                case RGB_565:
                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, textureBitmap, GLES20.GL_UNSIGNED_SHORT_5_6_5, 0);
                    memoryUsage = width * height * 2;
                    break;
                case ALPHA_8:
                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_ALPHA, textureBitmap, GLES20.GL_UNSIGNED_BYTE, 0);
                    memoryUsage = width * height;
                    break;
                case ARGB_8888:
                default:
                    // This overload passes no format or type, so GLUtils derives them from the
                    // bitmap.
                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, textureBitmap, 0);
                    memoryUsage = width * height * 4;
                    break;
            }

            // Has to come before the unbind below, because setFilters changes the currently bound
            // texture.
            setFilters(minFilter, magFilter);
            MEMORY_TRACKER.alloc(memoryUsage);
            Logger.info("Texture", "Allocating " + memoryUsage + " / " + MEMORY_TRACKER + " for " + this);

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            loaded = true;
        }
    }

    public void reload()
    {
        // A missing bitmap means nothing to upload, so the call logs and returns with loaded
        // unchanged.
        if (!prepared) {prepare();}
        if (textureBitmap == null)
        {
            Logger.wtf("Texture", "Cannot reload texture without a bitmap: " + this);
            return;
        }
        load();
    }

    public void prepare()
    {
        if (textureBitmap != null) {prepared = true;}
    }

    public void setFilters(int minFilter, int magFilter)
    {
        this.minFilter = minFilter;
        this.magFilter = magFilter;

        // These parameters go to whatever texture is bound right now, so calling setFilters
        // outside load changes that texture, not necessarily this one.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
    }

    public void bind()
    {
        if (!loaded) {}

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
    }

    public void dispose()
    {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        int[] textureIds = {textureId};
        GLES20.glDeleteTextures(1, textureIds, 0);

        // memoryUsage is zeroed after release, so a second dispose takes nothing more off the
        // tracker.
        MEMORY_TRACKER.release(memoryUsage);
        Logger.info("Texture", "Releasing " + memoryUsage + " / " + MEMORY_TRACKER + " for " + this);
        memoryUsage = 0;

        loaded = false;
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        // unload schedules a GL-thread disposal only if the texture is still loaded.
        unload();
    }

    public void releaseBitmap()
    {
        if (textureBitmap != null) {
            // Recycling frees the pixel memory, and clearing prepared makes the next reload run
            // prepare first.
            textureBitmap.recycle();
            textureBitmap = null;
            prepared = false;
        }
    }

    public static boolean isPowerOfTwo(int val)
    {
        // Clears the lowest set bit: 64 gives 63 & 64 = 0, so true; 48 gives 47 & 48 = 32, so
        // false; 0 and negative values are rejected by the first test.
        return val > 0 && (val - 1 & val) == 0;
    }

    public static int nextPowerOfTwo(int val)
    {
        // Decrementing and then spreading the top bit rightward sets every lower bit: 100 becomes
        // 99, then 127, and the result is 128, while an exact power such as 64 stays 64.
        val--;
        val = val | val >> 1;
        val = val | val >> 2;
        val = val | val >> 4;
        val = val | val >> 8;
        return 1 + (val | val >> 16);
    }

    protected void setCompatibleDimensions()
    {
        // The old bitmap is drawn at the origin of a larger one, so the padding lies along the
        // right and bottom edges and pixel coordinates in the image stay unchanged.
        if (!isPowerOfTwo(width) || !isPowerOfTwo(height))
        {
            int nWidth = nextPowerOfTwo(width);
            int nHeight = nextPowerOfTwo(height);

            Bitmap bitmap = Bitmap.createBitmap(nWidth, nHeight, textureBitmap.getConfig());
            Canvas canvas = new Canvas(bitmap);

            canvas.drawBitmap(textureBitmap, 0, 0, null);
            textureBitmap.recycle();
            textureBitmap = bitmap;

            width = nWidth;
            height = nHeight;
        }
    }

    protected boolean validTextureSize()
    {
        int max = getMaxTextureSize();
        // A limit of 0, meaning the query returned nothing, accepts any positive size.
        return width > 0 && height > 0 && (width <= max && height <= max || max == 0);
    }

    public int getMaxTextureSize() {
        // Queried again on later calls until a positive value is obtained, then cached.
        if (MAX_TEXTURE_SIZE <= 0)
        {
            int[] maxTextureSize = new int[1];
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
            MAX_TEXTURE_SIZE = maxTextureSize[0];
        }

        return MAX_TEXTURE_SIZE;
    }

    @Override
    public boolean isLoaded()
    {
        return loaded;
    }

    @Override
    public boolean requiresReload()
    {
        return true;
    }

    @Override
    public void unload()
    {
        if (loaded)
        {
            // Deletion is queued as a task on GLTaskExecutor, so unload itself makes no GL calls.
            Task releaseProcess = new Task(GLTaskExecutor.getInstance())
            {
                @Override
                public void run()
                {
                    Texture.this.dispose();
                }
            };

            releaseProcess.start();
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        // Equality compares GL ids only, so two textures that were never uploaded both have id 0
        // and compare equal.
        return obj instanceof Texture ? ((Texture) obj).textureId == textureId : super.equals(obj);
    }
}
