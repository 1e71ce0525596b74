// Stand-in for android-gif-drawable: its decoder is an Android-only native library (measured: GifDrawable throws
// on load), so it cannot work here. Shows the GIF's first frame, still.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

/**
 * Extends BitmapDrawable, unlike the library's GifDrawable, which extends Drawable and implements
 * Animatable.
 */
public class GifDrawable extends BitmapDrawable {
    /** The resource's first frame, decoded by BitmapFactory; IOException when it is no image. */
    public GifDrawable(Resources res, int id) throws IOException {
        super(res, decode(res, id));
    }

    private static Bitmap decode(Resources res, int id) throws IOException {
        Bitmap b = BitmapFactory.decodeResource(res, id);
        if (b == null) throw new IOException("cannot decode resource 0x" + Integer.toHexString(id));
        return b;
    }
}
