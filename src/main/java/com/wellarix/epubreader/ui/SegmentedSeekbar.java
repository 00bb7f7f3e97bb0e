/*
 * A RelativeLayout that inflates snapped_seekbar into itself. All three constructors go through
 * init. After the first layout pass it adds side padding and places segments 2 to 4, so each
 * circle is centered on a boundary between four equal segments. The layout listener removes
 * itself, so the placement runs only once and later size changes do not move the segments.
 */
package com.wellarix.epubreader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.wellarix.epubreader.R;

public class SegmentedSeekbar extends RelativeLayout {

    /**
     * Four segments have three inner boundaries, at 1/4, 2/4 and 3/4 of the width; segments 2 to 4
     * mark them.
     */
    final int segmentCount = 4;
    int segmentWidth;
    View view;

    public SegmentedSeekbar(Context context) {
        super(context);
        init(context);
    }

    public SegmentedSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SegmentedSeekbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater is returned, nothing is inflated and no segments are placed.
        if (inflater != null) {
            view = inflater.inflate(R.layout.snapped_seekbar, this, true);

            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is removed first, so the margins are computed only on the first
                    // layout.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int padding = 40;
                    view.setPadding(padding, 0, padding, 0);


                    // For example, a width of 1000 with 40 padding on each side gives (1000 - 80)
                    // / 4 = 230 per segment.
                    segmentWidth = (view.getWidth() - padding * 2) / segmentCount;

                    RelativeLayout segment2 = view.findViewById(R.id.segment2);
                    RelativeLayout segment3 = view.findViewById(R.id.segment3);
                    RelativeLayout segment4 = view.findViewById(R.id.segment4);

                    RelativeLayout.LayoutParams layoutParams2 = (LayoutParams) segment2.getLayoutParams();
                    RelativeLayout.LayoutParams layoutParams3 = (LayoutParams) segment3.getLayoutParams();
                    RelativeLayout.LayoutParams layoutParams4 = (LayoutParams) segment4.getLayoutParams();

                    // Half the circle size is subtracted so the circle's center falls on the
                    // boundary. With a 20 px circle and 230 px segments, the margins are 220, 450
                    // and 680.
                    layoutParams2.leftMargin = segmentWidth - getResources().getDimensionPixelOffset(R.dimen.settings_font_size_segment_circle_size) / 2;
                    layoutParams3.leftMargin = segmentWidth * 2 - getResources().getDimensionPixelOffset(R.dimen.settings_font_size_segment_circle_size) / 2;
                    layoutParams4.leftMargin = segmentWidth * 3 - getResources().getDimensionPixelOffset(R.dimen.settings_font_size_segment_circle_size) / 2;

                    // Setting the params again requests a new layout with the margins applied.
                    segment2.setLayoutParams(layoutParams2);
                    segment3.setLayoutParams(layoutParams3);
                    segment4.setLayoutParams(layoutParams4);
                }
            });
        }
    }
}
