/*
 * Static tables of drawable ids for the effects screen's background and light choices. Each
 * array's order fixes which id sits at each index, and every user of the class shares the same
 * arrays.
 */
package app.image.data;

import belvitra.erasefor.developer.R;

/**
 * Drawable ids of the effects screen's strips. bgOptionIcons lists the four options (gallery,
 * pattern, colour, none) and then one icon for each entry of bgImages; lightThumbs lines up with
 * lightOverlays.
 */
public class SharedImageData {

    public static int[] bgImages = {R.drawable.bg_image_01, R.drawable.bg_image_02,
            R.drawable.bg_image_03, R.drawable.bg_image_04, R.drawable.bg_image_05,
            R.drawable.bg_image_06, R.drawable.bg_image_07, R.drawable.bg_image_08,
            R.drawable.bg_image_09, R.drawable.bg_image_10, R.drawable.bg_image_11,
            R.drawable.bg_image_12, R.drawable.bg_image_13, R.drawable.bg_image_14,
            R.drawable.bg_image_15, R.drawable.bg_image_16, R.drawable.bg_image_17};

    /**
     * The preset icons start at index 4, so icon 4 + i stands for bgImages[i], giving 4 + 17 = 21
     * entries. A new background has to go into both arrays at the matching place.
     */
    public static int[] bgOptionIcons = {R.drawable.bg_option_gallery, R.drawable.bg_option_pattern,
            R.drawable.bg_option_color, R.drawable.bg_option_none, R.drawable.bg_image_01,
            R.drawable.bg_image_02, R.drawable.bg_image_03, R.drawable.bg_image_04,
            R.drawable.bg_image_05, R.drawable.bg_image_06, R.drawable.bg_image_07,
            R.drawable.bg_image_08, R.drawable.bg_image_09, R.drawable.bg_image_10,
            R.drawable.bg_image_11, R.drawable.bg_image_12, R.drawable.bg_image_13,
            R.drawable.bg_image_14, R.drawable.bg_image_15, R.drawable.bg_image_16,
            R.drawable.bg_image_17};

    public static int[] bgPatterns = {R.drawable.pattern_1, R.drawable.pattern_2,
            R.drawable.pattern_3, R.drawable.pattern_4};

    public static int[] lightOverlays = {R.drawable.light_1, R.drawable.light_2,
            R.drawable.light_3, R.drawable.light_4};

    /**
     * This is not a copy: both names refer to one array, so a change through either shows through
     * the other and their lengths always match.
     */
    public static int[] lightThumbs = lightOverlays;
}
