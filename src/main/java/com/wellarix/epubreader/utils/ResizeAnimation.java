/*
 * Animation that writes an interpolated width into the view's layout params on every frame and
 * requests a layout. setParams must be called before the animation starts, or both widths stay 0.
 */
package com.wellarix.epubreader.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates the layout width of a view from one value to another.
 */
public class ResizeAnimation extends Animation {
    private View view;
    private int fromWidth;
    private int toWidth;

    public ResizeAnimation(View view) {
        this.view = view;
    }

    public void setParams(int fromWidth, int toWidth) {
        this.fromWidth = fromWidth;
        this.toWidth = toWidth;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Going from 100 to 300 at interpolatedTime 0.5 gives a width of 200.
        view.getLayoutParams().width = (int) (fromWidth + (toWidth - fromWidth) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
