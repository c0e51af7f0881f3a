/*
 * Keeps the app's saved pictures as PNG files in its own pictures folder on external storage. save
 * writes a new file there, and getFolder is the folder the album lists, so both use one place.
 */
package app.image.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's picture folder on external storage, which the album lists.
 */
public class ImageStorage {

    public static File getFolder(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    /**
     * Writes the bitmap as a PNG, so transparent parts stay transparent, under a new name made from
     * the time; names sort in the order the pictures were saved.
     */
    public static void save(Bitmap bitmap, Context context) {
        File folder = getFolder(context);
        folder.mkdirs();
        long stamp = System.currentTimeMillis();
        File file = new File(folder, "img_" + stamp + ".png");
        // Two saves in the same millisecond would clash, so the stamp steps up by one until the
        // name is free: if img_N.png is taken, the next try is img_N+1.png.
        while (file.exists()) {
            file = new File(folder, "img_" + (++stamp) + ".png");
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("ImageStorage", "could not save " + file, e);
        }
    }
}
