/*
 * Every filter is a per-pixel rule passed to map. map copies the source's pixels into an array,
 * replaces each pixel's red, green and blue with the rule's result while keeping its alpha, and
 * returns the array as a new ARGB_8888 bitmap. rgb rounds and clamps each channel to 0..255, so
 * rules may compute out-of-range doubles. The convolutions read neighbours from a second copy of
 * the pixels, so values that map has already rewritten never feed back in.
 */
package app.image.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Random;

/**
 * The effects screen's image filters. Each returns a new bitmap of the input's size, computed
 * pixel by pixel from the input, which is left as it was. Every pixel keeps its alpha, so the
 * erased parts of a picture stay transparent.
 */
public class EffectFilter {

    /** Gives the new colour of the pixel at (x, y); only its red, green and blue are used. */
    private interface PixelOp {
        int apply(int color, int x, int y);
    }

    private static int[] pixelsOf(Bitmap src) {
        int[] pixels = new int[src.getWidth() * src.getHeight()];
        src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        return pixels;
    }

    private static Bitmap map(Bitmap src, PixelOp op) {
        int w = src.getWidth(), h = src.getHeight();
        int[] pixels = pixelsOf(src);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                // The masks keep the source's top byte and take only the low 24 bits of the rule's
                // result. Invert's ~c flips alpha too, and this puts it back.
                pixels[i] = (pixels[i] & 0xFF000000) | (op.apply(pixels[i], x, y) & 0x00FFFFFF);
            }
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    private static int clamp(double value) {
        // Rounding comes before clamping: 255.6 gives 256 and then 255, and -3.2 gives -3 and then
        // 0.
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }

    private static int rgb(double red, double green, double blue) {
        return Color.rgb(clamp(red), clamp(green), clamp(blue));
    }

    private static double grey(int color) {
        // The weights sum to 1, so grey stays in 0..255. For (100, 150, 200) it is 29.9 + 88.05 +
        // 22.8 = 140.75, which rgb rounds to 141.
        return 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
    }

    /** Adds value to each channel. */
    public Bitmap applyBrightness(Bitmap src, final int value) {
        return map(src, (c, x, y) -> rgb(Color.red(c) + value, Color.green(c) + value, Color.blue(c) + value));
    }

    public Bitmap applyInvert(Bitmap src) {
        return map(src, (c, x, y) -> ~c);
    }

    public Bitmap applyGreyscale(Bitmap src) {
        return map(src, (c, x, y) -> rgb(grey(c), grey(c), grey(c)));
    }

    /** Turns the picture grey and tones it: each channel adds depth times its own weight. */
    public Bitmap applyToning(Bitmap src, final int depth, final double red, final double green, final double blue) {
        // With grey 140.75, depth 10 and weights 1.5, 0.6, 0.12, the channels are 155.75, 146.75
        // and 141.95, rounded to 156, 147 and 142.
        return map(src, (c, x, y) -> rgb(grey(c) + depth * red, grey(c) + depth * green, grey(c) + depth * blue));
    }

    /** Raises each channel by the given percent. */
    public Bitmap applyIntensity(Bitmap src, double percent) {
        // 70 percent gives factor 1.7, so 100 becomes 170, 150 becomes 255 and 200 clamps to 255;
        // a negative percent darkens.
        final double factor = 1 + percent / 100;
        return map(src, (c, x, y) -> rgb(Color.red(c) * factor, Color.green(c) * factor, Color.blue(c) * factor));
    }

    /** A gamma curve for each channel: a value above 1 lifts that channel's mid-tones. */
    public Bitmap applyColorBalance(Bitmap src, final double red, final double green, final double blue) {
        // Each channel is scaled to 0..1, raised to 1/weight and scaled back. Red 100 with weight
        // 2 gives 255 * sqrt(0.392) ≈ 159.7, which rounds to 160.
        return map(src, (c, x, y) -> rgb(255 * Math.pow(Color.red(c) / 255.0, 1 / red),
                255 * Math.pow(Color.green(c) / 255.0, 1 / green), 255 * Math.pow(Color.blue(c) / 255.0, 1 / blue)));
    }

    /** Rounds each channel down to a multiple of step, which leaves fewer colours. */
    public Bitmap applyColorDepth(Bitmap src, final int step) {
        // Integer division truncates before the multiply, so 79 / 20 * 20 is 60 and each channel
        // drops to the multiple at or below it.
        return map(src, (c, x, y) -> rgb(Color.red(c) / step * step, Color.green(c) / step * step, Color.blue(c) / step * step));
    }

    /** Mixes each pixel half and half with the colour. */
    public Bitmap applyColorOverlay(Bitmap src, final int color) {
        // Dividing by 2.0 keeps the half for rgb to round, so green (150 + 255) / 2.0 = 202.5
        // becomes 203.
        return map(src, (c, x, y) -> rgb((Color.red(c) + Color.red(color)) / 2.0,
                (Color.green(c) + Color.green(color)) / 2.0, (Color.blue(c) + Color.blue(color)) / 2.0));
    }

    /** Turns the colour (the I and Q of YIQ) by degree, as a television's tint knob does; brightness stays. */
    public Bitmap applyTint(Bitmap src, int degree) {
        final double cos = Math.cos(Math.toRadians(degree)), sin = Math.sin(Math.toRadians(degree));
        return map(src, (c, x, y) -> {
            int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
            double luma = grey(c);
            double i = 0.596 * r - 0.274 * g - 0.322 * b, q = 0.211 * r - 0.523 * g + 0.312 * b;
            // Rotating the (I, Q) pair leaves luma alone. At 0 degrees i2 = i and q2 = q, and the
            // inverse matrix below gives back the input up to rounding.
            double i2 = i * cos - q * sin, q2 = i * sin + q * cos;
            return rgb(luma + 0.956 * i2 + 0.621 * q2, luma - 0.272 * i2 - 0.647 * q2, luma - 1.106 * i2 + 1.703 * q2);
        });
    }

    /** Shifts each pixel's hue by the given degrees. */
    public Bitmap applyHue(Bitmap src, final float degrees) {
        return map(src, (c, x, y) -> {
            float[] hsv = new float[3];
            Color.colorToHSV(c, hsv);
            hsv[0] = (hsv[0] + degrees) % 360;
            return Color.HSVToColor(hsv);
        });
    }

    /** Adds a random amount to each channel. */
    public Bitmap applyNoise(Bitmap src) {
        final Random random = new Random();
        // nextInt(97) is 0..96, so each channel moves by -48..48, with a separate draw per
        // channel.
        return map(src, (c, x, y) -> rgb(Color.red(c) + random.nextInt(97) - 48,
                Color.green(c) + random.nextInt(97) - 48, Color.blue(c) + random.nextInt(97) - 48));
    }

    /** Turns about one pixel in twenty white. */
    public Bitmap applySnow(Bitmap src) {
        final Random random = new Random();
        return map(src, (c, x, y) -> random.nextInt(20) == 0 ? Color.WHITE : c);
    }

    /** Darkens the picture towards its corners. */
    public Bitmap applyShading(Bitmap src) {
        final double cx = src.getWidth() / 2.0, cy = src.getHeight() / 2.0;
        final double far = cx * cx + cy * cy;
        return map(src, (c, x, y) -> {
            // far is the squared distance from the centre to a corner, so f falls from 1 at the
            // centre to 0.3 at each corner.
            double f = 1 - 0.7 * ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / far;
            return rgb(Color.red(c) * f, Color.green(c) * f, Color.blue(c) * f);
        });
    }

    public Bitmap applySharpen(Bitmap src) {
        return convolve(src, new int[]{0, -1, 0, -1, 5, -1, 0, -1, 0}, 1, 0);
    }

    /** A relief lit from the top left, on mid-grey. */
    public Bitmap applyEmboss(Bitmap src) {
        // The weights sum to 0, so flat areas give exactly the offset 128, and edges push the
        // value above or below it.
        return convolve(src, new int[]{1, 1, 0, 1, 0, -1, 0, -1, -1}, 1, 128);
    }

    /** A relief cut into the picture: the emboss lit from the other side. */
    public Bitmap applyEngrave(Bitmap src) {
        return convolve(src, new int[]{-1, -1, 0, -1, 0, 1, 0, 1, 1}, 1, 128);
    }

    /** Gaussian blur. */
    public Bitmap applyBlur(Bitmap src) {
        return convolve(src, new int[]{1, 2, 1, 2, 4, 2, 1, 2, 1}, 16, 0);
    }

    /** Mean of the 3x3 neighbourhood. */
    public Bitmap applySmooth(Bitmap src) {
        return convolve(src, new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1}, 9, 0);
    }

    /** 3x3 convolution; the picture's edge pixels stand in for the neighbours outside it. */
    private static Bitmap convolve(Bitmap src, final int[] kernel, final int divisor, final int offset) {
        final int w = src.getWidth(), h = src.getHeight();
        final int[] pixels = pixelsOf(src);
        return map(src, (c, x, y) -> {
            double r = 0, g = 0, b = 0;
            for (int k = 0; k < 9; k++) {
                // k walks the 3x3 block row by row: k % 3 - 1 is the column offset and k / 3 - 1
                // the row offset, so k = 4 is the pixel itself. The clamp repeats the border, so x
                // = -1 reads x = 0.
                int nx = Math.max(0, Math.min(w - 1, x + k % 3 - 1));
                int ny = Math.max(0, Math.min(h - 1, y + k / 3 - 1));
                int n = pixels[ny * w + nx];
                r += kernel[k] * Color.red(n);
                g += kernel[k] * Color.green(n);
                b += kernel[k] * Color.blue(n);
            }
            // The divisor normalises the kernel's total before the offset is added; blur, for
            // example, divides by its weight sum of 16.
            return rgb(r / divisor + offset, g / divisor + offset, b / divisor + offset);
        });
    }
}
