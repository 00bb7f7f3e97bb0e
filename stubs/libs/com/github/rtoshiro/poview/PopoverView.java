// Stand-in for com.github.rtoshiro.poview.PopoverView (a library that no registry here serves).
package com.github.rtoshiro.poview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * A popup of one inflated layout, shown above or below an anchor view and centred on it. It takes
 * no focus, so taps outside it reach the window below (the callers' backdrop closes it).
 */
public class PopoverView {

    public enum PopoverViewPosition {
        Top,
        Bottom
    }

    public interface OnDismissListener {
        void onDismiss(PopoverView popoverView);
    }

    private final Context context;
    private View contentView;
    private ViewGroup.LayoutParams contentParams;
    private PopupWindow popupWindow;
    private OnDismissListener onDismissListener;

    public PopoverView(Context context) {
        this.context = context;
    }

    public void setContentView(int layoutRes) {
        // Inflated against a parent so that the root keeps the size its layout gives it.
        contentView = LayoutInflater.from(context).inflate(layoutRes, new FrameLayout(context), false);
        contentParams = contentView.getLayoutParams();
    }

    public View getContentView() {
        return contentView;
    }

    public void show(View anchor, PopoverViewPosition position) {
        View root = anchor.getRootView();
        contentView.measure(measureSpec(contentParams.width, root.getWidth()),
                measureSpec(contentParams.height, root.getHeight()));
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = location[0] + anchor.getWidth() / 2 - width / 2;
        int y = position == PopoverViewPosition.Top ? location[1] - height : location[1] + anchor.getHeight();

        popupWindow = new PopupWindow(contentView, width, height, false);
        popupWindow.setOnDismissListener(() -> {
            if (onDismissListener != null) {
                onDismissListener.onDismiss(this);
            }
        });
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
    }

    private static int measureSpec(int size, int available) {
        if (size >= 0) {
            return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        }
        if (size == ViewGroup.LayoutParams.MATCH_PARENT) {
            return View.MeasureSpec.makeMeasureSpec(available, View.MeasureSpec.EXACTLY);
        }
        return View.MeasureSpec.makeMeasureSpec(available, View.MeasureSpec.AT_MOST);
    }
}
