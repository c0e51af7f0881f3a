/*
 * Lets the user erase parts of a bitmap, or paint its original pixels back, by dragging a finger,
 * then passes the result to the next screen. onCreate takes the source bitmap from the application
 * object, sets up the shared brushPaint and adds an EraseView sized to that bitmap; the toolbar
 * clicks only change brushPaint or call EraseView's undo, redo and reset. While a finger drags,
 * EraseView draws each piece of the stroke straight into editedBitmap through its canvas field,
 * saves a copy into a capped history when the finger lifts, and fills two magnifier views with an
 * enlarged crop around the finger. The activity and the inner view share editedBitmap, brushPaint,
 * strokePath, touchPoint and touching, so originalBitmap must be set before EraseView is built.
 */
package belvitra.eraserfor.developer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import backgroundss.erase.mask.MaskImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import belvitra.erasefor.developer.R;

import java.util.ArrayList;

public class Edit_Activity extends Activity implements View.OnClickListener {

    RelativeLayout editingLayout;
    private InterstitialAd interstitialAd;
    /**
     * originalBitmap is never drawn into here and is the source for reset and pencil mode;
     * editedBitmap is the working copy that strokes change and that undo, redo and reset replace
     * with a new object.
     */
    Bitmap originalBitmap, editedBitmap;
    /**
     * While dragging, at most one of these is visible; onDraw picks one by the height of the
     * touch.
     */
    MaskImageView leftMagnifier, rightMagnifier;
    /**
     * Last touch position in view coordinates, replaced on every touch event and read by onDraw.
     */
    private PointF touchPoint;
    EraseView eraseView;
    Paint bitmapPaint;
    BitmapShader bitmapShader;
    SeekBar brushSeekBar;
    /**
     * Stroke width in pixels, taken straight from the seek bar's progress.
     */
    int brushSize = 30;
    /**
     * Holds only the current short piece of a stroke, not the whole stroke, because each piece is
     * drawn into the bitmap as soon as it is formed.
     */
    private Path strokePath;
    /**
     * One paint serves every tool; the click handlers change it in place, so a tool stays in
     * effect until another is picked.
     */
    private Paint brushPaint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.editing_again);
        if (isNetworkAvailable()) {
            NativeExpressAdView mAdView = (NativeExpressAdView)findViewById(R.id.adView);
            AdRequest request = new AdRequest.Builder().build();
            mAdView.loadAd(request);
        }
        editingLayout = (RelativeLayout) findViewById(R.id.rl_editing);

        // getting original bitmap from Eraser_Activity
        originalBitmap = ((Eraser_Activity)getApplication()).originalBitmap;
        brushSeekBar = (SeekBar) findViewById(R.id.seekbar_brush);
        findViewById(R.id.img_eraser).setOnClickListener(this);
        findViewById(R.id.img_reset).setOnClickListener(this);
        findViewById(R.id.img_undo).setOnClickListener(this);
        findViewById(R.id.img_done).setOnClickListener(this);
        findViewById(R.id.img_brush).setOnClickListener(this);
        findViewById(R.id.img_pencil).setOnClickListener(this);
        findViewById(R.id.img_redo).setOnClickListener(this);
        leftMagnifier = (MaskImageView) findViewById(R.id.img_magnify_view_left);//mask
        rightMagnifier = (MaskImageView) findViewById(R.id.img_magnify_view_right);//mask

        // The EraseView constructor copies originalBitmap, so it must run after originalBitmap is
        // assigned above.
        eraseView = new EraseView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The view is centred; its size comes from onMeasure, which uses the bitmap size.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        eraseView.setLayoutParams(params);
        editingLayout.addView(eraseView);//add in view

        // The paint starts in eraser mode, with the same settings the eraser button applies.
        brushPaint = new Paint();
        brushPaint.setAntiAlias(true);
        brushPaint.setDither(true);
        brushPaint.setStyle(Paint.Style.STROKE);// brush style
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeWidth(brushSize);// size of brush
        // A blur of radius 5 softens the edges of erased strokes.
        brushPaint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL));
        // CLEAR makes every pixel the stroke covers fully transparent in editedBitmap.
        brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        brushSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A progress of 0 gives a width of 0, which Android draws as a one-pixel hairline.
                brushSize = brushSeekBar.getProgress();
                brushPaint.setStrokeWidth(brushSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Returns true only when an active network exists and reports itself both available and
     * connected; the banner ad in onCreate is requested only then.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
    }


    /**
     * Builds a new interstitial on each call and shows it from the listener as soon as it finishes
     * loading.
     */
    public void loadAndShowAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.full));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                interstitialAd.show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Eraser mode: drops any pencil shader and restores the CLEAR transfer mode and the
            // soft edge.
            case R.id.img_eraser:
                //if eraser button call then hide seekbar layout
                findViewById(R.id.ll_brush_size_seekbar).setVisibility(View.GONE);
                brushPaint.setColorFilter(null);
                brushPaint.setShader(null);
                brushPaint.setStyle(Paint.Style.STROKE);
                brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                brushPaint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL));
                break;
            // Only shows or hides the size panel; it does not change the paint.
            case R.id.img_brush:
                if (findViewById(R.id.ll_brush_size_seekbar).getVisibility() == View.GONE) {
                    findViewById(R.id.ll_brush_size_seekbar).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.ll_brush_size_seekbar).setVisibility(View.GONE);
                }
                break;
            // Pencil mode: with no transfer mode and a shader over originalBitmap, strokes paint
            // the original pixels back at the same spot, since the view is exactly the bitmap's
            // size and the bitmap is drawn at its origin.
            case R.id.img_pencil:
                findViewById(R.id.ll_brush_size_seekbar).setVisibility(View.GONE);
                brushPaint.setXfermode(null);
                brushPaint.setColorFilter(null);
                BitmapShader shader = new BitmapShader(originalBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                brushPaint.setStyle(Paint.Style.STROKE);
                brushPaint.setShader(shader);
                brushPaint.setMaskFilter(null);
                break;
            case R.id.img_undo:
                findViewById(R.id.ll_brush_size_seekbar).setVisibility(View.GONE);
                eraseView.undo();
                break;
            case R.id.img_redo:
                findViewById(R.id.ll_brush_size_seekbar).setVisibility(View.GONE);
                eraseView.redo();
                break;
            case R.id.img_reset:
                findViewById(R.id.ll_brush_size_seekbar).setVisibility(View.GONE);
                eraseView.resetToOriginal();
                break;
            // Hands the edited bitmap to the next screen through the application object rather
            // than the intent, then starts the interstitial load.
            case R.id.img_done:
                findViewById(R.id.ll_brush_size_seekbar).setVisibility(View.GONE);
                ((Eraser_Activity) getApplication()).targetBitmap = editedBitmap;
                startActivity(new Intent(this, Effects_Act.class));
                loadAndShowAd();
                break;
        }
    }

    /**
     * True only between a move event and the next down or up event; onDraw uses it to decide
     * whether to show a magnifier.
     */
    boolean touching;
    Matrix matrix;
    /**
     * Custom view that is exactly the size of originalBitmap and turns touches into brush strokes
     * on editedBitmap.
     */
    public class EraseView extends View {
        Context context;

        /**
         * Needs originalBitmap already set. The copy made here is replaced in onSizeChanged before
         * any touch can draw.
         */
        public EraseView(Context context) {
            super(context);
            this.context = context;
            strokePath = new Path();
            editedBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
            bitmapShader = new BitmapShader(editedBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            bitmapPaint = new Paint();
            bitmapPaint.setShader(bitmapShader);
        }

        /**
         * Snapshots of editedBitmap saved after each stroke, at most maxHistory of them.
         */
        private ArrayList<Bitmap> history = new ArrayList<Bitmap>();
        /**
         * Index of the snapshot that matches the current picture; -1 until the first stroke ends,
         * so undo cannot go back past the first saved stroke, and only reset restores the starting
         * image.
         */
        int historyIndex = -1;
        int maxHistory = 5;
        /**
         * Highest index redo may reach; saving a new stroke makes it equal to historyIndex, which
         * drops the redo path.
         */
        int newestIndex = -1;

        /**
         * Last accepted touch point; it only moves once the finger has travelled far enough.
         */
        private float lastX, lastY;

        /**
         * Begins a new stroke at the touch-down point and hides both magnifiers.
         */
        private void startStroke(float x, float y) {
            strokePath.reset();
            strokePath.moveTo(x, y);
            lastX = x;
            lastY = y;
            rightMagnifier.setVisibility(View.GONE);
            leftMagnifier.setVisibility(View.GONE);
        }

        /**
         * Saves a snapshot once per completed stroke, so one undo reverts a whole drag.
         */
        private void endStroke() {
            strokePath.reset();
            saveHistory();
            rightMagnifier.setVisibility(View.GONE);
            leftMagnifier.setVisibility(View.GONE);
        }

        /**
         * Draws one piece of the stroke into editedBitmap: a curve from the previous anchor, with
         * the last accepted point as control, to the midpoint between that point and the new one.
         * Example: down at (100,100), move to (110,100) draws (100,100) to (105,100), keeps
         * (100,100) as anchor and makes (110,100) the last point.
         */
        private void continueStroke(float x, float y) {
            float dx = Math.abs(x - lastX);
            float dy = Math.abs(y - lastY);
            // Moves under 4 pixels on both axes draw nothing and keep the old last point, so small
            // moves add up until one axis reaches 4.
            if (dx >= 4 || dy >= 4) {
                strokePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                strokePath.lineTo(lastX, lastY);
                // canvas must already exist; onSizeChanged creates it before the view can get
                // touches.
                canvas.drawPath(strokePath, brushPaint);
                strokePath.reset();
                strokePath.moveTo(lastX, lastY);
                lastX = x;
                lastY = y;
            }
            showMagnifier(x, y);
        }

        /**
         * Adds a copy of editedBitmap after historyIndex and drops the entries above it. Example:
         * with entries 0 to 3, two undos give index 1; the next stroke is stored at 2 and the old
         * entries 2 and 3 are removed.
         */
        private void saveHistory() {
            if (historyIndex < maxHistory - 1) {
                historyIndex++;
                history.add(historyIndex, editedBitmap.copy(Bitmap.Config.ARGB_8888, true));
                newestIndex = historyIndex;
                for (int index = history.size() - 1; index > historyIndex; index--) {
                    history.remove(index);
                }
            } else {
                // history is full: drop the oldest entry
                ArrayList<Bitmap> temp = new ArrayList<Bitmap>();
                // Reached only when historyIndex is 4 and the list holds 5 entries: entries 1 to 4
                // move down to 0 to 3, and the new copy goes in at 4.
                for (int i = 0, j = 1; j < maxHistory; i++, j++) {
                    temp.add(i, history.get(j));
                }
                history.clear();
                history = temp;
                history.add(historyIndex, editedBitmap.copy(Bitmap.Config.ARGB_8888, true));
                newestIndex = historyIndex;
            }
        }

        /**
         * Builds the magnifier picture from a full-size copy of editedBitmap with the current path
         * piece drawn on top, crops a square around the touch, doubles it and gives the same image
         * to both magnifier views.
         */
        private void showMagnifier(float centerX, float centerY) {
            // Samples a 115px square around the touch point, or as much as a smaller bitmap has,
            // and shows it scaled 2x, as 230px.
            int diameter = Math.min(115, Math.min(editedBitmap.getWidth(), editedBitmap.getHeight()));
            Log.e("size ", diameter + "");
            Bitmap strokeBitmap = Bitmap.createBitmap(editedBitmap.getWidth(), editedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas strokeCanvas = new Canvas(strokeBitmap);
            strokeCanvas.drawBitmap(editedBitmap, new Matrix(), null);
            // The mode's mask filter is removed only for this preview draw and set back right after it.
            MaskFilter edgeFilter = brushPaint.getMaskFilter();
            brushPaint.setMaskFilter(null);
            strokeCanvas.drawPath(strokePath, brushPaint);
            brushPaint.setMaskFilter(edgeFilter);

            // Keeps the crop square inside the bitmap. Example: a touch at (30, 560) on a 400x600
            // bitmap gives left 30-57 → 0 and top 503 → 600-115 = 485.
            int left = (int) (centerX - diameter / 2);
            int top = (int) (centerY - diameter / 2);
            if (left < 0) {
                left = 0;
            }
            if (top < 0) {
                top = 0;
            }
            if (left > strokeBitmap.getWidth() - diameter) {
                left = strokeBitmap.getWidth() - diameter;
            }
            if (top > strokeBitmap.getHeight() - diameter) {
                top = strokeBitmap.getHeight() - diameter;
            }
            // For a 115-pixel square the result is 230 by 230 pixels.
            strokeBitmap = Bitmap.createBitmap(strokeBitmap, left, top, diameter, diameter);
            strokeBitmap = Bitmap.createScaledBitmap(strokeBitmap, strokeBitmap.getWidth() * 2, strokeBitmap.getHeight() * 2, true);
            // Both drawables are decoded again on every move event that reaches here.
            Bitmap mask = BitmapFactory.decodeResource(getResources(), R.drawable.mask);
            Bitmap glass = BitmapFactory.decodeResource(getResources(), R.drawable.glass);
            rightMagnifier.setImages(strokeBitmap, mask, glass);
            leftMagnifier.setImages(strokeBitmap, mask, glass);
        }

        /**
         * Draws into editedBitmap; undo, redo, reset and onSizeChanged point it at each new
         * editedBitmap so that later strokes land on the current picture.
         */
        Canvas canvas;

        /**
         * Steps back one snapshot; at index 0 the decrement is undone and the picture stays the
         * same. The picture is drawn from a copy, so later strokes never change the stored entry.
         */
        private void undo() {
            historyIndex--;
            if (historyIndex > -1) {
                editedBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                canvas = new Canvas(editedBitmap);
                canvas.drawBitmap(history.get(historyIndex).copy(Bitmap.Config.ARGB_8888, true), new Matrix(), null);
                strokePath.reset();
                invalidate();
            } else {
                historyIndex++;
            }
        }

        /**
         * Steps forward one snapshot, up to newestIndex; past it the increment is undone.
         */
        private void redo() {
            historyIndex++;
            if (historyIndex <= newestIndex) {
                editedBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                editedBitmap = editedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                canvas = new Canvas(editedBitmap);
                canvas.drawBitmap(history.get(historyIndex).copy(Bitmap.Config.ARGB_8888, true), new Matrix(), null);
                strokePath.reset();
                invalidate();
            } else {
                historyIndex--;
            }
        }

        /**
         * Restores the unedited image but leaves the history and its indices as they are, so undo
         * and redo still work on the saved snapshots.
         */
        public void resetToOriginal() {
            strokePath.reset();
            editedBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            editedBitmap = editedBitmap.copy(Bitmap.Config.ARGB_8888, true);
            canvas = new Canvas(editedBitmap);
            canvas.drawBitmap(originalBitmap, new Matrix(), null);
            invalidate();
        }

        /**
         * Draws the working bitmap at the view's origin, then the current path piece with the
         * brush.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawBitmap(editedBitmap, new Matrix(), null);
            canvas.drawPath(strokePath, brushPaint);
            // A touch in the upper half shows the right magnifier, and one in the lower half shows
            // the left, so the visible one is chosen by the touch's height.
            if (touching) {
                if (touchPoint.y <= (canvas.getHeight()) / 2) {
                    rightMagnifier.setVisibility(View.VISIBLE);
                    leftMagnifier.setVisibility(View.GONE);
                } else {
                    leftMagnifier.setVisibility(View.VISIBLE);
                    rightMagnifier.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Ignores the parent's constraints and always takes the bitmap's exact pixel size, so
         * touch coordinates match bitmap coordinates one to one.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int measuredWidth, measuredHeight;
            measuredHeight = originalBitmap.getHeight();
            measuredWidth = originalBitmap.getWidth();
            setMeasuredDimension(measuredWidth, measuredHeight);
        }

        /**
         * Rebuilds editedBitmap from originalBitmap and creates the canvas that continueStroke
         * draws into.
         */
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            editedBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            editedBitmap = editedBitmap.copy(Bitmap.Config.ARGB_8888, true);
            canvas = new Canvas(editedBitmap);
            canvas.drawBitmap(originalBitmap, new Matrix(), null);
        }

        /**
         * Handles only down, move and up events; the shared touchPoint is refreshed before the
         * action is checked.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            touchPoint = new PointF();
            touchPoint.x = x;
            touchPoint.y = y;
            matrix = new Matrix();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //Start stroke
                    touching = false;
                    startStroke(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    //end stroke and save history
                    touching = false;
                    endStroke();
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touching = true;
                    continueStroke(x, y);
                    invalidate();
                    break;
            }
            // Returning true for every event keeps the rest of the gesture coming to this view.
            return true;
        }
    }
}
