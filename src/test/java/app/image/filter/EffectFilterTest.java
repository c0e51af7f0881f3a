/*
 * Checks EffectFilter under Robolectric by running each filter on small solid or patterned
 * bitmaps. Exact pixels are compared with values worked out from each filter's formula. The random
 * filters are checked by counts and ranges instead.
 */
package app.image.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EffectFilterTest {

    EffectFilter filter = new EffectFilter();

    static Bitmap filled(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    static void assertRgb(int red, int green, int blue, int color) {
        // ORing in full alpha makes the comparison about red, green and blue only.
        assertEquals(Color.rgb(red, green, blue), color | 0xFF000000);
    }

    int one(Function<Bitmap, Bitmap> effect, int color) {
        // The centre of a 3x3 picture has all eight neighbours inside it, so the convolutions see
        // no clamped border.
        return effect.apply(filled(3, 3, color)).getPixel(1, 1);
    }

    @Test
    public void everyFilterKeepsSizeAndAlphaAndLeavesItsInputAsItWas() {
        Bitmap src = filled(6, 5, Color.rgb(90, 140, 200));
        // One fully transparent pixel and one half-transparent pixel show that every filter passes
        // alpha through unchanged.
        src.setPixel(2, 2, Color.TRANSPARENT);
        src.setPixel(4, 1, Color.argb(128, 200, 40, 10));
        Bitmap copy = src.copy(Bitmap.Config.ARGB_8888, false);
        List<Function<Bitmap, Bitmap>> effects = Arrays.asList(filter::applyInvert, filter::applyGreyscale,
                b -> filter.applyToning(b, 10, 1.5, 0.6, 0.12), b -> filter.applyIntensity(b, 70.0),
                b -> filter.applyBrightness(b, 80), b -> filter.applyColorBalance(b, 2, 1.8, 3),
                b -> filter.applyColorDepth(b, 10), b -> filter.applyColorOverlay(b, Color.CYAN),
                b -> filter.applyTint(b, 100), b -> filter.applyHue(b, 40), filter::applySharpen,
                filter::applyEmboss, filter::applyEngrave, filter::applyNoise, filter::applySnow,
                filter::applyShading, filter::applyBlur, filter::applySmooth);
        for (Function<Bitmap, Bitmap> effect : effects) {
            Bitmap out = effect.apply(src);
            assertEquals(6, out.getWidth());
            assertEquals(5, out.getHeight());
            assertEquals(0, Color.alpha(out.getPixel(2, 2)));
            assertEquals(128, Color.alpha(out.getPixel(4, 1)));
            assertEquals(255, Color.alpha(out.getPixel(0, 0)));
            // sameAs against the copy taken beforehand shows the filter left its input untouched.
            assertTrue(src.sameAs(copy));
        }
    }

    @Test
    public void colourFiltersGiveKnownPixels() {
        int colour = Color.rgb(100, 150, 200);
        assertRgb(155, 105, 55, one(filter::applyInvert, colour));
        assertRgb(141, 141, 141, one(filter::applyGreyscale, colour));
        assertRgb(156, 147, 142, one(b -> filter.applyToning(b, 10, 1.5, 0.6, 0.12), colour));
        assertRgb(170, 255, 255, one(b -> filter.applyIntensity(b, 70.0), colour));
        assertRgb(180, 230, 255, one(b -> filter.applyBrightness(b, 80), colour));
        assertRgb(160, 190, 235, one(b -> filter.applyColorBalance(b, 2, 1.8, 3), colour));
        assertRgb(100, 150, 200, one(b -> filter.applyColorDepth(b, 10), colour));
        assertRgb(60, 60, 100, one(b -> filter.applyColorDepth(b, 20), Color.rgb(79, 61, 100)));
        assertRgb(50, 203, 228, one(b -> filter.applyColorOverlay(b, Color.CYAN), colour));
        assertRgb(0, 255, 0, one(b -> filter.applyHue(b, 120), Color.RED));
        assertEquals(colour, one(b -> filter.applyTint(b, 0), colour));
        // Turning the tint half round keeps the brightness and swaps warm for cool.
        int turned = one(b -> filter.applyTint(b, 180), colour);
        assertEquals(141, Color.red(turned) * 0.299 + Color.green(turned) * 0.587 + Color.blue(turned) * 0.114, 1.5);
        assertTrue(Color.red(turned) > Color.blue(turned));
    }

    @Test
    public void convolutionsUseTheThreeByThreeNeighbours() {
        int colour = Color.rgb(100, 150, 200);
        assertEquals(colour, one(filter::applySharpen, colour));
        assertEquals(colour, one(filter::applyBlur, colour));
        assertEquals(colour, one(filter::applySmooth, colour));
        assertRgb(128, 128, 128, one(filter::applyEmboss, colour));
        assertRgb(128, 128, 128, one(filter::applyEngrave, colour));

        // A white column at x = 1 on black: the column's neighbours pick up a share of it.
        Bitmap column = filled(3, 3, Color.BLACK);
        for (int y = 0; y < 3; y++) {
            column.setPixel(1, y, Color.WHITE);
        }
        // Blur at (0, 1): the left neighbours clamp to black, and the white column's weights 1, 2,
        // 1 give 4 * 255 / 16 = 63.75, which rounds to 64.
        assertRgb(64, 64, 64, filter.applyBlur(column).getPixel(0, 1));
        // Smooth at (2, 1): three white cells out of nine give 3 * 255 / 9 = 85.
        assertRgb(85, 85, 85, filter.applySmooth(column).getPixel(2, 1));
        // Sharpen at the centre: 5 * 255 minus the white above and below is 765, clamped to 255.
        // At (0, 1) only the white right neighbour counts, giving -255, clamped to 0.
        assertRgb(255, 255, 255, filter.applySharpen(column).getPixel(1, 1));
        assertRgb(0, 0, 0, filter.applySharpen(column).getPixel(0, 1));
        // Emboss at (2, 1): the left column's weights 1, 1, 0 fall on white, so 510 + 128 clamps
        // to 255. Engrave's -510 + 128 clamps to 0.
        assertRgb(255, 255, 255, filter.applyEmboss(column).getPixel(2, 1));
        assertRgb(0, 0, 0, filter.applyEngrave(column).getPixel(2, 1));
    }

    @Test
    public void shadingSnowAndNoiseChangePartOfThePicture() {
        Bitmap grey = filled(41, 41, Color.rgb(100, 100, 100));
        Bitmap shaded = filter.applyShading(grey);
        assertRgb(100, 100, 100, shaded.getPixel(20, 20));
        // The corner gets f = 0.3, so 100 becomes 30. At (20, 20) f is within a thousandth of 1.
        assertTrue(Color.red(shaded.getPixel(0, 0)) < 40);

        int white = 0, changed = 0;
        Bitmap snow = filter.applySnow(grey), noise = filter.applyNoise(grey);
        for (int y = 0; y < 41; y++) {
            for (int x = 0; x < 41; x++) {
                white += snow.getPixel(x, y) == Color.WHITE ? 1 : 0;
                int n = Color.red(noise.getPixel(x, y));
                changed += n != 100 ? 1 : 0;
                assertTrue(Math.abs(n - 100) <= 48);
            }
        }
        // About one in twenty of the 1681 pixels, near 84, should turn white; the bounds leave
        // wide room for chance.
        assertTrue("snow " + white, white > 20 && white < 200);
        // A channel stays at 100 only when the draw is exactly 48, a 1-in-97 chance, so about 1664
        // pixels change.
        assertTrue("noise " + changed, changed > 1000);
    }
}
