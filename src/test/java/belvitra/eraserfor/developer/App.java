/*
 * Helpers that drive the app through its real screens. They open each activity from the intent the
 * previous screen started, deliver a picked photo as a gallery would, and send touch events to
 * views. idle runs queued main-thread work, so each step's results are in place before the next
 * check.
 */
package belvitra.eraserfor.developer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import belvitra.erasefor.developer.R;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;

/** Drives the app the way a person does: from the launcher, with photos the tests make. */
class App {

    /** An opaque photo: red on the left half, blue on the right, a green band across the top 40 rows. */
    static Bitmap photo(int width, int height) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // For 300x300: rows 0 to 39 are green, then red for x below 150 and blue from 150
                // on.
                photo.setPixel(x, y, y < 40 ? Color.GREEN : x < width / 2 ? Color.RED : Color.BLUE);
            }
        }
        return photo;
    }

    static File png(Bitmap bitmap, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static void idle() {
        // Robolectric's main looper holds posted work until it is idled, so a check right after a
        // click would otherwise see the earlier state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Launcher → gallery answers with the photo → the erase screen that the launcher starts. */
    static Edit_Activity startEditing(Bitmap photo) throws Exception {
        Main_Activity main = open(Main_Activity.class, null);
        main.findViewById(R.id.btn_pick).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        File file = png(photo, new File(main.getCacheDir(), "picked.png"));
        // The result carries a file URI of the PNG in the cache folder, which Main_Activity opens
        // through the content resolver.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return open(Edit_Activity.class, shadowOf(main).getNextStartedActivity());
    }

    /** Erase screen → Done → the effects screen that it starts. */
    static Effects_Act openEffects(Edit_Activity edit) {
        edit.findViewById(R.id.img_done).performClick();
        return open(Effects_Act.class, shadowOf(edit).getNextStartedActivity());
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Draws the activity's screen, as a person sees it. */
    static Bitmap screen(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The decor view has to be laid out first, since a zero width or height makes createBitmap
        // throw.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        return screen;
    }

    /** A finger stroke from (x1, y) to (x2, y) in 10px steps. */
    static void stroke(View view, float x1, float x2, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x1, y);
        // From 0 to 300 this sends DOWN at 0, moves at 10, 20, ... 300, then UP at 300. An end
        // point off the 10px grid is reached only by the UP.
        for (float x = x1 + 10; x <= x2; x += 10) {
            touch(view, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(view, MotionEvent.ACTION_UP, x2, y);
    }

    /** Two fingers at (x0, 100) and (x1, 100). */
    static void pinch(View view, int action, float x0, float x1) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = 100;
        }
        long now = SystemClock.uptimeMillis();
        // Both pointers go in one event with pointer count 2, ids 0 and 1, and precision 1 on both
        // axes.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
