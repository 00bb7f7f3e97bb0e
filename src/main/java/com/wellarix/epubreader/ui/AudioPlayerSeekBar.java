/*
 * Draws a horizontal seek bar from a draggable thumb and a filled track, converting between pixel
 * offsets and 0..1 fractions. setProgress places the thumb for a given fraction, and onTouch lets
 * the user drag it, handing the final fraction to the listener on release. setAlpha shows or hides
 * the bar. While visible, the bar blocks the drawer's swipe through the listener, and it hides
 * itself after two seconds unless a drag, marked by busy, is under way.
 */
package com.wellarix.epubreader.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.wellarix.epubreader.R;

public class AudioPlayerSeekBar extends RelativeLayout implements View.OnTouchListener{
    boolean busy = false;
    /**
     * Largest thumb margin in pixels, set only after the first layout; until then it is 0, so
     * setProgress keeps the thumb at the start.
     */
    int maxP;
    /**
     * Half the thumb's diameter, so the filled track ends at the thumb's centre.
     */
    int thumbSize;

    RelativeLayout progressBar, tracker;
    private int _xDelta;

    int lastX;
    View view;
    private AudioPlayerSeekBarListener listener;

    public void setAudioPlayerSeekBarListener(AudioPlayerSeekBarListener listener) {
        this.listener = listener;
    }

    public AudioPlayerSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);

    }

    public AudioPlayerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioPlayerSeekBar(Context context) {
        super(context);
        init(context);
    }

    public void setProgress(float progress){
        RelativeLayout.LayoutParams tracker_Params = (RelativeLayout.LayoutParams) tracker.getLayoutParams();
        RelativeLayout.LayoutParams progressBar_Params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();

        // E.g. width 500 and a 40-pixel thumb give maxP 460; progress 0.5 yields margin 230 and a
        // track 250 wide.
        Float newProgress = (progress*maxP);

        tracker_Params.leftMargin = newProgress.intValue();
        progressBar_Params.width = newProgress.intValue()+thumbSize;

        tracker.setLayoutParams(tracker_Params);
        progressBar.setLayoutParams(progressBar_Params);
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);

        // Precondition: a listener has been set, since these branches and the timer call it
        // directly.
        if (alpha > 0) listener.drawerCanUseSwipe(false);
        if (alpha == 0) listener.drawerCanUseSwipe(true);

        // Each visible call posts its own timer on the calling thread's looper, so earlier timers
        // still fire, and a timer that fires mid-drag leaves the bar shown until setAlpha is
        // called again. The timer's setAlpha(0) re-enters this method, which re-enables the swipe
        // and posts nothing more.
        if (getAlpha() > 0) {
            //Initialize a new Runnable
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (!busy) {
                        setAlpha(0);
                        listener.drawerCanUseSwipe(true);
                    }
                }
            };

            //start our delayed runnable
            Handler h = new Handler();
            h.postDelayed(r, 2000);
        }
    }

    private void init(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        if( inflater != null ) {
            listener = null;
            view = inflater.inflate(R.layout.audio_seekbar, this, true);
            thumbSize = getResources().getDimensionPixelSize(R.dimen.audio_thumb_circle_size)/2;
            progressBar = view.findViewById(R.id.progress_bar2);
            tracker = view.findViewById(R.id.progress_bar_track);

            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Unregistering first means maxP is taken once, from the first laid-out width;
                    // later size changes do not update it.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    maxP = view.getWidth()-getResources().getDimensionPixelSize(R.dimen.audio_thumb_circle_size);
                }
            });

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
                // Keeping the finger-to-thumb offset holds the grab point under the finger: a
                // touch at raw x 300 on margin 100 gives 200, so moving to 350 puts the thumb at
                // 150. Raw screen x stays steady while the thumb itself moves.
                _xDelta = X - lParams.leftMargin ;
                // A tap without movement reports the thumb's current position.
                lastX = lParams.leftMargin;
                break;

            case MotionEvent.ACTION_UP:
                busy = false;

                if (listener!=null){
                    listener.seekTo((float)lastX/(float)maxP);
                }
                break;

            // A parent took the gesture: no seek, but the bar is free again.
            case MotionEvent.ACTION_CANCEL:
                busy = false;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                break;

            case MotionEvent.ACTION_POINTER_UP:
                break;

            case MotionEvent.ACTION_MOVE:

                RelativeLayout.LayoutParams tracker_Params = (RelativeLayout.LayoutParams) tracker.getLayoutParams();
                RelativeLayout.LayoutParams progressBar_Params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();

                lastX = X - _xDelta;

                if (lastX>maxP) lastX = maxP;

                if (lastX<0) lastX = 0;

                tracker_Params.leftMargin = lastX;
                progressBar_Params.width = lastX+thumbSize;

                tracker.setLayoutParams(tracker_Params);
                progressBar.setLayoutParams(progressBar_Params);
                break;
        }
        view.invalidate();
        // Returning true claims the gesture, so the later move and up events keep coming to the
        // thumb.
        return true;
    }

    /**
     * seekTo receives lastX divided by maxP, which the move clamp keeps in 0..1; drawerCanUseSwipe
     * tells the host whether the drawer may take swipes.
     */
    public interface AudioPlayerSeekBarListener {
        void seekTo(float progress);
        void drawerCanUseSwipe(boolean canUse);
    }
}
