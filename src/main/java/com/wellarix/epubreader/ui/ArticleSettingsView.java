/*
 * Builds and wires the reader's settings popover, anchored below a given view and shown over a
 * full-screen backdrop layer in ArticleReaderActivity. init must be called with that activity as
 * context; it disables the settings button while the popover is open and re-enables it shortly
 * after dismissal. Each control reads its current value from sharedPreferenceHelper to highlight
 * the active choice, and each change writes the preference back and restyles the controls. Font
 * names are queued to the activity as JavaScript, skip times go to the player, and many actions
 * also send an analytics event.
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

import com.wellarix.epubreader.ArticleReaderActivity;
import com.wellarix.epubreader.R;
import com.github.rtoshiro.poview.PopoverView;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ArticleSettingsView
{
	ArticleReaderActivity activity;

	/**
	 * Public so other code can dismiss the popover; null until init runs.
	 */
	public PopoverView popoverView;

	public ArticleSettingsView()
	{

	}

	/**
	 * The popover is placed below the anchor view; the context is cast to ArticleReaderActivity,
	 * so any other context throws ClassCastException.
	 */
	public void init(Context context, View view)
	{
		this.activity = (ArticleReaderActivity) context;

		// post event
		activity.mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("ui_action")
				.setAction("button_press")
				.setLabel("[mag] Settings: Open Settings Panel")
				.build());

		// Blocks reopening while this popover is showing; the dismiss listener turns the button
		// back on.
		activity.settingsButton.setEnabled(false);

		final RelativeLayout layout = activity.findViewById(R.id.setting_bg_layer);
		layout.setVisibility(View.VISIBLE);

		// The backdrop gets the night background only in night mode; otherwise it keeps the colour
		// it already has.
		if (this.activity.sharedPreferenceHelper.getNightMode())
		{
			layout.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.player_night_bg));
		}


		this.popoverView = new PopoverView(context);
		this.popoverView.setContentView(R.layout.settings);

		this.popoverView.show(view, PopoverView.PopoverViewPosition.Bottom);
		// Dismissal hides the backdrop and re-enables the settings button only after a 100 ms
		// delay, posted on a Handler bound to the calling thread's looper.
		this.popoverView.setOnDismissListener(dismissedPopover ->
		{
			layout.setVisibility(View.GONE);
			new Handler().postDelayed(()-> this.activity.settingsButton.setEnabled(true), 100);

		});

		// Tapping the backdrop outside the popover closes it, which runs the dismiss listener
		// above.
		layout.setOnClickListener((View v)->{
			this.popoverView.dismiss();
		});

		SeekBar bar = this.popoverView.getContentView().findViewById(R.id.fontsize);

		// The bar is zero-based while stored sizes start at 1, so size 3 shows as progress 2; the
		// listener is attached after this call, so this initial setProgress neither saves nor logs
		// anything.
		bar.setProgress(this.activity.sharedPreferenceHelper.getCurrentFontSize()-1);
		bar.setPadding(40, 0, 40, 0);
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// Each progress change, including intermediate ones while dragging, saves the size
				// and sends its own event.
				int currentFontSize = progress + 1;
				activity.sharedPreferenceHelper.setCurrentFontSize(currentFontSize);

				// post event
				activity.mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("ui_action")
						.setAction("button_press")
						.setLabel(String.format(Locale.US, "[mag] Settings: Font Size Changed to %d", currentFontSize))
						.build());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		RelativeLayout carModeHolder = this.popoverView.getContentView().findViewById(R.id.car_mode_holder);
		// Setting a listener makes these holders clickable, so taps inside them are consumed by
		// the holder and do nothing.
		carModeHolder.setOnClickListener((View v)->{

		});

		LinearLayout fontHolder = this.popoverView.getContentView().findViewById(R.id.setting_font_size_holder);
		fontHolder.setOnClickListener((View v)->{

		});

		// day night
		ImageButton day = this.popoverView.getContentView().findViewById(R.id.day);
		ImageButton night = this.popoverView.getContentView().findViewById(R.id.night);

		// Both icons start greyed, and the one matching the stored mode is tinted primary.
		night.setColorFilter(ContextCompat.getColor(this.activity, R.color.night_day_disabled_color));
		day.setColorFilter(ContextCompat.getColor(this.activity, R.color.night_day_disabled_color));

		//check day night
		if (activity.sharedPreferenceHelper.getNightMode())
		{
			night.setColorFilter(ContextCompat.getColor(this.activity, R.color.colorPrimary));
		}
		else
		{
			day.setColorFilter(ContextCompat.getColor(this.activity, R.color.colorPrimary));
		}

		day.setOnClickListener((View v) ->
		{
			// post event
			activity.mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("ui_action")
					.setAction("button_press")
					.setLabel("[mag] Settings: Night Mode Off")
					.build());

			// Day mode is saved and the backdrop switches to the normal background while the
			// popover stays open.
			this.activity.sharedPreferenceHelper.setNightMode(false);

			day.setColorFilter(ContextCompat.getColor(this.activity, R.color.colorPrimary));
			night.setColorFilter(ContextCompat.getColor(this.activity, R.color.night_day_disabled_color));

			layout.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.player_normal_bg));
		});

		night.setOnClickListener((View v) ->
		{
			// post event
			activity.mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("ui_action")
					.setAction("button_press")
					.setLabel("[mag] Settings: Night Mode On")
					.build());

			// Night mode is saved, and the icons and backdrop flip the other way.
			this.activity.sharedPreferenceHelper.setNightMode(true);
			night.setColorFilter(ContextCompat.getColor(this.activity, R.color.colorPrimary));
			day.setColorFilter(ContextCompat.getColor(this.activity, R.color.night_day_disabled_color));

			layout.setBackgroundColor(ContextCompat.getColor(activity, R.color.player_night_bg));
		});





		// skip time
		Button skip2Button = this.popoverView.getContentView().findViewById(R.id.skip2);
		Button skip5Button = this.popoverView.getContentView().findViewById(R.id.skip5);
		Button skip10Button = this.popoverView.getContentView().findViewById(R.id.skip10);
		Button skip15Button = this.popoverView.getContentView().findViewById(R.id.skip15);
		Button skip20Button = this.popoverView.getContentView().findViewById(R.id.skip20);
		Button skip30Button = this.popoverView.getContentView().findViewById(R.id.skip30);
		Button skip60Button = this.popoverView.getContentView().findViewById(R.id.skip60);


		TextView skipTimeLabel = this.popoverView.getContentView().findViewById(R.id.skip_time_label);
		skipTimeLabel.setText(String.format(Locale.US, "%d", this.activity.sharedPreferenceHelper.getSkipTime()));

		// The buttons are kept in a list so that a click can grey all of them before highlighting
		// the clicked one.
		List<Button> skipButtons = new ArrayList<>();
		Collections.addAll(skipButtons, skip2Button, skip5Button, skip10Button, skip15Button, skip20Button, skip30Button, skip60Button);


		int currentSkipTime = this.activity.sharedPreferenceHelper.getSkipTime();
		for (int i = 0; i < skipButtons.size(); ++i)
		{
			Button showedButton = skipButtons.get(i);

			showedButton.setTextColor(ContextCompat.getColor(this.activity, R.color.night_day_disabled_color));

			// Each button's tag must hold its skip time as integer text, or parseInt throws; the
			// button whose tag equals the stored time is highlighted.
			if (currentSkipTime == Integer.parseInt(showedButton.getTag().toString()))
			{
				showedButton.setTextColor(ContextCompat.getColor(this.activity, R.color.colorPrimary));
			}

			showedButton.setOnClickListener((View clickedButton)->
			{
				// For example, a tag of "15" stores 15, shows "15" in the label and passes both
				// forms to the player's skip label.
				int skipTime = Integer.parseInt(clickedButton.getTag().toString());
				activity.sharedPreferenceHelper.setSkipTime(skipTime);

				String skipTimeText = String.format(Locale.US, "%d", skipTime);

				skipTimeLabel.setText(skipTimeText);
				for (int othersIndex = 0; othersIndex < skipButtons.size(); ++othersIndex)
				{
					Button iterateButton = skipButtons.get(othersIndex);
					iterateButton.setTextColor(ContextCompat.getColor(this.activity, R.color.night_day_disabled_color));
				}
				((Button)clickedButton).setTextColor(ContextCompat.getColor(this.activity, R.color.colorPrimary));

				activity.player.changeAudioSkipLabel(skipTimeText, skipTime);
			});

		}

		// fonts
		Button andadaButton = this.popoverView.getContentView().findViewById(R.id.andada);
		Button loraButton = this.popoverView.getContentView().findViewById(R.id.lora);
		Button robotoButton = this.popoverView.getContentView().findViewById(R.id.roboto);

		andadaButton.setTextColor(ContextCompat.getColor(this.activity, R.color.night_day_disabled_color));
		loraButton.setTextColor(ContextCompat.getColor(this.activity, R.color.night_day_disabled_color));
		robotoButton.setTextColor(ContextCompat.getColor(this.activity, R.color.night_day_disabled_color));

		// Each font button is drawn in its own typeface, loaded from assets.
		robotoButton.setTypeface(Typeface.createFromAsset(activity.getAssets(),"fonts/Roboto-Regular.ttf"));
		loraButton.setTypeface(Typeface.createFromAsset(activity.getAssets(),"fonts/Lora-Regular.ttf"));
		andadaButton.setTypeface(Typeface.createFromAsset(activity.getAssets(),"fonts/Andada-Regular.otf"));

		// Only the three known names are highlighted; any other stored value leaves all three
		// grey.
		if (this.activity.sharedPreferenceHelper.getCurrentFontType().equals("lora"))
		{
			loraButton.setTextColor(ContextCompat.getColor(this.activity, R.color.colorPrimary));
		}
		else if(this.activity.sharedPreferenceHelper.getCurrentFontType().equals("andada"))
		{
			andadaButton.setTextColor(ContextCompat.getColor(this.activity, R.color.colorPrimary));
		}
		else if(this.activity.sharedPreferenceHelper.getCurrentFontType().equals("roboto"))
		{
			robotoButton.setTextColor(ContextCompat.getColor(this.activity, R.color.colorPrimary));
		}

		andadaButton.setOnClickListener((View v) ->
		{
			// The queued call formats to javascript: setFontName('andada'); and the preference is
			// saved after the restyle.
			activity.addToQueue(String.format(Locale.US, "javascript: setFontName(%s); ", "'andada'"));

			andadaButton.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
			loraButton.setTextColor(ContextCompat.getColor(activity, R.color.night_day_disabled_color));
			robotoButton.setTextColor(ContextCompat.getColor(activity, R.color.night_day_disabled_color));


			activity.sharedPreferenceHelper.setCurrentFontType("andada");

			// post event
			activity.mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("ui_action")
					.setAction("button_press")
					.setLabel("[mag] Settings: Font Changed to Andada")
					.build());
		});

		loraButton.setOnClickListener((View v) ->
		{
			// Same sequence as Andada, with the lora name, preference and label.
			activity.addToQueue(String.format(Locale.US, "javascript: setFontName(%s); ", "'lora'"));

			andadaButton.setTextColor(ContextCompat.getColor(activity, R.color.night_day_disabled_color));
			loraButton.setTextColor(ContextCompat.getColor(this.activity, R.color.colorPrimary));
			robotoButton.setTextColor(ContextCompat.getColor(activity, R.color.night_day_disabled_color));

			activity.sharedPreferenceHelper.setCurrentFontType("lora");

			// post event
			activity.mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("ui_action")
					.setAction("button_press")
					.setLabel("[mag] Settings: Font Changed to Lora")
					.build());
		});

		robotoButton.setOnClickListener((View v)->
		{
			// Same sequence again, for roboto.
			activity.addToQueue(String.format(Locale.US,"javascript: setFontName(%s); ", "'roboto'"));

			andadaButton.setTextColor(ContextCompat.getColor(activity, R.color.night_day_disabled_color));
			loraButton.setTextColor(ContextCompat.getColor(activity, R.color.night_day_disabled_color));
			robotoButton.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));

			activity.sharedPreferenceHelper.setCurrentFontType("roboto");
			// post event
			activity.mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("ui_action")
					.setAction("button_press")
					.setLabel("[mag] Settings: Font Changed to Roboto")
					.build());
		});

		LinearLayout carPlayButton = this.popoverView.getContentView().findViewById(R.id.carPlayButton);
		// Enters car mode and then dismisses, which also hides the backdrop and re-enables the
		// settings button.
		carPlayButton.setOnClickListener((View v) ->
		{
			activity.enterCarMode();
			this.popoverView.dismiss();
		});

	}
}
