/*
 * Builds one bitmap for the magnifier from three layers, all stretched to the image's size: the
 * mask, the image cut to it, then the glass on top. The view then shows that bitmap stretched to
 * its own size.
 */
package backgroundss.erase.mask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The erase screen's magnifier: shows an image, stretched to the view's size, cut to the opaque part
 * of a mask, with a glass drawn over it.
 */
public class MaskImageView extends ImageView {

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
    }

    public void setImages(Bitmap image, Bitmap mask, Bitmap glass) {
        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Rect bounds = new Rect(0, 0, result.getWidth(), result.getHeight());
        // The mask has to go down first. SRC_IN below scales each image pixel by the alpha already
        // in the result, so a half-transparent mask pixel keeps half of the image there.
        canvas.drawBitmap(mask, null, bounds, null);
        // SRC_IN keeps the image only where the mask is opaque.
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(image, null, bounds, paint);
        canvas.drawBitmap(glass, null, bounds, null);
        setImageBitmap(result);
    }
}
