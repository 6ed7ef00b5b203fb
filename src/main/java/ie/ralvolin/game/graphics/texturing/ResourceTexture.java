/*
 * Turns a Resource holding an encoded image into a Texture by decoding it into a Bitmap.
 * readDimensions peeks only at the image bounds, reporting the raw size and the power-of-two size
 * it will occupy without allocating pixels. prepare decodes the full bitmap with a pixel format
 * picked from the MIME type, falls back to ARGB_4444 when a decode returns null or runs out of
 * memory, pads to powers of two and then lets the base class mark it prepared. reload uploads
 * through the base class and then frees the bitmap, so every reload decodes the resource again; -1
 * in the size fields marks a failed read or a disposed texture.
 */
package ie.ralvolin.game.graphics.texturing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import ie.ralvolin.game.core.io.Resource;
import ie.ralvolin.game.core.logging.Logger;

import java.io.IOException;
import java.io.InputStream;

public class ResourceTexture extends Texture
{
    private static final String TAG = "Resource Texture";

    private Resource resource;
    /**
     * Image size as decoded, before padding, unlike width and height, which become the padded
     * size.
     */
    private int inputHeight;
    private int inputWidth;

    public ResourceTexture(Resource resource)
    {
        // No bitmap yet, so the base constructor leaves width and height at 0 until readDimensions
        // or prepare runs.
        super(null);
        this.resource = resource;
        // Linear filtering replaces the nearest-neighbour default set by the base constructor.
        minFilter = GLES20.GL_LINEAR;
        magFilter = GLES20.GL_LINEAR;
    }

    public void readDimensions()
    {
        InputStream in = null;

        try {
            in = resource.getReadStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // In bounds-only mode the decoder fills outWidth and outHeight without allocating
            // pixel memory.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(in, null, options);

            // A size of zero or less means the stream did not decode as an image.
            if (options.outWidth <= 0 || options.outHeight <= 0)
            {
                Logger.wtf(TAG, "Failed to Decode Bitmap from Resource: " + resource);
                inputHeight = -1;
                inputWidth = -1;
                height = -1;
                width = -1;
                return;
            }

            inputWidth = options.outWidth;
            inputHeight = options.outHeight;
            // For a 100x60 image this gives 128x64, the same size setCompatibleDimensions produces
            // later in prepare.
            width = nextPowerOfTwo(inputWidth);
            height = nextPowerOfTwo(inputHeight);
        }
        catch (IOException e)
        {
            Logger.wtf(TAG, "Unable to Read Resource: " + resource);
            inputHeight = -1;
            inputWidth = -1;
            height = -1;
            width = -1;
        }
        finally {
            // Close failures are ignored so they cannot replace the outcome reached above.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {}
            }
        }
    }

    @Override
    public void prepare()
    {
        InputStream in = null;

        try {
            // Fails before any stream is opened if the resource cannot be read.
            if (!resource.canRead()) {
                throw new RuntimeException("ResourceTexture - Unable to Read Resource");
            }

            // read only the bounds first
            in = resource.getReadStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            // check opt for mime type
            BitmapFactory.decodeStream(in, null, options);
            // outMimeType is null when the format is not recognised, in which case config below
            // stays null.
            String mimeType = options.outMimeType;

            // reopen the stream, since the bounds decode has consumed it
            in.close();
            in = resource.getReadStream();

            // pick the bitmap config from the mime type
            options = new BitmapFactory.Options();
            Bitmap.Config config = null;
            if (mimeType != null) {
                if (mimeType.equalsIgnoreCase("image/png")) {
                    // For PNG, save the alpha too
                    config = Bitmap.Config.ARGB_8888;
                } else if (mimeType.equalsIgnoreCase("image/jpeg")) {
                    // JPEG has no alpha channel, so RGB_565 is enough
                    config = Bitmap.Config.RGB_565;
                } else if (mimeType.equalsIgnoreCase("image/jpg")) {
                    config = Bitmap.Config.RGB_565;
                }
            }
            options.inPreferredConfig = config;
            // Decodes from the second, freshly opened stream.
            textureBitmap = BitmapFactory.decodeStream(in, null, options);
            // A null result is retried once with ARGB_4444 on a new stream, which needs half the
            // bytes per pixel of ARGB_8888.
            if (textureBitmap == null) {
                // fallback
                in.close();
                in = resource.getReadStream();
                options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_4444;
                textureBitmap = BitmapFactory.decodeStream(in, null, options);
            }

        } catch (IOException e) {
            throw new RuntimeException("Unable to Read Resource: " + resource, e);
        } catch (OutOfMemoryError e) {
            try {
                // fallback
                in.close();
                in = resource.getReadStream();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_4444;
                textureBitmap = BitmapFactory.decodeStream(in, null, options);
            } catch (OutOfMemoryError e1) {
                // still out of memory
                throw new RuntimeException("Can't allocate enough memory to load asset. Texture memory: " + MEMORY_TRACKER, e1);
            } catch (IOException e1) {
                throw new RuntimeException("Unable to Read Resource: " + resource, e1);
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {}
            }
        }

        if (textureBitmap != null)
        {
            // The input size is recorded before padding, then setCompatibleDimensions swaps in a
            // padded copy: a 100x60 bitmap becomes 128x64 while inputWidth stays 100 and
            // inputHeight 60.
            width = inputWidth = textureBitmap.getWidth();
            height = inputHeight = textureBitmap.getHeight();
            setCompatibleDimensions();
        }
        else
        {
            Logger.wtf(TAG, "Failed to Decode Bitmap from Resource: " + resource);
            inputHeight = -1;
            inputWidth = -1;
            height = -1;
            width = -1;
            throw new RuntimeException("Unable to Read Resource: " + resource);
        }

        // The base prepare sets prepared only because textureBitmap is known to be non-null at
        // this point.
        super.prepare();
    }

    @Override
    public void reload()
    {
        super.reload();
        // Runs after the upload; releaseBitmap also clears prepared, so the next reload goes
        // through prepare and decodes the resource again.
        releaseBitmap();
    }
    public int getInputWidth()
    {
        return inputWidth;
    }

    public int getInputHeight()
    {
        return inputHeight;
    }

    @Override
    public void dispose()
    {
        // Marks the input size unknown before the base class deletes the GL texture.
        inputHeight = -1;
        inputWidth = -1;
        super.dispose();
    }

    @Override
    public String toString()
    {
        // Used in log messages, so logs identify the texture by its resource URI.
        return resource.getURI();
    }
}
