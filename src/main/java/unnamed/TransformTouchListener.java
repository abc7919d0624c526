/*
 * Changes the touched view's own translation, scale and rotation and reads raw screen coordinates,
 * so the view's own transform does not distort the readings. Down records the drag point. A second
 * finger's down takes a snapshot of spread, angle, scale and rotation, and later moves set scale
 * and rotation against that snapshot. A one-finger move adds its travel to the translation. When a
 * finger lifts, the drag point passes to the finger that stays. Every event returns true, so the
 * view keeps receiving the gesture.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

/** One finger drags the view; two fingers scale it by their spread and rotate it by their turn. */
public final class TransformTouchListener implements View.OnTouchListener {
    final TransformGesture gesture;
    /**
     * lastX and lastY hold the previous one-finger raw point; the start fields are the snapshot
     * taken at the second finger's down.
     */
    private float lastX, lastY, startSpread, startAngle, startScale, startRotation;

    public TransformTouchListener(TransformGesture gesture) {
        this.gesture = gesture;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startSpread = spread(event);
                startAngle = angle(event);
                startScale = view.getScaleX();
                startRotation = view.getRotation();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    // Scale and rotation are computed from the snapshot, not step by step, so
                    // errors do not pile up. Example: a spread going from 100 to 200 at start
                    // scale 1 gives 2, and an angle going from 0° to 90° adds 90° to the start
                    // rotation.
                    float scale = startScale * spread(event) / startSpread;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    view.setRotation(startRotation + angle(event) - startAngle);
                } else {
                    // Raw coordinates are used because getX is measured in the view's own frame,
                    // which this translation moves.
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the finger that stays goes on dragging from where it is
                int staying = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getRawX(staying);
                lastY = event.getRawY(staying);
                break;
            default:
        }
        return true;
    }

    /**
     * Distance between fingers 0 and 1; any third finger is ignored.
     */
    private static float spread(MotionEvent event) {
        return (float) Math.hypot(event.getRawX(1) - event.getRawX(0), event.getRawY(1) - event.getRawY(0));
    }

    private static float angle(MotionEvent event) {
        // Direction from finger 0 to finger 1 in degrees, between -180 and 180.
        return (float) Math.toDegrees(Math.atan2(event.getRawY(1) - event.getRawY(0), event.getRawX(1) - event.getRawX(0)));
    }
}
