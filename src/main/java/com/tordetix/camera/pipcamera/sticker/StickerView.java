/*
 * Draws one bitmap through a Matrix and changes that matrix from touches. onSizeChanged places the
 * bitmap once for each setBitmap. corners() maps the bitmap's four corners through the matrix, and
 * onDraw and onTouchEvent both use them to locate the handles. A down on the sticker or a handle
 * sets mode. Later moves use mode with lastX and lastY to translate, or to scale and rotate about
 * the centre. The listener hears deletes, touches on the body and requests to enter edit.
 */
package com.tordetix.camera.pipcamera.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker over the picture, drawn through a matrix and centred when first laid out. In edit it
 * also shows a border, the delete handle (red, top left corner) and the scale and rotate handle
 * (blue, bottom right corner). A touch outside the sticker is left to the views below it.
 */
public class StickerView extends View {
    /**
     * onDeleteClick fires for the red handle. onTop fires on every down on the sticker body.
     * onEdit fires only when that down comes while the sticker is not in edit.
     */
    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    /**
     * Set on ACTION_DOWN, read on ACTION_MOVE, and reset to NONE on up or cancel.
     */
    private static final int NONE = 0, MOVE = 1, TRANSFORM = 2;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * 12 dp in pixels, for example 36 px at density 3. It is both the drawn radius of the handles
     * and the distance within which a down hits one.
     */
    private final float handleRadius;
    private Bitmap bitmap;
    private boolean inEdit;
    /**
     * Stays false until onSizeChanged has centred the current bitmap. setBitmap clears it, so a
     * new bitmap is placed on the next size change, while a placed sticker keeps its matrix.
     */
    private boolean placed;
    private OperationListener listener;
    private int mode = NONE;
    /**
     * The previous touch point, stored after each handled event, so a move applies only the change
     * since the last event.
     */
    private float lastX, lastY;

    public StickerView(Context context) {
        super(context);
        handleRadius = 12 * context.getResources().getDisplayMetrics().density;
        // The stroke is a sixth of the handle radius, for example 6 px at radius 36.
        paint.setStrokeWidth(handleRadius / 6);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        requestLayout();
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!placed && bitmap != null && w > 0 && h > 0) {
            // at most half the view's smaller side, centred
            float scale = Math.min(1f, Math.min(w, h) / 2f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            matrix.setScale(scale, scale);
            // Continuing the example: the scaled size is 540x405, so it moves by (1080-540)/2 =
            // 270 and (1920-405)/2 = 757.5.
            matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
            placed = true;
        }
    }

    /** The sticker's corners on the view: top left, top right, bottom right, bottom left. */
    private float[] corners() {
        // Pairs of x, y in bitmap pixels, in clockwise order. After mapping, indexes 0-1 hold the
        // top-left corner and 4-5 the bottom-right, wherever rotation has moved them. Needs a
        // non-null bitmap, which both callers check first.
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, paint);
        if (inEdit) {
            float[] c = corners();
            paint.setColor(Color.WHITE);
            // Joins each corner to the next one; % 8 wraps the last pair (6, 7) back to (0, 1) to
            // close the outline.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], paint);
            }
            paint.setColor(Color.RED);
            canvas.drawCircle(c[0], c[1], handleRadius, paint);
            paint.setColor(Color.BLUE);
            canvas.drawCircle(c[4], c[5], handleRadius, paint);
            // Restores the paint's starting colour, because the next onDraw passes this same paint
            // to drawBitmap.
            paint.setColor(Color.BLACK);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            // With no bitmap the view declines the touch, so it reaches the views below.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // The delete handle is tested before the transform handle, so a down inside both
                // circles on a tiny sticker deletes it. This returns before mode and lastX change,
                // so mode keeps NONE from the last up and later moves of this gesture do nothing.
                if (inEdit && Math.hypot(x - c[0], y - c[1]) <= handleRadius) {
                    if (listener != null) {
                        listener.onDeleteClick();
                    }
                    return true;
                }
                // The handles only work in edit. A handle is a circle around its corner, so part
                // of it lies outside the bitmap and is still hit.
                if (inEdit && Math.hypot(x - c[4], y - c[5]) <= handleRadius) {
                    mode = TRANSFORM;
                } else if (contains(x, y)) {
                    mode = MOVE;
                    if (listener != null) {
                        listener.onTop(this);
                        if (!inEdit) {
                            listener.onEdit(this);
                        }
                    }
                } else {
                    // Returning false on down means this view gets no further events of the
                    // gesture.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == TRANSFORM) {
                    float[] c2 = corners();
                    // The midpoint of the top-left to bottom-right diagonal is the bitmap's centre
                    // under any scale and rotation.
                    float cx = (c2[0] + c2[4]) / 2;
                    float cy = (c2[1] + c2[5]) / 2;
                    // Example: centre (0, 0), last point (100, 0), new point (0, 200). The scale
                    // is 200 / 100 = 2 and the turn is 90° minus 0° = 90°, so the handle stays
                    // under the finger.
                    float scale = (float) (Math.hypot(x - cx, y - cy) / Math.hypot(lastX - cx, lastY - cy));
                    double turn = Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx);
                    // Both steps use the same pivot, and a uniform scale and a rotation about one
                    // point give the same result in either order.
                    matrix.postScale(scale, scale, cx, cy);
                    matrix.postRotate((float) Math.toDegrees(turn), cx, cy);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
            default:
        }
        // Also stored on down, so the first move is measured from the down point.
        lastX = x;
        lastY = y;
        return true;
    }

    private boolean contains(float x, float y) {
        // Mapping the touch back through the inverse tests it against the bitmap's own rectangle.
        // The test therefore follows rotation and scale instead of using a bounding box.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }
}
