/*
 * A FrameLayout that shows its first child rotated by any angle in degrees. Measuring sizes this
 * view to fit the rotated child. Layout centres the child and caches a matrix for the opposite
 * angle. Drawing rotates the canvas around the centre, and touch events are mapped through the
 * cached matrix so the child receives points in its own unrotated frame. setCustomRotation marks
 * the matrix stale so the next layout rebuilds it.
 */
package com.elbelor.sdk.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class RotatableLayout extends FrameLayout {

    private float customRotation;

    private final float[] viewTouchPoint = new float[2];
    private final float[] childTouchPoint = new float[2];

    private boolean angleChanged = true;
    private final RectF tempRectF1 = new RectF();
    private final RectF tempRectF2 = new RectF();
    private final Matrix rotateMatrix = new Matrix();
    private final Rect viewRectRotated = new Rect();

    public RotatableLayout(Context context) {
        super(context);
    }

    public RotatableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomRotation(float customRotation) {
        this.customRotation = customRotation;
        angleChanged = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View childView = getChildView();
        if (childView == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // For 90 or 270 degrees, either sign, the width and height specs are swapped for the
            // child, and its height becomes this view's width. Float % keeps the sign, so -270 %
            // 180 is -90 and abs gives 90.
            if (Math.abs(customRotation % 180) == 90) {
                measureChild(childView, heightMeasureSpec, widthMeasureSpec);
                setMeasuredDimension(
                        resolveSize(childView.getMeasuredHeight(), widthMeasureSpec),
                        resolveSize(childView.getMeasuredWidth(), heightMeasureSpec)
                );
            } else if (Math.abs(customRotation % 180) == 0) {
                measureChild(childView, widthMeasureSpec, heightMeasureSpec);
                setMeasuredDimension(
                        resolveSize(childView.getMeasuredWidth(), widthMeasureSpec),
                        resolveSize(childView.getMeasuredHeight(), heightMeasureSpec)
                );
            } else {
                // For other angles the child is measured without limits and this view takes the
                // rotated bounding box, w|cos|+h|sin| by w|sin|+h|cos|: a 100x50 child at 45
                // degrees gives 150*0.7071 = 106.07, which ceil turns into 107 for both sides.
                measureChild(childView, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int measuredWidth = (int) Math.ceil(childView.getMeasuredWidth() * Math.abs(Math.cos(angleInRadians())) + childView.getMeasuredHeight() * Math.abs(Math.sin(angleInRadians())));
                int measuredHeight = (int) Math.ceil(childView.getMeasuredWidth() * Math.abs(Math.sin(angleInRadians())) + childView.getMeasuredHeight() * Math.abs(Math.cos(angleInRadians())));
                setMeasuredDimension(resolveSize(measuredWidth, widthMeasureSpec),
                        resolveSize(measuredHeight, heightMeasureSpec));
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        Log.w("RotatableLayout", "RotatableLayout - w: " + w + ", h: " + h);
    }

    private View getChildView() {
        if (getChildCount() > 0) {
            return getChildAt(0);
        } else {
            return null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;

        // The matrix depends on the centre as well as the angle, so it is rebuilt when either the
        // rotation or the bounds change.
        if (angleChanged || changed) {
            final RectF viewRect = tempRectF1;
            viewRect.set(0, 0, width, height);
            final RectF rotatedViewRect = tempRectF2;

            rotateMatrix.setRotate(-customRotation, viewRect.centerX(), viewRect.centerY());
            rotateMatrix.mapRect(rotatedViewRect, viewRect);
            rotatedViewRect.round(viewRectRotated);

            angleChanged = false;
        }

        View childView = getChildView();

        if (childView != null) {
            // The child may be larger than this view on one axis: a 100x50 child at 90 degrees
            // sits in a 50x100 view at left -25, top 25, and the canvas rotation about the shared
            // centre brings it back inside.
            int childLeft = (width - childView.getMeasuredWidth()) / 2;
            int childTop = (height - childView.getMeasuredHeight()) / 2;
            childView.layout(childLeft, childTop, childLeft + childView.getMeasuredWidth(), childTop + childView.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Draw child with the rotation
        if (customRotation != 0) {
            canvas.save();
            // Rotating around this view's centre also rotates around the child's centre, because
            // onLayout centres the child.
            canvas.rotate(customRotation, getWidth() / 2, getHeight() / 2);
        }

        super.dispatchDraw(canvas);

        if (customRotation != 0) {
            canvas.restore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Keep a copy of the original touch point so it can be restored
        viewTouchPoint[0] = ev.getX();
        viewTouchPoint[1] = ev.getY();

        // Map the touch point through the rotation computed in onLayout before dispatching
        rotateMatrix.mapPoints(childTouchPoint, viewTouchPoint);
        ev.setLocation(childTouchPoint[0], childTouchPoint[1]);

        boolean dispatched = super.dispatchTouchEvent(ev);
        // The same event object goes back to the caller, so its original coordinates are restored
        // after dispatch.
        ev.setLocation(viewTouchPoint[0], viewTouchPoint[1]);

        return dispatched;
    }

    /**
     * Converts degrees to radians; 90 degrees gives PI/2.
     */
    private Double angleInRadians() {
        return customRotation * 2 * Math.PI / 360.0;
    }
}
