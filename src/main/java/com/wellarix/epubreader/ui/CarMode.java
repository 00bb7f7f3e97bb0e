/*
 * Builds a car-friendly playback screen on top of the reading activity: it inflates a layout into
 * itself, fills it from the activity's player, preferences and cover URL, and routes every control
 * tap to activity.player.onClick with the tapped view. After each such call, the play and loop
 * handlers read the player's paused flag or the loop preference back to update their icon.
 * Analytics events go through activity.mTracker for entering, leaving and most button presses. The
 * player's currentAudioSpeed, paused flag and item are shared state read and written here. A
 * configuration change clears the children and runs the same setup again without logging another
 * "Car Mode On".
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

import com.wellarix.epubreader.EpubReaderActivity;
import com.wellarix.epubreader.R;
import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Locale;

public class CarMode extends ConstraintLayout {

    /**
     * Public so other code can reach them. Every init replaces them with views from the newest
     * inflation, so references held from an earlier inflation point at views that are no longer
     * attached.
     */
    public Button speedButton;
    public TextView titleText, timeText;
    EpubReaderActivity activity;
    /**
     * Holds what inflate returns with attachToRoot true, which is this view itself; it stays null
     * until the first inflation succeeds.
     */
    View v;
    Context context;
    // Picasso holds its targets only weakly, so the field keeps the cover's until it loads.
    Target target;

    /**
     * Used when the view is created from XML. Both constructors pass true, so each construction
     * logs "Car Mode On" once.
     */
    public CarMode(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
        init(context, true);
    }

    public CarMode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context, true);
    }

    /**
     * The old children are removed first because init inflates with attachToRoot true and would
     * otherwise add a second copy of the layout. Passing false keeps a rotation from being counted
     * as entering car mode again.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (v != null) {
            removeAllViews();
            v.invalidate();
        }
        init(context, false);
    }

    /**
     * trackEvent only controls the "Car Mode On" event. Every call inflates the layout into
     * this view and rewires all listeners.
     */
    private void init(Context context, Boolean trackEvent) {
        // The hosting context must be an EpubReaderActivity, otherwise this cast throws
        // ClassCastException; all later steps read player, preferences and tracker from it.
        activity = (EpubReaderActivity) getContext();

        if (trackEvent) {
            activity.mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("ui_action")
                    .setAction("button_press")
                    .setLabel("Car Mode On")
                    .build());
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // When no inflater is returned, nothing is built and the public view fields keep their
        // previous values, null on the first call.
        if (inflater != null) {

            v = inflater.inflate(R.layout.car_mode, this, true);

            //set height
            FrameLayout topbar = v.findViewById(R.id.topbar);
            // The top of the window's visible frame equals the status bar height. For example, a
            // top of 63 px makes the top bar 63 px tall, so the content starts below the status
            // bar; a frame top of 0 gives a zero-height bar.
            Rect rectangle = new Rect();
            Window window = activity.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            int statusBarHeight = rectangle.top;
            // The top bar's parent must be a ConstraintLayout, because its params are cast to the
            // constraint params type here.
            LayoutParams params = (LayoutParams) topbar.getLayoutParams();
            params.height = statusBarHeight;
            topbar.setLayoutParams(params);

            ImageButton closeButton = v.findViewById(R.id.carCloseButton);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Car mode is left before the "Car Mode Off" event is sent.
                    activity.exitCarMode();
                    activity.mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("ui_action")
                            .setAction("button_press")
                            .setLabel("Car Mode Off")
                            .build());
                }
            });

            final ImageView coverImage = v.findViewById(R.id.carCover);
            // Both the prepare and failure callbacks show the placeholder, so it appears until the
            // bitmap arrives and stays if loading fails.
            target = new Target() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                    coverImage.setImageBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    coverImage.setImageResource(R.drawable.placeholder);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    coverImage.setImageResource(R.drawable.placeholder);
                }
            };

            // Every init starts a new load and replaces the stored target with the one bound to
            // the newly inflated cover view.
            Picasso.get().load(activity.coverUrl).into(target);

            speedButton = v.findViewById(R.id.carSpeed);

            final ImageButton loopButton = v.findViewById(R.id.carLoop);
            // Each control gets a string tag before being handed to activity.player.onClick as the
            // clicked view.
            loopButton.setTag("loop");

            final ImageButton playButton = v.findViewById(R.id.carPlayButton);
            playButton.setTag("play");

            final ImageButton skipBackButton = v.findViewById(R.id.carSkipBack);
            skipBackButton.setTag("skipBack");

            final ImageButton skipForwardButton = v.findViewById(R.id.carSkipForward);
            skipForwardButton.setTag("skipForward");

            final Button slowButton = v.findViewById(R.id.car_slow_button);
            slowButton.setTag("slow");

            final Button streetButton = v.findViewById(R.id.car_street_button);
            streetButton.setTag("street");

            final Button normalButton = v.findViewById(R.id.car_normal_button);
            normalButton.setTag("normal");

            final FrameLayout speedMenuBg = v.findViewById(R.id.car_speed_menu_bg);
            final LinearLayout speedMenu = v.findViewById(R.id.car_speed_menu);
            timeText = v.findViewById(R.id.carTimeText);
            titleText = v.findViewById(R.id.carTitleText);

            TextView skipBackLabel = v.findViewById(R.id.skipBackLabel);
            TextView skipForwardLabel = v.findViewById(R.id.skipForwardLabel);

            // Locale.US keeps the digits ASCII whatever the device locale; a skip time of 15 puts
            // "15" on both skip labels.
            String skipTime = String.format(Locale.US, "%d", activity.sharedPreferenceHelper.getSkipTime());
            skipBackLabel.setText(skipTime);
            skipForwardLabel.setText(skipTime);

            // Pause is the default icon for a playing track; the paused flag switches it to play.
            playButton.setImageResource(R.drawable.car_pause);
            if (activity.player.paused) {
                playButton.setImageResource(R.drawable.car_play);
            }
            playButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The player handles the tap first, so the paused flag read below is the state
                    // after the toggle, and the icon and event label match it.
                    activity.player.onClick(view);

                    if (activity.player.paused) {
                        playButton.setImageResource(R.drawable.car_play);
                        activity.mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("ui_action")
                                .setAction("button_press")
                                .setLabel("Car Mode: Pause")
                                .build());
                    } else {
                        playButton.setImageResource(R.drawable.car_pause);
                        activity.mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("ui_action")
                                .setAction("button_press")
                                .setLabel("Car Mode: Play")
                                .build());
                    }
                }
            });

            // Grey marks loop off and the primary color marks loop on, based on the stored
            // preference.
            loopButton.setColorFilter(ContextCompat.getColor(activity, R.color.desc_text_color));
            if (activity.sharedPreferenceHelper.getLoop()) {
                loopButton.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary));
            }
            loopButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The preference is read again after the player handles the tap, so the tint
                    // and event label follow the updated loop setting.
                    activity.player.onClick(view);
                    loopButton.setColorFilter(ContextCompat.getColor(activity, R.color.desc_text_color));
                    if (activity.sharedPreferenceHelper.getLoop()) {
                        loopButton.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary));
                        activity.mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("ui_action")
                                .setAction("button_press")
                                .setLabel("Car Mode: Loop On")
                                .build());
                    } else {
                        activity.mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("ui_action")
                                .setAction("button_press")
                                .setLabel("Car Mode: Loop Off")
                                .build());
                    }
                }
            });

            skipBackButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.player.onClick(view);
                    activity.mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("ui_action")
                            .setAction("button_press")
                            .setLabel("Car Mode: Skip Back")
                            .build());
                }
            });

            skipForwardButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.player.onClick(view);
                    activity.mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("ui_action")
                            .setAction("button_press")
                            .setLabel("Car Mode: Skip Forward")
                            .build());
                }
            });


            // Each speed option closes the menu and then lets the player apply the choice.
            slowButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    speedMenuBg.setVisibility(View.GONE);
                    speedMenu.setVisibility(View.GONE);
                    activity.player.onClick(view);
                }
            });

            streetButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    speedMenuBg.setVisibility(View.GONE);
                    speedMenu.setVisibility(View.GONE);
                    activity.player.onClick(view);
                }
            });

            normalButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    speedMenuBg.setVisibility(View.GONE);
                    speedMenu.setVisibility(View.GONE);
                    activity.player.onClick(view);
                }
            });

            // Default labels, kept when getAudioTypes has no mapping for a key.
            String slowRemapString = "Slower";
            String streetRemapString = "Street";
            String normalRemapString = "Normal";

            // Entries are "key:label" pairs; "slow:Half" sets the slow button and its remap label
            // to "Half". The split is on every colon, so "slow:a:b" uses only "a", and keys other
            // than normal, slow or street are skipped.
            for (String mapping : activity.sharedPreferenceHelper.getAudioTypes()) {
                String[] components = mapping.split(":");
                if (components[0].equals("normal")) {
                    normalButton.setText(components[1]);
                    normalRemapString = components[1];
                } else if (components[0].equals("slow")) {
                    slowButton.setText(components[1]);
                    slowRemapString = components[1];
                } else if (components[0].equals("street")) {
                    streetButton.setText(components[1]);
                    streetRemapString = components[1];
                }
            }

            // The speed button shows the label for the current speed; any other value, such as "",
            // leaves the text the layout gave it.
            switch (activity.player.currentAudioSpeed) {
                case "slow":
                    speedButton.setText(slowRemapString);
                    break;

                case "street":
                    speedButton.setText(streetRemapString);
                    break;

                case "normal":
                    speedButton.setText(normalRemapString);
                    break;
            }

            slowButton.setVisibility(View.VISIBLE);
            slowButton.setVisibility(View.VISIBLE);
            slowButton.setVisibility(View.VISIBLE);
            // An audio track counts as present when its file name contains ".mp3"; an option whose
            // file is absent is hidden.
            int numEnabledAudio = 0;
            if (activity.player.item.getSlowAudioName().contains(".mp3")) {
                numEnabledAudio++;
            } else {
                slowButton.setVisibility(View.GONE);
            }

            if (activity.player.item.getStreetAudioName().contains(".mp3")) {
                numEnabledAudio++;
            } else {
                streetButton.setVisibility(View.GONE);
            }

            if (activity.player.item.getNormalAudioName().contains(".mp3")) {
                numEnabledAudio++;
            } else {
                normalButton.setVisibility(View.GONE);
            }

            // With no files, the speed is cleared and only normal is shown. With one, the speed is
            // cleared only when normal is that file and speed is disabled. With three, all are
            // shown. With two, the missing option stays hidden; for example, slow "a.mp3", street
            // "" and normal "b.mp3" leave street gone.
            if (numEnabledAudio == 0) {
                activity.player.currentAudioSpeed = "";
                normalButton.setVisibility(View.VISIBLE);
            } else if (numEnabledAudio == 1) {
                if (normalButton.getVisibility() == View.VISIBLE && !activity.player.item.speedEnabled)
                    activity.player.currentAudioSpeed = "";
            } else if (numEnabledAudio == 3) {
                slowButton.setVisibility(View.VISIBLE);
                normalButton.setVisibility(View.VISIBLE);
                streetButton.setVisibility(View.VISIBLE);
            }

            // A non-null alternative title replaces the main title. Disabling speed hides the
            // speed button but keeps its space, since INVISIBLE is used.
            if (activity.player.item != null) {
                titleText.setText(activity.player.item.getTitle());
                if (activity.player.item.getAlternativeTitle() != null) {
                    titleText.setText(activity.player.item.getAlternativeTitle());
                }
                if (!activity.player.item.speedEnabled) {
                    //hide speed button
                    speedButton.setVisibility(View.INVISIBLE);
                }
            }

            // Marks the current speed as selected; any value other than slow or street, including
            // "", highlights normal.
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

            // This runs after the highlighting, so with speed disabled the current speed ends as
            // "normal", replacing any "" set above.
            if (!activity.player.item.speedEnabled) {
                activity.player.currentAudioSpeed = "normal";
            }

            // The speed menu starts closed on every init, including after a configuration change.
            speedMenuBg.setVisibility(View.GONE);
            speedMenu.setVisibility(View.GONE);

            // Toggles the menu. Opening resets all three options to the unselected style and then
            // highlights the current speed, so a choice made since the last opening is shown.
            speedButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (speedMenuBg.getVisibility() == View.VISIBLE) {
                        speedMenuBg.setVisibility(View.GONE);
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
                }
            });

            // Tapping the dimmed background closes the menu without changing the speed.
            speedMenuBg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    speedMenuBg.setVisibility(View.GONE);
                    speedMenu.setVisibility(View.GONE);
                }
            });
        }
    }
}
