/*
 * Builds a full-screen car-mode player panel inside the hosting ArticleReaderActivity by inflating
 * the car_mode layout into this ConstraintLayout and wiring its large controls to the activity's
 * player. Play, loop and skip clicks go to player.onClick, and speed choices go to
 * player.handleSpeed. After a click the view reads the player or preference state again to update
 * its own icon or tint, then sends an analytics event. The speed buttons live in a popup made of a
 * background and a menu, which the speed button toggles and a choice or a tap on the background
 * closes. On a configuration change all children are removed and init builds the panel again
 * without repeating the "Car Mode On" event.
 */
package com.wellarix.epubreader.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.wellarix.epubreader.ArticleReaderActivity;
import com.wellarix.epubreader.R;
import com.wellarix.epubreader.model.MagazineAudio;
import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;
import java.util.Locale;

public class MagazineCarMode extends ConstraintLayout {
    /**
     * These public view fields are reassigned on every init, so outside code should read them
     * again after a configuration change rather than keep an earlier reference.
     */
    public TextView timeText, titleText;
    public Button speedButton;
    /**
     * Kept from the constructor so onConfigurationChanged can call init again with the same
     * context.
     */
    Context context;
    /**
     * Set from getContext on each init, so this view only works when it is created directly by an
     * ArticleReaderActivity.
     */
    ArticleReaderActivity activity;
    /**
     * inflate with attachToRoot true returns the root, so this is the layout itself, and lookups
     * through it search the freshly added children.
     */
    View view;
    // Picasso holds its targets only weakly, so the field keeps the cover's until it loads.
    Target target;


    /**
     * The constructors pass true so that creating the panel counts as turning car mode on.
     */
    public MagazineCarMode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context, true);
    }


    /**
     * Two-argument form used by XML inflation, forwarding a default style attribute of 0.
     */
    public MagazineCarMode(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
        init(context, true);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (view != null) {
            this.removeAllViews();
            view.invalidate();
        }
        // false keeps a rotation or other configuration change from being tracked as another "Car
        // Mode On".
        init(context, false);
    }

    private void init(Context context, Boolean trackEvent) {

        // A ClassCastException is thrown here if the context is any other kind of object.
        activity = (ArticleReaderActivity) getContext();
        if (trackEvent)
            activity.mTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("button_press").setLabel("[mag] Car Mode On").build());


        // If no inflater is returned, nothing is inflated or wired and view stays unchanged.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            view = inflater.inflate(R.layout.car_mode, this, true);

            ImageButton btnClose = view.findViewById(R.id.carCloseButton);
            btnClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.exitCarMode();
                    activity.mTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("button_press").setLabel("[mag] Car Mode Off").build());
                }
            });

            // The thumbnail wins whenever it is non-empty; an empty thumbnail falls back to the
            // header image.
            String coverImage = "";
            if (activity.article.thumbnail.length() > 0)
                coverImage = activity.article.thumbnail;
            else
                coverImage = activity.article.header;

            FrameLayout topbar = view.findViewById(R.id.topbar);

            // The top of the window's visible display frame gives the height of the area above it;
            // for example, a top of 63 px makes the topbar 63 px tall so the controls below it
            // start under the status bar.
            Rect rectangle = new Rect();
            Window window = activity.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            int statusBarHeight = rectangle.top;
            // LayoutParams here is ConstraintLayout's nested class, so the cast needs topbar to
            // sit directly in a ConstraintLayout.
            LayoutParams params = (LayoutParams) topbar.getLayoutParams();
            params.height = statusBarHeight;
            topbar.setLayoutParams(params);

            final ImageView coverImgView = view.findViewById(R.id.carCover);
            // The placeholder is shown while the cover loads and again if it fails, so the image
            // view is never left with an old cover.
            Picasso.get().load(coverImage).
                    into(target = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap,
                                                   Picasso.LoadedFrom from) {
                            coverImgView.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                            coverImgView.setImageResource(R.drawable.placeholder);

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                            // set place holder if you want
                            coverImgView.setImageResource(R.drawable.placeholder);
                        }
                    });

            // Each tag is set before its button's clicks are passed to the shared player.onClick,
            // which receives the clicked view itself.
            speedButton = view.findViewById(R.id.carSpeed);
            ImageButton loopButton = view.findViewById(R.id.carLoop);
            loopButton.setTag("loop");
            ImageButton playButton = view.findViewById(R.id.carPlayButton);
            playButton.setTag("play");
            ImageButton skipBackButton = view.findViewById(R.id.carSkipBack);
            skipBackButton.setTag("skipBack");
            ImageButton skipForwardButton = view.findViewById(R.id.carSkipForward);
            skipForwardButton.setTag("skipForward");
            Button slowButton = view.findViewById(R.id.car_slow_button);
            slowButton.setTag("slow");
            Button streetButton = view.findViewById(R.id.car_street_button);
            streetButton.setTag("street");
            Button normalButton = view.findViewById(R.id.car_normal_button);
            normalButton.setTag("normal");
            FrameLayout speedMenuBg = view.findViewById(R.id.car_speed_menu_bg);
            LinearLayout speedMenu = view.findViewById(R.id.car_speed_menu);

            timeText = view.findViewById(R.id.carTimeText);
            titleText = view.findViewById(R.id.carTitleText);
            titleText.setText(activity.article.title);

            TextView backLabel = view.findViewById(R.id.skipBackLabel);
            TextView forwardLabel = view.findViewById(R.id.skipForwardLabel);

            // Locale.US keeps the digits ASCII on every device; a skip time of 15 gives "15" on
            // both labels.
            int time = activity.sharedPreferenceHelper.getSkipTime();
            String timeFormatedText = String.format(Locale.US, "%d", time);
            backLabel.setText(timeFormatedText);
            forwardLabel.setText(timeFormatedText);

            // The icon shows the action that is not current: pause while playing, play while
            // paused.
            playButton.setImageResource(R.drawable.car_pause);
            if (activity.player.paused) {
                playButton.setImageResource(R.drawable.car_play);
            }
            // paused is read after the player handles the click, so the icon and event describe
            // the new state; if paused becomes true, the icon turns to play and "Pause" is logged.
            playButton.setOnClickListener(v -> {
                activity.player.onClick(v);
                if (activity.player.paused) {
                    playButton.setImageResource(R.drawable.car_play);
                    activity.mTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("button_press").setLabel("[mag] Car Mode: Pause").build());
                } else {
                    playButton.setImageResource(R.drawable.car_pause);
                    activity.mTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("button_press").setLabel("[mag] Car Mode: Play").build());
                }
            });
            // The grey tint is applied first and replaced with the primary colour only when
            // looping is on, so both cases end with one defined tint.
            loopButton.setColorFilter(ContextCompat.getColor(activity, R.color.desc_text_color));
            if (activity.sharedPreferenceHelper.getLoop())
                loopButton.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary));

            // The loop preference is read again after player.onClick, relying on the player to
            // have toggled it, so the tint and event follow the stored value.
            loopButton.setOnClickListener(v -> {
                activity.player.onClick(v);
                loopButton.setColorFilter(ContextCompat.getColor(activity, R.color.desc_text_color));
                if (activity.sharedPreferenceHelper.getLoop()) {
                    loopButton.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary));
                    activity.mTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("button_press").setLabel("[mag] Car Mode: Loop On").build());
                } else
                    activity.mTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("button_press").setLabel("[mag] Car Mode: Loop Off").build());
            });

            // The skip buttons only forward to the player and log; their labels were filled above
            // from the skip-time preference.
            skipBackButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.player.onClick(v);
                    activity.mTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("button_press").setLabel("[mag] Car Mode: Skip Back").build());
                }
            });

            skipForwardButton.setOnClickListener(v -> {
                activity.player.onClick(v);
                activity.mTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("button_press").setLabel("[mag] Car Mode: Skip Forward").build());
            });

            // Each speed choice closes the popup before asking the player to switch; the internal
            // keys differ from the shown labels, with "slow" shown as Enunciated and "street" as
            // Modern.
            slowButton.setOnClickListener(v -> {
                speedMenuBg.setVisibility(View.GONE); //This will remove the view
                speedMenu.setVisibility(View.GONE);
                activity.player.handleSpeed("slow");
            });

            streetButton.setOnClickListener(v -> {
                speedMenuBg.setVisibility(View.GONE); //This will remove the view
                speedMenu.setVisibility(View.GONE);
                activity.player.handleSpeed("street");
            });

            normalButton.setOnClickListener(v -> {
                speedMenuBg.setVisibility(View.GONE); //This will remove the view
                speedMenu.setVisibility(View.GONE);
                activity.player.handleSpeed("normal");
            });

            slowButton.setVisibility(View.VISIBLE);
            slowButton.setVisibility(View.VISIBLE);
            slowButton.setVisibility(View.VISIBLE);

            // The player's availability flags hide any speed option the current audio does not
            // offer.
            if (!activity.player.slowFlag) {
                slowButton.setVisibility(View.GONE); //This will remove the view
            }
            if (!activity.player.streetFlag) {
                streetButton.setVisibility(View.GONE); //This will remove the view
            }
            if (!activity.player.normalFlag) {
                normalButton.setVisibility(View.GONE);
            }

            streetButton.setText("Modern");
            slowButton.setText("Enunciated");
            normalButton.setText("Normal");

            // Sets the speed button label and highlights the active option; a value other than the
            // three keys leaves the layout's own text and styling in place.
            switch (activity.player.currentAudioSpeed) {
                case "slow": {
                    speedButton.setText("Enunciated");
                    slowButton.setTextColor(ContextCompat.getColor(getContext(), R.color.whiteColor));
                    slowButton.setBackgroundResource(R.drawable.speed_selected_button_bg);
                    break;
                }
                case "street": {
                    speedButton.setText("Modern");
                    streetButton.setTextColor(ContextCompat.getColor(getContext(), R.color.whiteColor));
                    streetButton.setBackgroundResource(R.drawable.speed_selected_button_bg);
                    break;
                }
                case "normal": {
                    speedButton.setText("Normal");
                    normalButton.setTextColor(ContextCompat.getColor(getContext(), R.color.whiteColor));
                    normalButton.setBackgroundResource(R.drawable.speed_selected_button_bg);
                    break;
                }
            }

            // With zero or one audio file there is no other speed to choose, so the button is
            // dimmed to 0.5 alpha and disabled; with two or more it is reset to full alpha and
            // enabled.
            List<MagazineAudio> audioFileList = activity.article.getAudioFileList();
            speedButton.setAlpha(1.0f);
            speedButton.setEnabled(true);
            if (audioFileList.size() <= 1) {
                speedButton.setAlpha(0.5f);
                speedButton.setEnabled(false);
            }

            // The popup starts hidden on every init, including a rebuild after a configuration
            // change.
            speedMenuBg.setVisibility(View.GONE); //This will remove the view
            speedMenu.setVisibility(View.GONE);
            // When opening, all three options are reset to the unselected style before one is
            // highlighted; here any speed other than slow or street highlights Normal.
            speedButton.setOnClickListener(v -> {
                if (speedMenuBg.getVisibility() == View.VISIBLE) {
                    speedMenuBg.setVisibility(View.GONE); //This will remove the view
                    speedMenu.setVisibility(View.GONE);
                } else {
                    speedMenuBg.setVisibility(View.VISIBLE);
                    speedMenu.setVisibility(View.VISIBLE);
                    slowButton.setTextColor(ContextCompat.getColor(getContext(), R.color.player_normal_bg));
                    slowButton.setBackgroundResource(R.drawable.speed_button_bg);
                    streetButton.setTextColor(ContextCompat.getColor(getContext(), R.color.player_normal_bg));
                    streetButton.setBackgroundResource(R.drawable.speed_button_bg);
                    normalButton.setTextColor(ContextCompat.getColor(getContext(), R.color.player_normal_bg));
                    normalButton.setBackgroundResource(R.drawable.speed_button_bg);

                    if (activity.player.currentAudioSpeed.equals("slow")) {
                        slowButton.setTextColor(ContextCompat.getColor(getContext(), R.color.whiteColor));
                        slowButton.setBackgroundResource(R.drawable.speed_selected_button_bg);
                    } else if (activity.player.currentAudioSpeed.equals("street")) {
                        streetButton.setTextColor(ContextCompat.getColor(getContext(), R.color.whiteColor));
                        streetButton.setBackgroundResource(R.drawable.speed_selected_button_bg);
                    } else {
                        normalButton.setTextColor(ContextCompat.getColor(getContext(), R.color.whiteColor));
                        normalButton.setBackgroundResource(R.drawable.speed_selected_button_bg);
                    }
                }
            });

            // A tap on the dimmed background closes the popup without changing the speed.
            speedMenuBg.setOnClickListener(v -> {
                speedMenuBg.setVisibility(View.GONE); //This will remove the view
                speedMenu.setVisibility(View.GONE);
            });
        }
    }


}
