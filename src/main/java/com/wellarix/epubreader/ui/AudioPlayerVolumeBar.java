/*
 * Draws a fixed-width horizontal bar whose thumb splits the track into a filled part on the left
 * and a remaining part on the right. Its pixel range comes from dimension resources at
 * construction, so setProgress works before layout. setProgress and onTouch position the same
 * three views with the same arithmetic, one from a 0..1 fraction and one from a finger drag. A
 * release hands the thumb's fraction to the listener.
 */
package com.wellarix.epubreader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.wellarix.epubreader.R;

public class AudioPlayerVolumeBar extends RelativeLayout implements View.OnTouchListener{
    boolean busy = false;
    int maxP;
    int thumbSize;

    /**
     * progressBar is the part left of the thumb and progressBar2 the part to its right; the field
     * names run opposite to their layout ids.
     */
    RelativeLayout progressBar, progressBar2, tracker;
    private int _xDelta;

    int lastX;
    View view;
    private AudioPlayerVolumeBarListener listener;

    public void setAudioPlayerVolumeBarListener(AudioPlayerVolumeBarListener listener) {
        this.listener = listener;
    }

    public AudioPlayerVolumeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);

    }

    public AudioPlayerVolumeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioPlayerVolumeBar(Context context) {
        super(context);
        init(context);
    }

    public void setProgress(float progress){
        RelativeLayout.LayoutParams tracker_Params = (RelativeLayout.LayoutParams) tracker.getLayoutParams();
        RelativeLayout.LayoutParams progressBar_Params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        RelativeLayout.LayoutParams progressBar2_Params = (RelativeLayout.LayoutParams) progressBar2.getLayoutParams();

        // E.g. progress 0.25, maxP 200, thumb 40 → thumb margin 50, right bar width 200 − 50 + 40
        // = 190, starting one view margin past the thumb as during a drag.
        Float newProgress = (progress*maxP);

        tracker_Params.leftMargin = newProgress.intValue();
        progressBar_Params.width = newProgress.intValue()+thumbSize;

        progressBar2_Params.leftMargin = newProgress.intValue()+getResources().getDimensionPixelSize(R.dimen.volume_view_margin);
        progressBar2_Params.width = maxP-newProgress.intValue()+getResources().getDimensionPixelSize(R.dimen.volume_thumb_circle_size);

        tracker.setLayoutParams(tracker_Params);
        progressBar.setLayoutParams(progressBar_Params);
        progressBar2.setLayoutParams(progressBar2_Params);

    }

    private void init(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        if( inflater != null ) {
            listener = null;
            view = inflater.inflate(R.layout.audio_volumebar, this, true);
            thumbSize = getResources().getDimensionPixelSize(R.dimen.volume_thumb_circle_size)/2;
            progressBar = view.findViewById(R.id.progress_bar2);
            progressBar2 = view.findViewById(R.id.progress_bar1);
            tracker = view.findViewById(R.id.progress_bar_track);
            int viewMargin = getResources().getDimensionPixelSize(R.dimen.volume_view_margin);
            // Range is the bar width minus padding on both sides, the full thumb and half the view
            // margin, e.g. width 300, padding 20, thumb 40, margin 10 give 300 − 40 − 40 − 5 =
            // 215.
            maxP = getResources().getDimensionPixelSize(R.dimen.volume_w)-(getResources().getDimensionPixelSize(R.dimen.volume_padding)*2)-getResources().getDimensionPixelSize(R.dimen.volume_thumb_circle_size)-viewMargin/2;
            tracker.setOnTouchListener(this);

        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final int X = (int) event.getRawX();

        switch ( event.getAction() & MotionEvent.ACTION_MASK ) {
            case MotionEvent.ACTION_DOWN:
                busy = true;
                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) tracker.getLayoutParams();
                // Offset between the finger and the thumb margin; each move sets the margin to the
                // raw x minus this value, so the grab point stays fixed.
                _xDelta = X - lParams.leftMargin ;
                // A tap without movement reports the thumb's current position.
                lastX = lParams.leftMargin;
                break;

            case MotionEvent.ACTION_UP:
                busy = false;

                if (listener!=null){
                    // Reports a 0..1 fraction.
                    listener.seekTo((float)lastX/(float)maxP);
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                break;

            case MotionEvent.ACTION_POINTER_UP:
                break;

            case MotionEvent.ACTION_MOVE:

                RelativeLayout.LayoutParams tracker_Params = (RelativeLayout.LayoutParams) tracker.getLayoutParams();
                RelativeLayout.LayoutParams progressBar_Params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
                RelativeLayout.LayoutParams progressBar2_Params = (RelativeLayout.LayoutParams) progressBar2.getLayoutParams();

                lastX = X - _xDelta;

                // Clamping to 0..maxP keeps the released fraction within 0..1 and the right part
                // at least one thumb wide.
                if (lastX>maxP) lastX = maxP;

                if (lastX<0) lastX = 0;

                tracker_Params.leftMargin = lastX;
                progressBar_Params.width = lastX+thumbSize;

                int margin = getResources().getDimensionPixelSize(R.dimen.volume_view_margin);
                // E.g. lastX 100, maxP 215, thumb 40, margin 10: the left part is 120 wide, and
                // the right part starts at 110 and spans 155.
                progressBar2_Params.leftMargin = lastX+margin;
                progressBar2_Params.width = maxP-lastX+getResources().getDimensionPixelSize(R.dimen.volume_thumb_circle_size);

                tracker.setLayoutParams(tracker_Params);
                progressBar.setLayoutParams(progressBar_Params);
                progressBar2.setLayoutParams(progressBar2_Params);
                break;
        }
        view.invalidate();
        // Returning true claims the whole gesture, so the move and up events keep arriving here.
        return true;
    }

    /**
     * seekTo receives the released thumb's margin as a fraction of maxP.
     */
    public interface AudioPlayerVolumeBarListener {
        void seekTo(float progress);
    }
}
