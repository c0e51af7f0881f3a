/*
 * Application-wide holder for bitmaps that screens pass to each other through the application
 * object.
 */
package belvitra.eraserfor.developer;

import android.app.Application;
import android.graphics.Bitmap;

public class Eraser_Activity extends Application {
    public Bitmap sharedBitmap = null;
    public Bitmap originalBitmap = null;
    public Bitmap targetBitmap = null;
    public Bitmap extraBitmap = null;
}
