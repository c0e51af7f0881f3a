/*
 * Robolectric tests for the effects screen. Each test reaches it by picking a 300x300 test photo,
 * erasing a full-width band along y = 150 and passing the result on with Done, so the band shows
 * whatever the screen puts behind the picture. Tests press the option buttons and tap thumbnails
 * in the option strips. They then read either the preview ImageView's bitmap or the picture that
 * captureFinalBitmap builds. Two ContentProviders defined here act as the gallery under the
 * authority "media" and share a static file path set by the test, so a picked background resolves
 * to a PNG written into the cache directory. A filter's result reaches the preview later, so that
 * test polls for it.
 */
package belvitra.eraserfor.developer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import belvitra.erasefor.developer.R;

import java.io.File;
import java.io.FileNotFoundException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Effects_ActTest {

    Effects_Act fx;
    ImageView preview;

    /** The host's gallery, answering a picked image's file path in the DATA column. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric builds the provider from its class; the test sets it before
         * registering the provider, and both providers read it.
         */
        static String path;

        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the query's arguments and always answers one row holding path in the DATA
         * column.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        public String getType(Uri uri) {
            return "image/png";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens path read-only whatever address or mode is asked for, so both galleries can
            // serve the image's bytes.
            return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    /** A gallery that gives no DATA column: the picked image is only read through its address. */
    public static class PathlessGallery extends Gallery {
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // This cursor has no DATA column and no rows, so only openFile can yield the image.
            return new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
        }
    }

    /** Picks a 300x300 photo, erases a band across its middle (y = 150) and presses Done. */
    @Before
    public void openEffects() throws Exception {
        Edit_Activity edit = App.startEditing(App.photo(300, 300));
        App.stroke(edit.eraseView, 0, 300, 150);
        fx = App.openEffects(edit);
        // The preview is the ImageView whose drawable the tests read and whose matrix the touch
        // test checks.
        preview = (ImageView) fx.findViewById(R.id.img_fx_applied);
    }

    Bitmap shown() {
        // Throws ClassCastException if the preview holds anything other than a BitmapDrawable.
        return ((BitmapDrawable) preview.getDrawable()).getBitmap();
    }

    /**
     * The index counts the strip's children from 0, in layout order.
     */
    void tap(int stripId, int index) {
        ((ViewGroup) fx.findViewById(stripId)).getChildAt(index).performClick();
    }

    /** The composed picture, as Done captures it. */
    int composed(int x, int y) {
        // Each call builds a fresh composed bitmap, so a check made after a tap sees the latest
        // background.
        return fx.captureFinalBitmap().getPixel(x, y);
    }

    @Test
    public void effectThumbnailAppliesItsFilterBehindTheProgressDialog() throws Exception {
        fx.findViewById(R.id.fx_effects).performClick();
        assertEquals(View.VISIBLE, fx.findViewById(R.id.scroll_fx_effect).getVisibility());
        assertEquals(26, ((ViewGroup) fx.findViewById(R.id.ll_fx_effect)).getChildCount());

        tap(R.id.ll_fx_effect, 1);
        // Polls until the pixel at (100, 100) is no longer red, for at most 250 rounds of 20 ms
        // (about 5 s). It calls App.idle each round so that work posted back can reach the
        // preview.
        for (int i = 0; i < 250 && shown().getPixel(100, 100) == Color.RED; i++) {
            Thread.sleep(20);
            App.idle();
        }

        // The filter at index 1 turns the red half cyan and leaves the erased band transparent.
        // The progress dialog must be dismissed once the result is shown.
        assertEquals(Color.CYAN, shown().getPixel(100, 100));
        assertEquals(0, Color.alpha(shown().getPixel(100, 150)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void lightOverlayLaysOverThePicture() {
        fx.findViewById(R.id.fx_light).performClick();
        tap(R.id.ll_fx_light, 0);

        // light_1 is a translucent circle in the top left; the bottom right stays as it was.
        int lit = shown().getPixel(75, 94);
        // The lit pixel is not plain red and has not been replaced outright: red stays stronger
        // than green while some green shows, so the overlay is blended over the picture.
        assertNotEquals(Color.RED, lit);
        assertTrue(Color.red(lit) > Color.green(lit) && Color.green(lit) > 0);
        assertEquals(Color.BLUE, shown().getPixel(290, 290));
    }

    @Test
    public void eachSliderChangesThePreviewWhenReleased() {
        // Each row holds the option button, its panel, its SeekBar and the progress to set; the
        // rows are applied in order, each on top of the last.
        int[][] sliders = {{R.id.fx_tint, R.id.ll_tint, R.id.seekbar_tint, 90},
                {R.id.fx_hue, R.id.ll_hue, R.id.seekbar_hue, 120},
                {R.id.fx_saturation, R.id.ll_saturation, R.id.seekbar_saturation, 0},
                {R.id.fx_brightness, R.id.ll_brightness, R.id.seekbar_brightness, 50},
                {R.id.fx_contrast, R.id.ll_contrast, R.id.seekbar_contrast, 2}};
        for (int[] slider : sliders) {
            Bitmap before = shown();
            fx.findViewById(slider[0]).performClick();
            assertEquals(View.VISIBLE, fx.findViewById(slider[1]).getVisibility());
            SeekBar seekBar = (SeekBar) fx.findViewById(slider[2]);
            seekBar.setProgress(slider[3]);
            // setProgress alone does not count as a release, so the test calls the listener's
            // onStopTrackingTouch itself, as a lifted finger would.
            shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
            // before holds the previous bitmap object, and sameAs of a bitmap with itself is true.
            // So each release must put a new bitmap with different pixels in the preview; changing
            // the old one in place fails.
            assertFalse("slider " + slider[2], shown().sameAs(before));
        }
        // Saturation 0 leaves grey; the erased band stays transparent.
        int grey = shown().getPixel(100, 100);
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
        assertEquals(0, Color.alpha(shown().getPixel(100, 150)));
    }

    @Test
    public void backgroundOptionsPutTheirBackgroundBehindThePicture() throws Exception {
        // The erased band at (100, 150) shows the background.
        tap(R.id.ll_bg_option, 4);
        // Option 4 puts bg_image_01 behind the picture: the erased point must take that image's
        // top-left pixel, while the red half in front stays unchanged.
        Bitmap preset = BitmapFactory.decodeResource(fx.getResources(), R.drawable.bg_image_01);
        assertEquals(preset.getPixel(0, 0), composed(100, 150));
        assertEquals(Color.RED, composed(100, 100));

        tap(R.id.ll_bg_option, 3);
        // Option 3 puts nothing behind the picture, so the band stays transparent.
        assertEquals(0, Color.alpha(composed(100, 150)));

        tap(R.id.ll_bg_option, 1);
        // Option 1 opens the pattern strip, and its second thumbnail fills the background with
        // pattern_2.
        assertEquals(View.VISIBLE, fx.findViewById(R.id.scroll_bg_pattern).getVisibility());
        tap(R.id.ll_bg_pattern, 1);
        // pattern_2 is a square from 3 to 13 on a transparent 16px tile, repeated.
        Bitmap tile = BitmapFactory.decodeResource(fx.getResources(), R.drawable.pattern_2);
        // The tile repeats every 16 px. So x = 104 falls at tile x 8 and y = 150 at tile y 6, both
        // inside the square, while x = 97 falls at tile x 1, outside it.
        assertEquals(tile.getPixel(8, 8), composed(16 * 6 + 8, 150));
        assertEquals(0, Color.alpha(composed(16 * 6 + 1, 150)));

        tap(R.id.ll_bg_option, 2);
        // Option 2 opens a colour picker dialog; accepting it unchanged must give a black
        // background.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        assertEquals(Color.BLACK, composed(100, 150));

        File photo = App.png(App.photo(40, 40), new File(fx.getCacheDir(), "background.png"));
        // The path is set before the provider is created, so that its query and openFile find the
        // file.
        Gallery.path = photo.getPath();
        Robolectric.buildContentProvider(Gallery.class).create("media");
        // Option 0 starts a chooser. The test answers it with RESULT_OK and a gallery image
        // address, as the picking app would.
        tap(R.id.ll_bg_option, 0);
        Intent chooser = shadowOf(fx).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(fx).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // A 40x40 photo is all the green band; it is stretched behind the whole picture.
        assertEquals(Color.GREEN, composed(250, 150));
    }

    @Test
    public void galleryImageWithoutAFilePathStillBecomesTheBackground() throws Exception {
        Gallery.path = App.png(App.photo(40, 40), new File(fx.getCacheDir(), "background.png")).getPath();
        // The same pick as in the test above, but with PathlessGallery registered under "media".
        Robolectric.buildContentProvider(PathlessGallery.class).create("media");
        tap(R.id.ll_bg_option, 0);
        shadowOf(fx).receiveResult(shadowOf(fx).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        assertEquals(Color.GREEN, composed(250, 150));
    }

    @Test
    public void oneFingerMovesThePictureAndTwoFingersZoomIt() {
        App.touch(preview, MotionEvent.ACTION_DOWN, 100, 100);
        App.touch(preview, MotionEvent.ACTION_MOVE, 130, 120);
        App.touch(preview, MotionEvent.ACTION_UP, 130, 120);
        float[] values = new float[9];
        preview.getImageMatrix().getValues(values);
        // A one-finger drag by (30, 20), from a start with no translation, must shift the image
        // matrix by exactly that.
        assertEquals(30, values[Matrix.MTRANS_X], 0.01);
        assertEquals(20, values[Matrix.MTRANS_Y], 0.01);

        App.touch(preview, MotionEvent.ACTION_DOWN, 100, 100);
        // The second finger goes down as pointer index 1, packed into the action with
        // ACTION_POINTER_INDEX_SHIFT, as Android does for a pointer-down event.
        App.pinch(preview, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200);
        // The two positions spread from 100 apart to 200 apart, a ratio of 2, which the matrix
        // scale must match to within 0.01.
        App.pinch(preview, MotionEvent.ACTION_MOVE, 50, 250);
        preview.getImageMatrix().getValues(values);
        assertEquals(2, values[Matrix.MSCALE_X], 0.01);
    }
}
