// Stand-in for android-gif-drawable: its decoder is an Android-only native library (measured: GifDrawable throws
// on load), so it cannot work here. Shows the GIF's first frame, still.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context context) {
        super(context);
    }

    /**
     * Attrs reach ImageView only; the library's view also reads GIF sources from them.
     */
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
