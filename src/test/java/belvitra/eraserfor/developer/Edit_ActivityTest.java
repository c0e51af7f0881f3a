/*
 * Robolectric tests that drive the erase screen with touch strokes and button clicks, then read
 * pixels of its edited bitmap. Each test starts from a fresh 300x300 test photo opened through
 * App.startEditing. The photo's red left half and blue right half let a check tell erased,
 * restored and untouched pixels apart. A row counts as erased when its alpha at x = 150 is below
 * half. The tests cover the soft stroke edge, the pencil, brush width, the undo history and its
 * bounds, reset, the magnifier, and handing the result to the effects screen through the
 * application object.
 */
package belvitra.eraserfor.developer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import belvitra.erasefor.developer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Edit_ActivityTest {

    /**
     * Replaced before every test, so no state carries over between tests; eraseView is read from
     * it once and no longer matches it if a test starts another editing session.
     */
    Edit_Activity edit;
    View eraseView;

    @Before
    public void pickPhoto() throws Exception {
        edit = App.startEditing(App.photo(300, 300));
        eraseView = edit.eraseView;
    }

    /**
     * performClick runs the view's click listener at once, so its effect can be checked on the
     * next line without waiting.
     */
    void click(int id) {
        edit.findViewById(id).performClick();
    }

    /**
     * Reads editedBitmap, the bitmap the strokes change, not what the view draws; alpha 0 means
     * fully erased.
     */
    int alpha(int x, int y) {
        return Color.alpha(edit.editedBitmap.getPixel(x, y));
    }

    /** Whether the row y is mostly erased at x = 150 (stroke rows are drawn from x = 50 to 250). */
    boolean erased(int y) {
        return alpha(150, y) < 128;
    }

    @Test
    public void strokeErasesUnderTheFingerWithASoftEdge() {
        App.stroke(eraseView, 50, 250, 150);

        // The centre of the row is fully cleared and 15 px off it only partly. Pixels 50 px above
        // and 100 px below the row keep their original colours.
        assertEquals(0, alpha(150, 150));
        int edge = alpha(150, 165);
        assertTrue("soft edge alpha " + edge, edge > 0 && edge < 255);
        assertEquals(Color.RED, edit.editedBitmap.getPixel(100, 100));
        assertEquals(Color.BLUE, edit.editedBitmap.getPixel(200, 250));
    }

    @Test
    public void pencilPaintsTheOriginalBack() {
        App.stroke(eraseView, 50, 250, 150);
        // The pencil draws the original photo back along the same row, so the erased pixels regain
        // red on the left and blue on the right; switching back to the eraser clears the row
        // again.
        click(R.id.img_pencil);
        App.stroke(eraseView, 50, 250, 150);

        assertEquals(Color.RED, edit.editedBitmap.getPixel(100, 150));
        assertEquals(Color.BLUE, edit.editedBitmap.getPixel(200, 150));
        click(R.id.img_eraser);
        App.stroke(eraseView, 50, 250, 150);
        assertTrue(erased(150));
    }

    @Test
    public void brushButtonTogglesTheSliderThatSetsTheWidth() {
        View panel = edit.findViewById(R.id.ll_brush_size_seekbar);
        SeekBar seekBar = (SeekBar) edit.findViewById(R.id.seekbar_brush);
        assertEquals(View.GONE, panel.getVisibility());
        click(R.id.img_brush);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Progress 10 and progress 80 give two stroke widths. Only the wider stroke may clear more
        // than half the alpha 25 px from its row.
        seekBar.setProgress(10);
        App.stroke(eraseView, 50, 250, 80);
        seekBar.setProgress(80);
        App.stroke(eraseView, 50, 250, 200);
        // A second click on the brush button hides the panel again, so the button toggles it.
        click(R.id.img_brush);
        assertEquals(View.GONE, panel.getVisibility());

        assertTrue(erased(80) && erased(200));
        assertTrue(!erased(80 + 25) && erased(200 + 25));
    }

    @Test
    public void undoAndRedoStepThroughTheStrokes() {
        App.stroke(eraseView, 50, 250, 60);
        App.stroke(eraseView, 50, 250, 240);

        // One undo removes only the latest stroke, and redo brings that stroke back.
        click(R.id.img_undo);
        assertTrue(erased(60) && !erased(240));
        click(R.id.img_redo);
        assertTrue(erased(60) && erased(240));
    }

    @Test
    public void historyKeepsTheLastFiveStrokesAndStopsAtBothEnds() {
        int[] rows = {25, 75, 125, 175, 225, 275};
        for (int y : rows) {
            App.stroke(eraseView, 50, 250, y);
        }
        // Six strokes leave five saved pictures, from after stroke 2 through after stroke 6. Only
        // four of these five undos can move back, so the last one checks that undo stops; in the
        // same way, only four of the redos can move forward.
        for (int i = 0; i < 5; i++) {
            click(R.id.img_undo);
        }
        // The oldest entry kept is the picture after the second stroke; undo stops there.
        assertTrue(erased(25) && erased(75) && !erased(125) && !erased(275));
        for (int i = 0; i < 5; i++) {
            click(R.id.img_redo);
        }
        // Redo stops at the newest stroke.
        for (int y : rows) {
            assertTrue(erased(y));
        }
    }

    @Test
    public void resetGivesTheOriginalPhoto() {
        App.stroke(eraseView, 50, 250, 150);
        click(R.id.img_reset);

        // sameAs compares size and every pixel, so reset must restore the whole picture, not just
        // the stroked row.
        assertTrue(edit.editedBitmap.sameAs(edit.originalBitmap));
    }

    @Test
    public void magnifierShowsTheSpotDuringAMoveAndHidesOnLift() {
        ImageView left = (ImageView) edit.findViewById(R.id.img_magnify_view_left);
        ImageView right = (ImageView) edit.findViewById(R.id.img_magnify_view_right);
        // The touch at y = 250, low in the photo, must show only the left magnifier; the later
        // touch at y = 20 must show the right one.
        App.touch(eraseView, MotionEvent.ACTION_DOWN, 100, 250);
        App.touch(eraseView, MotionEvent.ACTION_MOVE, 120, 250);
        App.screen(edit);

        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.GONE, right.getVisibility());
        Bitmap shown = ((BitmapDrawable) left.getDrawable()).getBitmap();
        // 2x of the 115px square around the touch: (120, 220) lies at (2 * 58, 2 * 28).
        assertEquals(Color.RED, shown.getPixel(116, 56));
        // The corner of the magnified image stays transparent.
        assertEquals(0, Color.alpha(shown.getPixel(2, 2)));

        // Lifting the finger hides the magnifier again.
        App.touch(eraseView, MotionEvent.ACTION_UP, 120, 250);
        assertEquals(View.GONE, left.getVisibility());
        App.touch(eraseView, MotionEvent.ACTION_DOWN, 100, 20);
        App.touch(eraseView, MotionEvent.ACTION_MOVE, 120, 20);
        App.screen(edit);
        assertEquals(View.VISIBLE, right.getVisibility());
    }

    @Test
    public void magnifierShowsAPhotoShorterThanItsSquare() throws Exception {
        // Restarts with a 300x100 photo. The eraseView field still belongs to the setup's
        // activity, so the touches go to edit.eraseView.
        edit = App.startEditing(App.photo(300, 100));
        App.touch(edit.eraseView, MotionEvent.ACTION_DOWN, 100, 50);
        App.touch(edit.eraseView, MotionEvent.ACTION_MOVE, 120, 50);
        App.screen(edit);

        ImageView right = (ImageView) edit.findViewById(R.id.img_magnify_view_right);
        assertEquals(View.VISIBLE, right.getVisibility());
        // The square shrinks to the photo's 100px height, from (70, 0): (120, 80) lies at 2x (50, 80).
        assertEquals(Color.RED, ((BitmapDrawable) right.getDrawable()).getBitmap().getPixel(100, 160));
    }

    @Test
    public void doneHandsTheEditedPictureToTheEffectsScreen() {
        App.stroke(eraseView, 50, 250, 150);
        click(R.id.img_done);

        Bitmap target = ((Eraser_Activity) edit.getApplication()).targetBitmap;
        // assertSame requires the very same bitmap object, not a copy, to be handed over through
        // the application object, which the code casts to Eraser_Activity.
        assertSame(edit.editedBitmap, target);
        assertEquals(0, Color.alpha(target.getPixel(150, 150)));
        // Done must start Effects_Act, as seen in the activity Robolectric records as started
        // next.
        assertEquals(Effects_Act.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }
}
