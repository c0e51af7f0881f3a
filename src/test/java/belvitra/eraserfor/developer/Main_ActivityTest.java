/*
 * Robolectric tests for the launcher's photo pick. A 640x400 photo must reach the erase screen
 * halved to 320x200, matching the 320 px erase view, both in the application's originalBitmap and
 * in the edit screen's own bitmap. A cancelled pick must start nothing and leave originalBitmap
 * null.
 */
package belvitra.eraserfor.developer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import belvitra.erasefor.developer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Main_ActivityTest {

    @Test
    public void pickedPhotoOpensTheEraseScreenScaledToFitTheScreen() throws Exception {
        Edit_Activity edit = App.startEditing(App.photo(640, 400));

        Bitmap original = ((Eraser_Activity) edit.getApplication()).originalBitmap;
        assertEquals(320, original.getWidth());
        assertEquals(200, original.getHeight());
        // Each checked point lies in the halved picture, so green, red and blue must keep their
        // places after scaling.
        assertEquals(Color.GREEN, original.getPixel(80, 5));
        assertEquals(Color.RED, original.getPixel(80, 100));
        assertEquals(Color.BLUE, original.getPixel(240, 100));
        assertEquals(Color.RED, edit.editedBitmap.getPixel(80, 100));
        assertEquals(320, edit.eraseView.getWidth());
    }

    @Test
    public void cancelledPickStaysOnTheLauncher() {
        Main_Activity main = App.open(Main_Activity.class, null);
        main.findViewById(R.id.btn_pick).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A cancel arrives with null data, and it must not start the erase screen.
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);

        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(((Eraser_Activity) main.getApplication()).originalBitmap);
    }
}
