/*
 * Runs the whole app under Robolectric. Before each test it erases a stripe from a test photo and
 * saves it twice from the effects screen, first over a preset background and then with none. It
 * then opens the album on the result. The tests check the saved files, opening one full size with
 * pan and zoom, sharing, and the delete prompt.
 */
package belvitra.eraserfor.developer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupMenu;

import app.image.data.ImageStorage;

import belvitra.erasefor.developer.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    Effects_Act fx;
    Bitmap firstPicture;
    File[] files;
    ActivityController<Album> album;

    /** Two pictures made through the app: one over a preset background, one with none. */
    @Before
    public void saveTwoPictures() throws Exception {
        Edit_Activity edit = App.startEditing(App.photo(300, 300));
        // A stroke along row 150 across the full width; the second picture's transparent pixel at
        // (100, 150) comes from it.
        App.stroke(edit.eraseView, 0, 300, 150);
        fx = App.openEffects(edit);
        ((ViewGroup) fx.findViewById(R.id.ll_bg_option)).getChildAt(4).performClick();
        // Child 4 of the option strip, clicked just above, is the first preset background by the
        // order of bgOptionIcons. Child 3, clicked before the second save, is no background.
        fx.findViewById(R.id.fx_done).performClick();
        firstPicture = ((Eraser_Activity) fx.getApplication()).sharedBitmap;
        ((ViewGroup) fx.findViewById(R.id.ll_bg_option)).getChildAt(3).performClick();
        fx.findViewById(R.id.fx_done).performClick();

        files = ImageStorage.getFolder(fx).listFiles();
        Arrays.sort(files);
        // The intent started by the first Done is dropped; the second one is used to build the
        // album.
        shadowOf(fx).getNextStartedActivity();
        album = Robolectric.buildActivity(Album.class, shadowOf(fx).getNextStartedActivity()).setup();
        App.idle();
    }

    GridView grid() {
        return (GridView) album.get().findViewById(R.id.grid_album);
    }

    ImgViewActivitys openSecond() {
        // Clicks the grid's second item, the picture saved with no background, and opens the
        // viewer from the intent the album started.
        grid().performItemClick(grid().getChildAt(1), 1, 1);
        return App.open(ImgViewActivitys.class, shadowOf(album.get()).getNextStartedActivity());
    }

    void menu(ImgViewActivitys view, int item) {
        view.findViewById(R.id.img_pop_up).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the item, as a tap on that menu row would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void doneSavesTheComposedPicturesAndTheAlbumOpensOneFullSize() {
        assertEquals(2, files.length);
        Bitmap first = BitmapFactory.decodeFile(files[0].getPath());
        Bitmap second = BitmapFactory.decodeFile(files[1].getPath());
        assertTrue(first.sameAs(firstPicture));
        assertEquals(Color.RED, second.getPixel(100, 100));
        assertEquals(0, Color.alpha(second.getPixel(100, 150)));
        // Where the second picture is clear, the first is opaque because its background fills the
        // erased part.
        assertEquals(255, Color.alpha(first.getPixel(100, 150)));
        assertEquals(2, grid().getAdapter().getCount());

        grid().performItemClick(grid().getChildAt(1), 1, 1);
        Intent open = shadowOf(album.get()).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("position", -1));
        assertArrayEquals(new String[]{files[0].getAbsolutePath(), files[1].getAbsolutePath()}, open.getStringArrayExtra("filepath"));
        assertArrayEquals(new String[]{files[0].getName(), files[1].getName()}, open.getStringArrayExtra("filename"));

        ImgViewActivitys view = App.open(ImgViewActivitys.class, open);
        assertTrue(view.photo.sameAs(second));
        App.touch(view.photoView, MotionEvent.ACTION_DOWN, 50, 50);
        App.touch(view.photoView, MotionEvent.ACTION_MOVE, 70, 90);
        float[] values = new float[9];
        view.photoView.getImageMatrix().getValues(values);
        // The drag from (50, 50) to (70, 90) moves the image by exactly (20, 40).
        assertEquals(20, values[Matrix.MTRANS_X], 0.01);
        assertEquals(40, values[Matrix.MTRANS_Y], 0.01);
        // The second finger goes down at x = 200 with the first at 100. The gap then widens to 200
        // and to 300, so the zoom should pass 1.2.
        App.pinch(view.photoView, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200);
        App.pinch(view.photoView, MotionEvent.ACTION_MOVE, 50, 250);
        App.pinch(view.photoView, MotionEvent.ACTION_MOVE, 10, 310);
        view.photoView.getImageMatrix().getValues(values);
        assertTrue("zoom " + values[Matrix.MSCALE_X], values[Matrix.MSCALE_X] > 1.2);
    }

    @Test
    public void shareSendsThePictureFile() {
        ImgViewActivitys view = openSecond();
        menu(view, R.id.share);

        Intent chooser = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(files[1]), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteAsksFirstAndYesRemovesThePicture() {
        ImgViewActivitys view = openSecond();
        menu(view, R.id.delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // In this dialog the positive button leaves the file in place and the viewer open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        assertTrue(files[1].exists());
        assertFalse(view.isFinishing());

        menu(view, R.id.delete);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button deletes the file and finishes the viewer.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        App.idle();
        assertFalse(files[1].exists());
        assertTrue(view.isFinishing());

        // Pausing and resuming makes onResume list the folder again, which now holds one file.
        album.pause().resume();
        assertEquals(1, grid().getAdapter().getCount());
    }
}
