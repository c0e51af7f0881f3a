/*
 * Screen for editing the image stored on the application object: it applies preset filters and
 * colour adjustments to a preview, sets the background behind it, lets the preview be moved,
 * zoomed and rotated by touch, and saves a snapshot of the result. onCreate reads the source
 * bitmap, builds the thumbnail strips and wires the buttons and seek bars. A tap on a thumbnail or
 * the release of a seek bar only updates shared fields (the effect result, the adjustment values
 * and the use flags); updatePreview then rebuilds the preview from those fields in a fixed order.
 * Effects run on a worker thread and hand back to the UI thread for the redraw. The done button
 * captures the preview and its background, stores it, saves it and opens the album screen.
 */
package belvitra.eraserfor.developer;

import app.image.data.ImageStorage;
import app.image.data.SharedImageData;
import app.image.filter.EffectFilter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import belvitra.erasefor.developer.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import yuku.ambilwarna.AmbilWarnaDialog;
import yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener;

public class Effects_Act extends Activity implements OnClickListener,OnTouchListener  {


	/**
	 * Set in onCreate to the same bitmap as sourceBitmap.
	 */
	Bitmap originalBitmap;

	ProgressDialog progressDialog;
	/**
	 * Used only to decode the light overlays, with inPurgeable set in onCreate.
	 */
	BitmapFactory.Options decodeOptions;
	/**
	 * sourceBitmap is the unfiltered input, baseBitmap is the input that effects are applied to,
	 * effectBitmap holds the last effect result, and pickedBitmap holds the last gallery image
	 * used as the background.
	 */
	Bitmap sourceBitmap, baseBitmap, effectBitmap,pickedBitmap;
	Bitmap thumbSource;
	/**
	 * lightIndex indexes SharedImageData.lightOverlays; pickedColor is the last colour confirmed
	 * in the picker and is the colour the picker opens with.
	 */
	int lightIndex, pickedColor;
	/**
	 * Thumbnail bitmaps in the same order as the effect numbers in applyEffectAsync, so the list
	 * position of a thumbnail is the effect it triggers.
	 */
	private ArrayList<Bitmap> effectThumbs = null;
	ImageView previewImage;
	SeekBar brightnessBar, contrastBar, saturationBar, tintBar, hueBar;
	LinearLayout effectsLayout, lightLayout,bgOptionLayout,bgPatternLayout;
	RelativeLayout finalLayout;
	/**
	 * Seek bar values stored until the bar is released; tintLevel is passed to applyTint and
	 * brightness to applyBrightness.
	 */
	int brightness = 0, tintLevel = 55;
	float zoomScale = 0.0f, contrastValue = 0.0f, saturationValue = 0.0f, hueValue = 0.0f;
	EffectFilter effectFilter;
	/**
	 * Each use flag makes updatePreview apply its step. The shown code sets them to true and never
	 * back to false, so a step stays active once its control has been used.
	 */
	boolean useEffectBitmap = false, useLightEffect = false, useSaturation = false,
			useTint = false, useHue = false;

	private Matrix drawMatrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	/**
	 * 0 = no gesture, 1 = one-finger drag, 2 = two-finger zoom and rotate.
	 */
	private int touchMode = 0;
	private PointF startPoint = new PointF();
	private PointF midPoint = new PointF();
	/**
	 * oldDist is the finger spacing when the second finger went down; startRotation is the angle
	 * between the fingers at that moment.
	 */
	private float oldDist = 1f, startRotation = 0f, currentRotation = 0f;
	/**
	 * Non-null only between a second finger going down and a finger going up, which is the window
	 * in which rotation is applied.
	 */
	private float[] pointerCoords = null;
	
	/**
	 * Distance between the first two pointers; for example, pointers at (0,0) and (30,40) give
	 * sqrt(900+1600) = 50.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	/**
	 * Scales each RGB channel by (value+1) and adds 127.5*(1-(value+1)), so mid grey 127.5 stays
	 * fixed while other levels move away from it. With value 1, a channel of 200 becomes 400-127.5
	 * = 272.5, which clamps to 255, and 100 becomes 72.5. With value 0 the matrix is the identity.
	 * Alpha is passed through unchanged, and a new ARGB_8888 bitmap is returned.
	 */
	private Bitmap adjustContrast(Bitmap src, float value) {
        Bitmap bmOut = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);

        ColorMatrix cm = new ColorMatrix(new float[]
        {
		    value + 1, 0, 0, 0, (-0.5f * (value + 1) + 0.5f) * 255.0f,
        	0, value + 1, 0, 0, (-0.5f * (value + 1) + 0.5f) * 255.0f,
        	0, 0, value + 1, 0, (-0.5f * (value + 1) + 0.5f) * 255.0f,
        	0, 0, 0, 1, 0
        });
        
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        
        Canvas can = new Canvas(bmOut);
        can.drawBitmap(src, 0, 0, paint);
        return bmOut;
    }




	/**
	 * Writes the point halfway between the first two pointers into the given PointF, which serves
	 * as the pivot for zooming.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float middleX = (event.getX(0) + event.getX(1)) / 2;
		float middleY = (event.getY(0) + event.getY(1)) / 2;
		point.set(middleX, middleY);
	}
	
	/**
	 * Angle in degrees of the vector from pointer 1 to pointer 0, from atan2, so it lies between
	 * -180 and 180.
	 */
	private float rotation(MotionEvent event) {
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}
	
	/**
	 * ColorMatrix.setSaturation uses 0 for greyscale and 1 to leave colours unchanged, with larger
	 * values boosting saturation. Since the saturation bar divides its progress by 4, a progress
	 * of 4 leaves the image as it is.
	 */
	private Bitmap adjustSaturation(Bitmap source, float value) {
        Bitmap bmOut = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasResult = new Canvas(bmOut);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(value);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(filter);
        canvasResult.drawBitmap(source, 0, 0, paint);
        return bmOut;
    }
	/**
	 * Fills the pattern strip with one item per pattern. Each item's tag holds its index, and the
	 * click handler reads the tag back to choose which drawable to tile.
	 */
	private void populateBgPatterns()

	{
		
	    // Clears any items from an earlier fill so that repeated calls do not add duplicates.
	    bgPatternLayout.removeAllViewsInLayout();

	    for (int i = 0; i < SharedImageData.bgPatterns.length; i++) {
	        View layout_item = getLayoutInflater().inflate(R.layout.scroll_layout_items, null);
	        layout_item.setOnClickListener(new OnClickListener() {

	            public void onClick(View view) {
	                int position = Integer.parseInt(view.getTag().toString());
	                Bitmap tmp = BitmapFactory.decodeResource(getResources(), SharedImageData.bgPatterns[position]);
	                BitmapDrawable result = new BitmapDrawable(getResources(), tmp);
	                // Repeating on both axes tiles the small pattern across the whole layout
	                // instead of stretching it.
	                result.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
	                
	                // View.setBackground only exists from API 16 (Jelly Bean), so older devices
	                // use the deprecated setter.
	                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
	                    finalLayout.setBackgroundDrawable(result);
	                }else {
	                    finalLayout.setBackground(result);
	                }
	            }
	        });
	        ((ImageView) layout_item.findViewById(R.id.img_layout)).setImageResource(SharedImageData.bgPatterns[i]);
	        layout_item.setTag(i);
	        bgPatternLayout.addView(layout_item);

	    }
	}

	/**
	 * Builds the background-option strip. Each item's tag is the position that onBgOptionSelected
	 * switches on.
	 */
	private void populateBgOptions() {
	    bgOptionLayout.removeAllViewsInLayout();
	   
	  
	    for (int i = 0; i < SharedImageData.bgOptionIcons.length; i++) {
	        View layout_item = getLayoutInflater().inflate(R.layout.scroll_layout_items, null);
	        layout_item.setOnClickListener(new OnClickListener() {

	            public void onClick(View view) {
	                int position = Integer.parseInt(view.getTag().toString());
	                // The pattern strip is hidden before the option is handled. For option 1 this
	                // means the toggle in onBgOptionSelected always sees GONE, so tapping that
	                // option always shows the pattern strip.
	                findViewById(R.id.scroll_bg_pattern).setVisibility(View.GONE);
	                onBgOptionSelected(position);
	            }
	        });
	        ((ImageView) layout_item.findViewById(R.id.img_layout)).setImageResource(SharedImageData.bgOptionIcons[i]);
	        layout_item.setTag(i);
	        bgOptionLayout.addView(layout_item);
	    }
	}


	/**
	 * Builds the effect strip from effectThumbs, so buildEffectThumbs must run first. A tap
	 * applies that index's effect to baseBitmap. Every effect starts from baseBitmap, so choosing
	 * one effect replaces the previous one rather than stacking on it.
	 */
	private void populateEffectThumbs() {

		effectsLayout.removeAllViewsInLayout();

		for (int i = 0; i < effectThumbs.size(); i++) {
			View layout_item = getLayoutInflater().inflate(
					R.layout.scroll_layout_items, null);
			layout_item.setOnClickListener(new OnClickListener() {

				public void onClick(View view) {
					int position = Integer.parseInt(view.getTag().toString());
					useEffectBitmap = true;
					applyEffectAsync(position, baseBitmap);
				}
			});
			((ImageView) layout_item.findViewById(R.id.img_layout))
					.setImageBitmap(effectThumbs.get(i));
			layout_item.setTag(i);
			effectsLayout.addView(layout_item);
		}

	}

	/**
	 * Builds the light strip. Icons come from lightThumbs, and a tap selects the matching entry of
	 * lightOverlays for updatePreview. The loop runs to the length of lightOverlays, so
	 * lightThumbs needs at least that many entries.
	 */
	private void populateLightThumbs() {

		lightLayout.removeAllViewsInLayout();

		for (int i = 0; i < SharedImageData.lightOverlays.length; i++) {
			View layout_item = getLayoutInflater().inflate(
					R.layout.scroll_layout_items, null);
			layout_item.setOnClickListener(new OnClickListener() {

				public void onClick(View view) {
					lightIndex = Integer.parseInt(view.getTag().toString());
					useLightEffect = true;
					updatePreview();
				}
			});
			((ImageView) layout_item.findViewById(R.id.img_layout))
					.setImageResource(SharedImageData.lightThumbs[i]);
			layout_item.setTag(i);
			lightLayout.addView(layout_item);
		}

	}


	/**
	 * Returns a new bitmap the size of bgBitmap, with frontBitmap stretched to that size (without
	 * filtering) and drawn over it, so transparent parts of the overlay let the image show
	 * through.
	 */
	public Bitmap overlayBitmap(Bitmap bgBitmap, Bitmap frontBitmap) {
		Bitmap bitmap = Bitmap.createBitmap(bgBitmap.getWidth(),
				bgBitmap.getHeight(), Config.ARGB_8888);
		frontBitmap = Bitmap.createScaledBitmap(frontBitmap, bitmap.getWidth(),
				bitmap.getHeight(), false);
		Canvas canvas = new Canvas(bitmap);
		
		
		canvas.drawBitmap(bgBitmap, new Matrix(), null);
		canvas.drawBitmap(frontBitmap, new Matrix(), null);
		return bitmap;
	}

	/**
	 * managedQuery ties the cursor to this activity's lifecycle. If the DATA column exists, the
	 * path stored in the first row is returned.
	 */
	public String getRealPathFromUri(Uri contentUri, Activity activity) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.managedQuery(contentUri, proj, null, null,
				null);
		// A provider may give no cursor or no DATA column; the caller then reads the Uri itself.
		if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
			return null;
		}
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	
	private InterstitialAd interstitialAd;
	
	/**
	 * Creates an interstitial with the ad unit id from resources, requests an ad, and shows it as
	 * soon as it finishes loading.
	 */
	public void loadInterstitialAd() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources().getString(R.string.full));
		AdRequest adRequest = new AdRequest.Builder()
		.build();
		interstitialAd.loadAd(adRequest);
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				interstitialAd.show();
			}
		});
	}
		
	// Applies a background option: gallery image, pattern list, color picker, no background or a preset image
	protected void onBgOptionSelected(int position) {
	    // Position 0 opens the gallery with request code 1, which onActivityResult checks for.
	    // Position 1 toggles the pattern strip, 2 opens the colour picker, and 3 clears the
	    // background to transparent.
	    switch (position) {
	        case 0:
	            Intent intent = new Intent(Intent.ACTION_PICK, Media.EXTERNAL_CONTENT_URI);
	            intent.setType("image/*");
	            startActivityForResult(Intent.createChooser(intent, "Select File"), 1);
	            break;
	        case 1:
	            if (findViewById(R.id.scroll_bg_pattern).getVisibility() == View.GONE) {
	                findViewById(R.id.scroll_bg_pattern).setVisibility(View.VISIBLE);
	            } else {
	                findViewById(R.id.scroll_bg_pattern).setVisibility(View.GONE);
	            }
	            break;
	        case 2:
	            openColorPicker(false);
	            break;
	        case 3:
	            // The drawable is cleared first so that a tiled pattern or picked image does not
	            // remain under the transparent colour.
	            finalLayout.setBackgroundDrawable(null);
	            finalLayout.setBackgroundColor(Color.TRANSPARENT);
	            break;
	        default:
	            // Positions 4 to 20 map to bgImages[0] to bgImages[16]; for example, position 7
	            // uses bgImages[3]. Any other position does nothing.
	            if (position >= 4 && position <= 20) {
	                finalLayout.setBackgroundResource(SharedImageData.bgImages[position - 4]);
	            }
	    }
	}



	/**
	 * Opens the colour picker starting at pickedColor. OK stores the colour and fills the
	 * background with it; cancel leaves both as they were.
	 */
	void openColorPicker(boolean supportsAlpha) {
	    AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, pickedColor, supportsAlpha, new OnAmbilWarnaListener() {
	        @Override
	        public void onOk(AmbilWarnaDialog dialog, int color) {
	            pickedColor = color;
	            finalLayout.setBackgroundColor(pickedColor);
	        }

	        @Override
	        public void onCancel(AmbilWarnaDialog dialog) {

	        }
	    });

	    dialog.show();
	}


	/**
	 * Rebuilds the preview from scratch on every call, starting from the effect result once an
	 * effect has been chosen, so adjustments never compound across calls. Brightness and contrast
	 * are always applied, with their initial values of 0. Saturation, tint and hue are applied
	 * only after their bar has been released once. The light overlay is drawn last, so it is not
	 * affected by the colour steps.
	 */
	public void updatePreview() {
		Bitmap tmpBitmap = sourceBitmap;
		if (useEffectBitmap)
			tmpBitmap = effectBitmap;
		
		tmpBitmap = effectFilter.applyBrightness(tmpBitmap, brightness);
		tmpBitmap = adjustContrast(tmpBitmap, contrastValue);
		if (useSaturation)
			tmpBitmap = adjustSaturation(tmpBitmap, saturationValue);
		if (useTint)
			tmpBitmap = effectFilter.applyTint(tmpBitmap, tintLevel);
		if (useHue)
			tmpBitmap = effectFilter.applyHue(tmpBitmap, hueValue);
		if (useLightEffect) {
			// The overlay is decoded again on each call and stretched to the preview size in
			// overlayBitmap.
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),SharedImageData.lightOverlays[lightIndex], decodeOptions);
			tmpBitmap = overlayBitmap(tmpBitmap, bitmap);
		}
		previewImage.setImageBitmap(tmpBitmap);
	}

	/**
	 * Renders every effect on one 100x100 copy of the source, which ignores the aspect ratio, to
	 * keep thumbnail work small. The order of adds must match the effect numbers 0 to 25 in
	 * applyEffectAsync, because the list index becomes the tap tag.
	 */
	public void buildEffectThumbs() {
		effectThumbs = null;
		effectThumbs = new ArrayList<Bitmap>();

		thumbSource = Bitmap.createScaledBitmap(sourceBitmap, 100, 100, true);
		effectThumbs.add(thumbSource);
		effectThumbs.add(effectFilter.applyInvert(thumbSource));
		effectThumbs.add(effectFilter.applyToning(thumbSource, 10, 1.5, 0.6, 0.12));
		effectThumbs.add(effectFilter.applyToning(thumbSource, 10, 0.88, 2.45, 1.43));
		effectThumbs.add(effectFilter.applyToning(thumbSource, 10, 1.2, 0.87, 2.1));
		effectThumbs.add(effectFilter.applyIntensity(thumbSource, 70.0));
		effectThumbs.add(effectFilter.applyBrightness(thumbSource, 80));
		effectThumbs.add(effectFilter.applyColorBalance(thumbSource, 1.8, 1.8, 1.8));
		effectThumbs.add(effectFilter.applyGreyscale(thumbSource));
		effectThumbs.add(effectFilter.applyColorDepth(thumbSource, 10));
		effectThumbs.add(effectFilter.applyColorOverlay(thumbSource, Color.CYAN));
		effectThumbs.add(effectFilter.applyColorOverlay(thumbSource, Color.YELLOW));
		effectThumbs.add(effectFilter.applyColorOverlay(thumbSource, Color.GREEN));
		effectThumbs.add(effectFilter.applyTint(thumbSource, 100));
		effectThumbs.add(effectFilter.applySharpen(thumbSource));
		effectThumbs.add(effectFilter.applyEmboss(thumbSource));
		effectThumbs.add(effectFilter.applyEngrave(thumbSource));
		effectThumbs.add(effectFilter.applyColorBalance(thumbSource, 2, 1.8, 3));
		effectThumbs.add(effectFilter.applyColorBalance(thumbSource, 2, 2.5, 1.8));
		effectThumbs.add(effectFilter.applyColorBalance(thumbSource, 3, 2, 1.8));
		effectThumbs.add(effectFilter.applyColorBalance(thumbSource, 2.8, 3, 3));
		effectThumbs.add(effectFilter.applyNoise(thumbSource));
		effectThumbs.add(effectFilter.applySnow(thumbSource));
		effectThumbs.add(effectFilter.applyShading(thumbSource));
		effectThumbs.add(effectFilter.applyBlur(thumbSource));
		effectThumbs.add(effectFilter.applySmooth(thumbSource));
	}

	/**
	 * Runs the chosen effect off the UI thread: it shows a progress dialog on the UI thread,
	 * computes effectBitmap, then on the UI thread redraws the preview and dismisses the dialog.
	 * Each number uses the same filter call and arguments as the thumbnail at that index.
	 */
	public void applyEffectAsync(final int effectNo, final Bitmap bm) {

		Thread thread = new Thread() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog = ProgressDialog.show(
								Effects_Act.this, "Progress",
								"Please wait...", true);

					}
				});

				// Effect 0 restores the unfiltered source. A number outside 0 to 25 leaves
				// effectBitmap as it was, and the preview is simply redrawn.
				if (effectNo == 0)
					effectBitmap = sourceBitmap;
				else if (effectNo == 1)
					effectBitmap = effectFilter.applyInvert(bm);
				else if (effectNo == 2)
					effectBitmap = effectFilter.applyToning(bm, 10, 1.5, 0.6, 0.12);
				else if (effectNo == 3)
					effectBitmap = effectFilter.applyToning(bm, 10, 0.88, 2.45,
							1.43);
				else if (effectNo == 4)
					effectBitmap = effectFilter.applyToning(bm, 10, 1.2, 0.87, 2.1);
				else if (effectNo == 5)
					effectBitmap = effectFilter.applyIntensity(bm, 70.0);
				else if (effectNo == 6)
					effectBitmap = effectFilter.applyBrightness(bm, 80);
				else if (effectNo == 7)
					effectBitmap = effectFilter.applyColorBalance(bm, 1.8, 1.8, 1.8);
				else if (effectNo == 8)
					effectBitmap = effectFilter.applyGreyscale(bm);
				else if (effectNo == 9)
					effectBitmap = effectFilter.applyColorDepth(bm, 10);
				else if (effectNo == 10)
					effectBitmap = effectFilter.applyColorOverlay(bm, Color.CYAN);
				else if (effectNo == 11)
					effectBitmap = effectFilter.applyColorOverlay(bm, Color.YELLOW);
				else if (effectNo == 12)
					effectBitmap = effectFilter.applyColorOverlay(bm, Color.GREEN);
				else if (effectNo == 13)
					effectBitmap = effectFilter.applyTint(bm, 100);
				else if (effectNo == 14)
					effectBitmap = effectFilter.applySharpen(bm);
				else if (effectNo == 15)
					effectBitmap = effectFilter.applyEmboss(bm);
				else if (effectNo == 16)
					effectBitmap = effectFilter.applyEngrave(bm);
				else if (effectNo == 17)
					effectBitmap = effectFilter.applyColorBalance(bm, 2, 1.8, 3);
				else if (effectNo == 18)
					effectBitmap = effectFilter.applyColorBalance(bm, 2, 2.5, 1.8);
				else if (effectNo == 19)
					effectBitmap = effectFilter.applyColorBalance(bm, 3, 2, 1.8);
				else if (effectNo == 20)
					effectBitmap = effectFilter.applyColorBalance(bm, 2.8, 3, 3);
				else if (effectNo == 21)
					effectBitmap = effectFilter.applyNoise(bm);
				else if (effectNo == 22)
					effectBitmap = effectFilter.applySnow(bm);
				else if (effectNo == 23)
					effectBitmap = effectFilter.applyShading(bm);
				else if (effectNo == 24)
					effectBitmap = effectFilter.applyBlur(bm);
				else if (effectNo == 25)
					effectBitmap = effectFilter.applySmooth(bm);
				 

				// The redraw is posted to the UI thread because views may only be changed there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updatePreview();
						progressDialog.dismiss();
					}
				});
			}

		};
		thread.start();

	}

	/**
	 * Renders finalLayout, which holds the background and the transformed preview, into its
	 * drawing cache, makes a bitmap from it, then releases the cache.
	 */
	public Bitmap captureFinalBitmap() {
		finalLayout.buildDrawingCache();
		Bitmap catchBitmap = Bitmap.createBitmap(finalLayout.getDrawingCache());

		finalLayout.destroyDrawingCache();
		return catchBitmap;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Only the gallery request (code 1) made by option 0 of onBgOptionSelected is handled
	    // here, and only when the user picked an image.
	    if (resultCode == RESULT_OK && requestCode == 1) {
	        // Resolves the content Uri to a file path through the DATA column of the first row,
	        // then decodes that file at full size, or the Uri's stream when there is no path.
	        Uri selectedImageUri = data.getData();
	        String selectedImagePath = getRealPathFromUri(selectedImageUri, this);
	        if (selectedImagePath != null) {
	            pickedBitmap = BitmapFactory.decodeFile(selectedImagePath, new BitmapFactory.Options());
	        } else {
	            try (InputStream in = getContentResolver().openInputStream(selectedImageUri)) {
	                pickedBitmap = BitmapFactory.decodeStream(in);
	            } catch (IOException e) {
	                // If the stream cannot be opened or read, the background stays as it was.
	                return;
	            }
	        }
	        // The picked image is set as a plain background, stretched to the layout rather than
	        // tiled.
	        BitmapDrawable result = new BitmapDrawable(getResources(), pickedBitmap);
	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
	            finalLayout.setBackgroundDrawable(result);
	        } else {
	            finalLayout.setBackground(result);
	        }
	    }
	}


	/**
	 * Each effect button shows its own panel and hides the other panels and both background
	 * strips, so only one panel is ever open.
	 */
	public void onClick(View v) {
	    switch (v.getId()) {
	        case R.id.fx_effects:
	            findViewById(R.id.scroll_bg_pattern).setVisibility(View.GONE);
	            findViewById(R.id.scroll_bg_options).setVisibility(View.GONE);
	            findViewById(R.id.ll_hue).setVisibility(View.GONE);
	            findViewById(R.id.scroll_fx_light).setVisibility(View.GONE);
	            findViewById(R.id.scroll_fx_effect).setVisibility(View.VISIBLE);
	            findViewById(R.id.ll_saturation).setVisibility(View.GONE);
	            findViewById(R.id.ll_tint).setVisibility(View.GONE);
	            findViewById(R.id.ll_contrast).setVisibility(View.GONE);
	            findViewById(R.id.ll_brightness).setVisibility(View.GONE);
	            break;
	        case R.id.fx_saturation:
	            findViewById(R.id.scroll_bg_pattern).setVisibility(View.GONE);
	            findViewById(R.id.scroll_bg_options).setVisibility(View.GONE);
	            findViewById(R.id.ll_hue).setVisibility(View.GONE);
	            findViewById(R.id.scroll_fx_light).setVisibility(View.GONE);
	            findViewById(R.id.scroll_fx_effect).setVisibility(View.GONE);
	            findViewById(R.id.ll_saturation).setVisibility(View.VISIBLE);
	            findViewById(R.id.ll_tint).setVisibility(View.GONE);
	            findViewById(R.id.ll_contrast).setVisibility(View.GONE);
	            findViewById(R.id.ll_brightness).setVisibility(View.GONE);
	            break;
	        case R.id.fx_tint:
	            findViewById(R.id.scroll_bg_pattern).setVisibility(View.GONE);
	            findViewById(R.id.scroll_bg_options).setVisibility(View.GONE);
	            findViewById(R.id.ll_hue).setVisibility(View.GONE);
	            findViewById(R.id.scroll_fx_light).setVisibility(View.GONE);
	            findViewById(R.id.scroll_fx_effect).setVisibility(View.GONE);
	            findViewById(R.id.ll_saturation).setVisibility(View.GONE);
	            findViewById(R.id.ll_tint).setVisibility(View.VISIBLE);
	            findViewById(R.id.ll_contrast).setVisibility(View.GONE);
	            findViewById(R.id.ll_brightness).setVisibility(View.GONE);
	            break;
	        case R.id.fx_contrast:
	            findViewById(R.id.scroll_bg_pattern).setVisibility(View.GONE);
	            findViewById(R.id.scroll_bg_options).setVisibility(View.GONE);
	            findViewById(R.id.ll_hue).setVisibility(View.GONE);
	            findViewById(R.id.scroll_fx_light).setVisibility(View.GONE);
	            findViewById(R.id.scroll_fx_effect).setVisibility(View.GONE);
	            findViewById(R.id.ll_saturation).setVisibility(View.GONE);
	            findViewById(R.id.ll_tint).setVisibility(View.GONE);
	            findViewById(R.id.ll_contrast).setVisibility(View.VISIBLE);
	            findViewById(R.id.ll_brightness).setVisibility(View.GONE);
	            break;
	        case R.id.fx_hue:
	            findViewById(R.id.scroll_bg_pattern).setVisibility(View.GONE);
	            findViewById(R.id.scroll_bg_options).setVisibility(View.GONE);
	            findViewById(R.id.ll_hue).setVisibility(View.VISIBLE);
	            findViewById(R.id.scroll_fx_light).setVisibility(View.GONE);
	            findViewById(R.id.scroll_fx_effect).setVisibility(View.GONE);
	            findViewById(R.id.ll_saturation).setVisibility(View.GONE);
	            findViewById(R.id.ll_tint).setVisibility(View.GONE);
	            findViewById(R.id.ll_contrast).setVisibility(View.GONE);
	            findViewById(R.id.ll_brightness).setVisibility(View.GONE);
	            break;
	        case R.id.fx_light:
	            findViewById(R.id.scroll_bg_pattern).setVisibility(View.GONE);
	            findViewById(R.id.scroll_bg_options).setVisibility(View.GONE);
	            findViewById(R.id.ll_hue).setVisibility(View.GONE);
	            findViewById(R.id.scroll_fx_light).setVisibility(View.VISIBLE);
	            findViewById(R.id.scroll_fx_effect).setVisibility(View.GONE);
	            findViewById(R.id.ll_saturation).setVisibility(View.GONE);
	            findViewById(R.id.ll_tint).setVisibility(View.GONE);
	            findViewById(R.id.ll_contrast).setVisibility(View.GONE);
	            findViewById(R.id.ll_brightness).setVisibility(View.GONE);
	            break;
	        case R.id.fx_brightness:
	            findViewById(R.id.scroll_bg_pattern).setVisibility(View.GONE);
	            findViewById(R.id.scroll_bg_options).setVisibility(View.GONE);
	            findViewById(R.id.ll_hue).setVisibility(View.GONE);
	            findViewById(R.id.scroll_fx_light).setVisibility(View.GONE);
	            findViewById(R.id.scroll_fx_effect).setVisibility(View.GONE);
	            findViewById(R.id.ll_saturation).setVisibility(View.GONE);
	            findViewById(R.id.ll_tint).setVisibility(View.GONE);
	            findViewById(R.id.ll_contrast).setVisibility(View.GONE);
	            findViewById(R.id.ll_brightness).setVisibility(View.VISIBLE);
	            break;
	           
	        // Done stores one capture on the application object and saves a second capture through
	        // ImageStorage, then opens the album and starts loading an interstitial.
	        case R.id.fx_done:
				findViewById(R.id.scroll_bg_pattern).setVisibility(View.GONE);
				findViewById(R.id.scroll_bg_options).setVisibility(View.GONE);
				((Eraser_Activity) getApplication()).sharedBitmap = captureFinalBitmap();
				ImageStorage.save(captureFinalBitmap(), Effects_Act.this);
				
				startActivity(new Intent(Effects_Act.this, Album.class));
				loadInterstitialAd();
				break;
	        // The background button hides the adjustment panels and toggles the option strip.
	        // Closing the options also hides the pattern strip, so patterns never stay visible
	        // without their options.
	        case R.id.btn_background:
	            findViewById(R.id.ll_hue).setVisibility(View.GONE);
	            findViewById(R.id.scroll_fx_light).setVisibility(View.GONE);
	            findViewById(R.id.scroll_fx_effect).setVisibility(View.GONE);
	            findViewById(R.id.ll_saturation).setVisibility(View.GONE);
	            findViewById(R.id.ll_tint).setVisibility(View.GONE);
	            findViewById(R.id.ll_contrast).setVisibility(View.GONE);
	            findViewById(R.id.ll_brightness).setVisibility(View.GONE);
	            if (findViewById(R.id.scroll_bg_options).getVisibility() == View.GONE) {
	                findViewById(R.id.scroll_bg_options).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.scroll_bg_options).setVisibility(View.GONE);
	                findViewById(R.id.scroll_bg_pattern).setVisibility(View.GONE);
				}

				break;
	    }
	}

	/**
	 * The order matters: the views are looked up before the strips are filled, and the source
	 * bitmap must already be on the application object because every bitmap field starts from it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.effects_again);

		previewImage = (ImageView) findViewById(R.id.img_fx_applied);
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inPurgeable = true;

		sourceBitmap = ((Eraser_Activity) getApplication()).targetBitmap;
		baseBitmap = sourceBitmap;
		effectBitmap = sourceBitmap;
		originalBitmap = sourceBitmap;
		previewImage.setImageBitmap(sourceBitmap);
		previewImage.setOnTouchListener(this);
		effectFilter = new EffectFilter();

		progressDialog = new ProgressDialog(this);
		effectsLayout = (LinearLayout) findViewById(R.id.ll_fx_effect);
		lightLayout = (LinearLayout) findViewById(R.id.ll_fx_light);
		bgOptionLayout=(LinearLayout)findViewById(R.id.ll_bg_option);
		bgPatternLayout=(LinearLayout)findViewById(R.id.ll_bg_pattern);
		finalLayout=(RelativeLayout)findViewById(R.id.rl_final);

		findViewById(R.id.fx_saturation).setOnClickListener(this);
		findViewById(R.id.fx_tint).setOnClickListener(this);
		findViewById(R.id.fx_contrast).setOnClickListener(this);
		findViewById(R.id.fx_effects).setOnClickListener(this);
		findViewById(R.id.fx_light).setOnClickListener(this);
		findViewById(R.id.fx_brightness).setOnClickListener(this);
		findViewById(R.id.fx_hue).setOnClickListener(this);
		findViewById(R.id.fx_done).setOnClickListener(this);
		findViewById(R.id.btn_background).setOnClickListener(this);
		// The background-option strip is open when the screen first appears.
		findViewById(R.id.scroll_bg_options).setVisibility(View.VISIBLE);
		brightnessBar = (SeekBar) findViewById(R.id.seekbar_brightness);
		contrastBar = (SeekBar) findViewById(R.id.seekbar_contrast);
		saturationBar = (SeekBar) findViewById(R.id.seekbar_saturation);
		tintBar = (SeekBar) findViewById(R.id.seekbar_tint);
		hueBar = (SeekBar) findViewById(R.id.seekbar_hue);
	
		buildEffectThumbs();
		populateEffectThumbs();
		populateLightThumbs();
		

		// Each bar's onProgressChanged only stores its value; the preview is rebuilt once, when
		// the finger lifts, instead of on every step of the drag.
		brightnessBar
		.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				brightness = progress;
				
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {

				updatePreview();

			};
		});

		contrastBar
		.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Halving the progress turns it into the contrast value; for example, a progress
				// of 4 gives 2.0, which triples the distance of each channel from mid grey.
				contrastValue = progress / 2.0f;
					
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				updatePreview();

			};
		});

		saturationBar
		.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				saturationValue = progress / 4.0f;
					
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				// Saturation, tint and hue switch themselves on only at release, so they have no
				// effect on the preview until the user has moved them once.
				useSaturation = true;
				updatePreview();

			}
		});

		tintBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				tintLevel = progress;

			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				useTint = true;
				updatePreview();

			};
		});

		hueBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				hueValue = progress;

			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				useHue = true;
				updatePreview();

			};
		});

		populateBgOptions();
		populateBgPatterns();
		
	}

	/**
	 * Turns touches into a transform matrix on the preview: one finger drags it, and two fingers
	 * zoom around their midpoint and rotate around the view's centre. Each move starts from
	 * savedMatrix, the matrix captured when the gesture began, so changes are relative to that
	 * start and do not pile up on each move.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(drawMatrix);
			startPoint.set(event.getX(), event.getY());
			// A new touch is a drag until a second finger arrives.
			touchMode = 1;
			pointerCoords = null;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Fingers 10 px apart or less are not treated as a zoom, because a spacing that small
			// would make the scale ratio jump wildly.
			if (oldDist > 10f) {
				savedMatrix.set(drawMatrix);
				midPoint(midPoint, event);
				touchMode = 2;
			}
			// Stores the coordinates of the two fingers and the starting angle; rotation in
			// ACTION_MOVE only runs while these are set.
			pointerCoords = new float[4];
			pointerCoords[0] = event.getX(0);
			pointerCoords[1] = event.getX(1);
			pointerCoords[2] = event.getY(0);
			pointerCoords[3] = event.getY(1);
			startRotation = rotation(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends the gesture, so continuing with one finger does not resume
			// dragging until a new touch starts.
			touchMode = 0;
			pointerCoords = null;
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == 1) {
				drawMatrix.set(savedMatrix);
				float dx = event.getX() - startPoint.x;
				float dy = event.getY() - startPoint.y;
				drawMatrix.postTranslate(dx, dy);
			} else if (touchMode == 2) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					drawMatrix.set(savedMatrix);
					// The scale is the ratio to the spacing at the start; for example, 100 px
					// growing to 150 px gives 1.5.
					float scale = newDist / oldDist;
					drawMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
				}
				if (pointerCoords != null
						&& event.getPointerCount() == 2) {
					currentRotation = rotation(event);
					// The rotation is the change in angle since the second finger went down,
					// applied after the scale.
					float r = currentRotation - startRotation;
					 drawMatrix.postRotate(r, view.getWidth() / 2, view.getHeight() / 2);
					
				}
			}
			break;
		}
		// The matrix is applied after every event. Returning true keeps the rest of the gesture
		// coming to this listener.
		view.setImageMatrix(drawMatrix);
		return true;
	}
	
}
