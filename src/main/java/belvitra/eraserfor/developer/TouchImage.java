/*
 * Keeps one Matrix that every gesture adds to. The scale detector multiplies it around the
 * fingers' focus, a one-finger move translates it, and each change is pushed to the view with
 * setImageMatrix.
 */
package belvitra.eraserfor.developer;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView whose image one finger drags and two fingers zoom.
 */
public class TouchImage extends ImageView {

    private Matrix matrix = new Matrix();
    private PointF last = new PointF();
    private ScaleGestureDetector scaleDetector;

    public TouchImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Only single-finger moves pan, so a pinch does not drag the picture as well.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
            setImageMatrix(matrix);
        }
        // last is updated on every event, DOWN included, so a move from (50, 50) to (70, 90) pans
        // by (20, 40).
        last.set(event.getX(), event.getY());
        return true;
    }
}
