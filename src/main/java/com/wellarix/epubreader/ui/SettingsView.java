/*
 * Builds the reader's settings popover below an anchor view and wires each control to the hosting
 * activity. While the popover is open, a full-screen background layer is shown and the activity's
 * settings button is disabled; dismissing the popover reverses both. The controls cover font size,
 * day/night mode, audio skip interval, font family and car mode. Each choice is written through
 * the activity's shared preference helper, and most choices also send an analytics event. In the
 * mode, skip and font-family groups, the chosen option is tinted with the primary color and the
 * others with the disabled color. A font-family change also queues a JavaScript call on the page
 * currently shown in the pager.
 */
package com.wellarix.epubreader.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.wellarix.epubreader.EpubReaderActivity;
import com.wellarix.epubreader.R;
import com.github.rtoshiro.poview.PopoverView;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SettingsView {
    /**
     * Null until init runs; each init call replaces it with a newly created popover.
     */
    public PopoverView popoverView;
    /**
     * Set from the context in init; every listener reads preferences, the tracker, the player and
     * the pager through this reference.
     */
    EpubReaderActivity activity;
    /**
     * Precondition: context must be an EpubReaderActivity, or the cast below throws
     * ClassCastException. v is the anchor the popover is shown beneath.
     */
    public void init(final Context context, View v) {
        this.activity = (EpubReaderActivity) context;
        this.activity.mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("button_press")
                .setLabel("Settings: Open Settings Panel")
                .build());
        // Stays disabled until the dismiss listener re-enables it, so the button cannot open a
        // second popover while this one is showing.
        this.activity.settingsButton.setEnabled(false);
        final RelativeLayout settingBg = this.activity.findViewById(R.id.setting_bg_layer);
        settingBg.setVisibility(View.VISIBLE);
        // Only the night color is applied here; in day mode the layer keeps whatever background it
        // already has.
        if (activity.sharedPreferenceHelper.getNightMode()) {
            settingBg.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.player_night_bg));
        }

        popoverView = new PopoverView(context);
        // Inflates the content first, because every findViewById below searches
        // popoverView.getContentView() and would find nothing before this call.
        popoverView.setContentView(R.layout.settings);
        popoverView.show(v, PopoverView.PopoverViewPosition.Bottom);
        popoverView.setOnDismissListener(new PopoverView.OnDismissListener() {
            @Override
            public void onDismiss(PopoverView popoverView) {
                settingBg.setVisibility(View.GONE);
                // Handler() with no arguments posts to the current thread's looper, which is the
                // UI thread when the dismiss callback runs. After 100 ms the button is re-enabled.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SettingsView.this.activity.settingsButton.setEnabled(true);
                        // Onboarding is shown only when the counter is exactly 1; any other value
                        // just re-enables the button.
                        if (SettingsView.this.activity.sharedPreferenceHelper.getOnboardingCounter() == 1) {
                            SettingsView.this.activity.showOnboarding();
                        }
                    }
                }, 100);

            }
        });

        // A tap on the background layer outside the popover dismisses it, which triggers the
        // dismiss listener above.
        settingBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popoverView.dismiss();
            }
        });

        final SeekBar fontSlider = popoverView.getContentView().findViewById(R.id.fontsize);
        // Slider progress is 0-based while the stored font size is 1-based; a stored size of 3
        // sets progress 2. The listener is attached after this call, so this initial setProgress
        // neither writes a preference nor sends an event.
        fontSlider.setProgress(activity.sharedPreferenceHelper.getCurrentFontSize() - 1);
        fontSlider.setPadding(40,0,40,0);
        fontSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Converts progress back to a 1-based size, so progress 2 becomes size 3. Every
                // step of a drag writes the preference and sends its own event, not just the final
                // value.
                i++;
                activity.sharedPreferenceHelper.setCurrentFontSize(i);
                SettingsView.this.activity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("button_press")
                        .setLabel(String.format(Locale.US, "Settings: Font Size Changed to %d", i))
                        .build());
            }
        });


        RelativeLayout carButton = popoverView.getContentView().findViewById(R.id.car_mode_holder);
        carButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        LinearLayout fontSliderHolder = popoverView.getContentView().findViewById(R.id.setting_font_size_holder);
        fontSliderHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        final ImageButton day = popoverView.getContentView().findViewById(R.id.day);
        final ImageButton night = popoverView.getContentView().findViewById(R.id.night);
        // Both buttons are first reset to the disabled tint, and then exactly one is highlighted
        // according to the stored mode.
        night.setColorFilter(ContextCompat.getColor(activity, R.color.night_day_disabled_color));
        day.setColorFilter(ContextCompat.getColor(activity, R.color.night_day_disabled_color));
        if (activity.sharedPreferenceHelper.getNightMode()) {
            night.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary));
        } else {
            day.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary));
        }

        day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsView.this.activity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("button_press")
                        .setLabel("Settings: Night Mode Off")
                        .build());
                // Stores the mode, swaps the highlight and repaints the background layer with the
                // normal color. No page in the pager is touched here.
                activity.sharedPreferenceHelper.setNightMode(false);
                day.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary));
                night.setColorFilter(ContextCompat.getColor(activity, R.color.night_day_disabled_color));
                settingBg.setBackgroundColor(ContextCompat.getColor(activity, R.color.player_normal_bg));
            }
        });
        night.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsView.this.activity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("button_press")
                        .setLabel("Settings: Night Mode On")
                        .build());
                // Mirror of the day handler: it stores night mode, highlights the night button and
                // applies the night background color.
                activity.sharedPreferenceHelper.setNightMode(true);
                night.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary));
                day.setColorFilter(ContextCompat.getColor(activity, R.color.night_day_disabled_color));
                settingBg.setBackgroundColor(ContextCompat.getColor(activity, R.color.player_night_bg));
            }
        });


        // Each skip button's tag holds its interval as numeric text; the click handlers and the
        // initial highlight read the value from the tag, not from the id.
        final Button b2 = popoverView.getContentView().findViewById(R.id.skip2);
        final Button b5 = popoverView.getContentView().findViewById(R.id.skip5);
        final Button b10 = popoverView.getContentView().findViewById(R.id.skip10);
        final Button b15 = popoverView.getContentView().findViewById(R.id.skip15);
        final Button b20 = popoverView.getContentView().findViewById(R.id.skip20);
        final Button b30 = popoverView.getContentView().findViewById(R.id.skip30);
        final Button b60 = popoverView.getContentView().findViewById(R.id.skip60);
        final TextView skip_label = popoverView.getContentView().findViewById(R.id.skip_time_label);
        // The label starts with the stored interval and is rewritten on every skip-button click.
        skip_label.setText(String.format(Locale.US, "%d", activity.sharedPreferenceHelper.getSkipTime()));

        final List<Button> skip_btn_array = new ArrayList<>();
        Collections.addAll(skip_btn_array, b2, b5, b10, b15, b20, b30, b60);
        // Read once here and used only for the initial highlight; clicks take their value from the
        // tag instead.
        final int skipTime = activity.sharedPreferenceHelper.getSkipTime();
        for (int i = 0; i < skip_btn_array.size(); i++) {
            final Button current_button = skip_btn_array.get(i);

            current_button.setTextColor(ContextCompat.getColor(this.activity, R.color.night_day_disabled_color));
            // A tag that is not an integer throws NumberFormatException. With a stored value of
            // 15, only the button whose tag parses to 15 is tinted primary.
            if (skipTime == Integer.parseInt(current_button.getTag().toString())) {
                current_button.setTextColor(ContextCompat.getColor(this.activity, R.color.colorPrimary));
            }
            current_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores the tapped interval, updates the label, resets all seven buttons to
                    // the disabled tint and then highlights the tapped one. For a tag of "30", 30
                    // is stored and "30" is shown.
                    int tag_val = Integer.parseInt(view.getTag().toString());
                    activity.sharedPreferenceHelper.setSkipTime(tag_val);
                    String label_val = String.format(Locale.US, "%d", tag_val);
                    skip_label.setText(label_val);
                    for (int i = 0; i < skip_btn_array.size(); i++) {
                        skip_btn_array.get(i).setTextColor(ContextCompat.getColor(activity, R.color.night_day_disabled_color));
                    }
                    // highlight the selected one
                    ((Button) view).setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
                    // Passes both the text and the number to the player so its skip label matches
                    // the new interval.
                    SettingsView.this.activity.player.changeAudioSkipLabel(label_val, tag_val);
                }
            });
        }
        final Button andada_button = popoverView.getContentView().findViewById(R.id.andada);
        final Button lora_button = popoverView.getContentView().findViewById(R.id.lora);
        final Button roboto_button = popoverView.getContentView().findViewById(R.id.roboto);
        andada_button.setTextColor(ContextCompat.getColor(activity, R.color.night_day_disabled_color));
        lora_button.setTextColor(ContextCompat.getColor(activity, R.color.night_day_disabled_color));
        roboto_button.setTextColor(ContextCompat.getColor(activity, R.color.night_day_disabled_color));
        // Each typeface is loaded from the app assets every time init runs, so each button shows
        // its text in the face it selects.
        roboto_button.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf"));
        lora_button.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Lora-Regular.ttf"));
        andada_button.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Andada-Regular.otf"));
        // getCurrentFontType() must not return null, since equals is called on its result. Any
        // value other than the three known names leaves all three buttons in the disabled tint.
        if (activity.sharedPreferenceHelper.getCurrentFontType().equals("lora")) {
            lora_button.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        } else if (activity.sharedPreferenceHelper.getCurrentFontType().equals("andada")) {
            andada_button.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        } else if (activity.sharedPreferenceHelper.getCurrentFontType().equals("roboto")) {
            roboto_button.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }
        // Inside this lambda, this refers to the SettingsView, so this.activity is the field set
        // in init. If any link in the pager chain is null, the click does nothing at all: no
        // script, no highlight, no preference write and no event.
        andada_button.setOnClickListener((View view) -> {
            if (this.activity != null &&
                    this.activity.mPagerAdapter != null &&
                    this.activity.mPagerAdapter.list != null &&
                    this.activity.mPager != null &&
                    this.activity.mPagerAdapter.list[this.activity.mPager.getCurrentItem()] != null) {
                // Produces the string "javascript: setFontName('andada'); ", which is queued on
                // the current page and then applied through refreshList.
                String js_font = String.format(Locale.US, "javascript: setFontName(%s); ", "'andada'");
                // The page is looked up by the pager's current item index, so only the visible
                // page receives the script in this handler.
                this.activity.mPagerAdapter.list[this.activity.mPager.getCurrentItem()].addToQueue(js_font);
                this.activity.mPagerAdapter.list[this.activity.mPager.getCurrentItem()].refreshList();
                andada_button.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
                lora_button.setTextColor(ContextCompat.getColor(activity, R.color.night_day_disabled_color));
                roboto_button.setTextColor(ContextCompat.getColor(activity, R.color.night_day_disabled_color));
                activity.sharedPreferenceHelper.setCurrentFontType("andada");
                SettingsView.this.activity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("button_press")
                        .setLabel("Settings: Font Changed to Andada")
                        .build());
            }
        });
        lora_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same guard as the Andada handler written as an early return: if any reference in
                // the chain is null, the click is ignored and nothing changes.
                if (SettingsView.this.activity == null ||
                        SettingsView.this.activity.mPagerAdapter == null ||
                        SettingsView.this.activity.mPagerAdapter.list == null ||
                        SettingsView.this.activity.mPager == null ||
                        SettingsView.this.activity.mPagerAdapter.list[SettingsView.this.activity.mPager.getCurrentItem()] == null) {
                    return;
                }
                // Same flow as Andada with the name 'lora': queue the script on the current page,
                // refresh it, move the highlight, store "lora" and send the event.
                String js_font = String.format(Locale.US, "javascript: setFontName(%s); ", "'lora'");
                SettingsView.this.activity.mPagerAdapter.list[SettingsView.this.activity.mPager.getCurrentItem()].addToQueue(js_font);
                SettingsView.this.activity.mPagerAdapter.list[SettingsView.this.activity.mPager.getCurrentItem()].refreshList();
                andada_button.setTextColor(ContextCompat.getColor(activity, R.color.night_day_disabled_color));
                lora_button.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
                roboto_button.setTextColor(ContextCompat.getColor(activity, R.color.night_day_disabled_color));
                activity.sharedPreferenceHelper.setCurrentFontType("lora");
                SettingsView.this.activity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("button_press")
                        .setLabel("Settings: Font Changed to Lora")
                        .build());
            }
        });
        roboto_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Identical guard to the Lora handler; a missing pager, adapter, list or current
                // page makes the click a no-op.
                if (SettingsView.this.activity == null ||
                        SettingsView.this.activity.mPagerAdapter == null ||
                        SettingsView.this.activity.mPagerAdapter.list == null ||
                        SettingsView.this.activity.mPager == null ||
                        SettingsView.this.activity.mPagerAdapter.list[SettingsView.this.activity.mPager.getCurrentItem()] == null) {
                    return;
                }
                // Same flow with the name 'roboto'; the stored value "roboto" is the string
                // matched at initial highlight time.
                String js_font = String.format(Locale.US, "javascript: setFontName(%s); ", "'roboto'");
                SettingsView.this.activity.mPagerAdapter.list[SettingsView.this.activity.mPager.getCurrentItem()].addToQueue(js_font);
                SettingsView.this.activity.mPagerAdapter.list[SettingsView.this.activity.mPager.getCurrentItem()].refreshList();
                andada_button.setTextColor(ContextCompat.getColor(activity, R.color.night_day_disabled_color));
                lora_button.setTextColor(ContextCompat.getColor(activity, R.color.night_day_disabled_color));
                roboto_button.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
                activity.sharedPreferenceHelper.setCurrentFontType("roboto");
                SettingsView.this.activity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("button_press")
                        .setLabel("Settings: Font Changed to Roboto")
                        .build());
            }
        });

        LinearLayout carPlayButton = popoverView.getContentView().findViewById(R.id.carPlayButton);
        carPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Car mode is entered right away. The popover is dismissed only when the
                // onboarding counter is above 5; otherwise it stays open over car mode.
                activity.enterCarMode();
                if (activity.sharedPreferenceHelper.getOnboardingCounter() > 5) {
                    popoverView.dismiss();
                }
            }
        });

    }
}
