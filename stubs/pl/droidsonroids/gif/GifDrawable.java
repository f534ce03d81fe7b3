// Stand-in for android-gif-drawable's GifDrawable (its native decoder can't load here): it opens
// the file and shows its first frame as a still picture.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

/**
 * The real GifDrawable extends Drawable and implements Animatable; this BitmapDrawable has no
 * start or stop.
 */
public class GifDrawable extends BitmapDrawable {
    public GifDrawable(String filePath) throws IOException {
        super(Resources.getSystem(), open(filePath));
    }

    private static Bitmap open(String filePath) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            throw new IOException("can't open " + filePath);
        }
        return bitmap;
    }
}
